/*
 * Shows a selectable list of touch-point images in a RecyclerView and keeps the chosen index both
 * in MultitouchView's shared TOUCH_POINT_IDX and in shared preferences. Rows come from addItem.
 * The preview image, color picker and size seek bar are optional views passed in through setters.
 * Binding highlights the row whose position equals the shared index. A click stores the new index,
 * enables or disables the picker and seek bar for that choice, and rebinds every row.
 */
package com.belnonia.percussao.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.belnonia.percussao.R
import com.belnonia.percussao.views.MultitouchView
import com.belnonia.percussao.views.MultitouchView.Companion.TOUCH_POINT_COLOR
import com.belnonia.percussao.views.MultitouchView.Companion.TOUCH_POINT_IDX
import com.belnonia.percussao.views.MultitouchView.Companion.canApplyCustomSize
import com.belnonia.percussao.views.MultitouchView.Companion.isRealisticDrumstick
import com.skydoves.colorpickerview.ColorPickerView

class TouchPointsLVAdapter : RecyclerView.Adapter<TouchPointsLVAdapter.TouchPointsViewHolder>() {

    /**
     * Rows in display order; they are only ever appended, so a position always refers to the same
     * item.
     */
    private val items = mutableListOf<SimpleItem>()
    /**
     * These three views stay null until their setters run, and every use goes through ?., so a
     * view that was never set is simply skipped.
     */
    private var colorPickerView: ColorPickerView? = null
    private var ivTouchPointPreview: ImageView? = null
    private var sbTouchPointSize: VerticalSeekBar? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TouchPointsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.touch_points_item, parent, false)
        return TouchPointsViewHolder(itemView)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TouchPointsViewHolder, position: Int) {
        val currentItem = items[position]
        // Takes the current image by position among the values of MultitouchView.touchPointImages,
        // so that map's iteration order has to match the row order; an index at or past its size
        // throws. Resetting the preview on every bind is how a click's new selection reaches it.
        val currentTouchPoint = MultitouchView.touchPointImages.values.toTypedArray()[TOUCH_POINT_IDX]
        ivTouchPointPreview?.setImageResource(currentTouchPoint)
        holder.tvTitle.text = currentItem.name
        holder.ivImage.setImageResource(currentItem.image)

        // The white tint is never undone for other rows; that holds only because getItemViewType
        // gives every position its own view type, so this holder is never rebound elsewhere.
        if (isRealisticDrumstick(position)) holder.cvImageContainer.background.setTint(ContextCompat.getColor(holder.itemView.context, R.color.white))

        if (TOUCH_POINT_IDX == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            holder.tvTitle.setTypeface(holder.tvTitle.typeface, Typeface.BOLD)
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black_material))
            holder.tvTitle.setTypeface(Typeface.DEFAULT)
        }

        // The listener captures this bind's position; it stays valid because items are only
        // appended.
        holder.itemView.setOnClickListener {
            // The shared index changes in memory at once while apply() writes the preference in
            // the background, so the checks below already see the new selection.
            val editor = it.context.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE).edit()
            editor.putInt("touch_point_image", position)
            MultitouchView.TOUCH_POINT_IDX = position
            editor.apply()
            if (isRealisticDrumstick(TOUCH_POINT_IDX)) {
                ivTouchPointPreview?.clearColorFilter()
                colorPickerView?.setEnabled(false)
            } else {
                // TOUCH_POINT_COLOR is expected to hold hex digits without the hash, e.g. "FF5722"
                // becomes "#FF5722"; a string Color.parseColor rejects throws
                // IllegalArgumentException.
                ivTouchPointPreview?.setColorFilter(Color.parseColor("#$TOUCH_POINT_COLOR"))
                colorPickerView?.setEnabled(true)
            }
            sbTouchPointSize?.setEnabled(canApplyCustomSize(TOUCH_POINT_IDX))
            // A full rebind moves the highlight from the old row to the clicked one and refreshes
            // the preview through onBindViewHolder.
            notifyDataSetChanged()
        }
    }

    /**
     * Does not notify the adapter, so a row added after the list is shown appears only at the next
     * full rebind.
     */
    fun addItem(item: SimpleItem) {
        items.add(item)
    }

    fun setPreviewView(preview: ImageView) {
        ivTouchPointPreview = preview
    }

    fun setColorPickerView(cpv: ColorPickerView) {
        colorPickerView = cpv
    }

    fun setSeekBarTouchPoint(seekBarTP: VerticalSeekBar) {
        sbTouchPointSize = seekBarTP
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView never recycles a
     * holder into a different position; the tint handling in onBindViewHolder depends on this.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Ids equal positions, which stay stable because the list is only appended to.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class TouchPointsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.simple_lv_item_title)
        val ivImage: ImageView = itemView.findViewById(R.id.ivTouchPointItemImage)
        val cvImageContainer: CardView = itemView.findViewById(R.id.ivTouchPointItemImageContainer)
    }
}
