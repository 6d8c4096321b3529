/*
 * Shows a sectioned list of pad images, where entries flagged isSection render as text headers and
 * the rest as images loaded with Picasso. getItemViewType maps each entry to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the entry to that
 * holder's bind. Tapping an image puts the image URL, a skipDownload flag and padName into an
 * intent. It then hands that intent back as the result of the hosting PadImageSelection and closes
 * it.
 */
package com.belnonia.percussao.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.activities.EditKitActivity
import com.belnonia.percussao.activities.PadImageSelection
import com.squareup.picasso.Picasso

class PadImageAdapter(
    private val list: List<PadImage>,
    private val padName: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These two values must match what getItemViewType returns and what onCreateViewHolder
         * handles.
         */
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 or 1 throws IllegalArgumentException; getItemViewType only
        // ever yields those two.
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.pad_list_header, parent, false)
                SessionHeaderViewHolder(view)
            }
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.pad_image_item, parent, false)
                SessionItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = list[position]

        // The holder's class was chosen from the same entry's isSection flag, so headers bind text
        // and items bind images; any other holder type is left unbound.
        when(holder) {
            is SessionHeaderViewHolder -> holder.bind(image)
            is SessionItemViewHolder -> holder.bind(image)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, PadImage("Drums", true) becomes a header reading "Drums", while
        // PadImage(url) becomes an image item.
        return if (list[position].isSection) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    inner class SessionHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val textSessionHeader: TextView = itemView.findViewById(R.id.textSessionHeader)

        fun bind(session: PadImage) {
            textSessionHeader.text = session.content
        }
    }

    inner class SessionItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set in bind; a tap before the first bind would throw because it is lateinit.
         */
        private lateinit var obj: PadImage
        private val ivPadImage: ImageView = itemView.findViewById(R.id.ivPadImage)

        init {
            // Registered once per holder; it reads obj at tap time, so it follows whatever entry
            // was bound last.
            itemView.setOnClickListener(this)
        }

        fun bind(padImage: PadImage) {
            // Here content is treated as an image URL, while SessionHeaderViewHolder shows the
            // same field as text.
            Picasso.get().load(padImage.content).into(ivPadImage)

            obj = padImage
        }

        override fun onClick(v: View) {
            val intent = Intent(v.context, EditKitActivity::class.java)
            // These extra keys are what the receiver of the result must read back.
            intent.putExtra("padImageURL", this.obj.content)
            intent.putExtra("skipDownload", false)
            intent.putExtra("padName", padName)

            // Get the context from the view parameter and cast it to PadImageSelection
            val context = v.context as PadImageSelection

            // The view's context must be a PadImageSelection or the cast above throws
            // ClassCastException; the intent is returned as its RESULT_OK result and the activity
            // finishes.
            context.run {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }
}
