/*
 * Builds a dialog for customizing touch points, with a list of images, a color picker, a vertical
 * size slider and a live preview image. It reads the current state from MultitouchView's static
 * fields and writes each change both to the global preferences and back to those fields. The
 * adapter is handed the preview, the picker and the slider. When the current image is a realistic
 * drumstick, no tint is applied and the color and size controls are disabled.
 */
package com.belnonia.percussao.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.SimpleItem
import com.belnonia.percussao.adapters.TouchPointsLVAdapter
import com.belnonia.percussao.constants.SPKeys
import com.belnonia.percussao.views.MultitouchView
import com.skydoves.colorpickerview.ColorPickerView

class OptionTouchPointsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mInflater = layoutInflater
        val v = mInflater.inflate(R.layout.touch_points_custom_dialog, null)

        val mPrefs = requireContext().getSharedPreferences(SPKeys.GLOBAL_PREFERENCES_KEY, Context.MODE_PRIVATE)

        // Sets up the recycler view to show touch point images
        val rvTouchPointImages = v.findViewById(R.id.rvTPImages) as RecyclerView
        val mAdapter = TouchPointsLVAdapter()
        // Items are added in the map's key order. Each key is used as a string resource for the
        // title and its value as the image, so a list position matches the values-array index used
        // below.
        for (i in MultitouchView.touchPointImages.keys) {
            val itemTitle = getString(i)
            val itemResource = MultitouchView.touchPointImages.get(i)!!
            mAdapter.addItem(SimpleItem(itemTitle, itemResource))
        }
        val layoutManager = LinearLayoutManager(requireContext())
        // Scrolls so the current image sits 100 pixels from the top once the list lays out.
        layoutManager.scrollToPositionWithOffset(MultitouchView.TOUCH_POINT_IDX, 100)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvTouchPointImages.setHasFixedSize(true)
        rvTouchPointImages.layoutManager = layoutManager
        rvTouchPointImages.adapter = mAdapter

        // Defines ColorPickerView to change touch points color
        val colorPickerView = v.findViewById(R.id.colorPickerView) as ColorPickerView
        // Stored colors are hex with no leading '#', so one is added before parseColor; every
        // parse below prefixes it the same way.
        colorPickerView.setInitialColor(Color.parseColor("#" + MultitouchView.TOUCH_POINT_COLOR))

        // Preview of the selected touch point
        val ivTouchPointPreview = v.findViewById(R.id.ivTouchPointPreview) as ImageView
        if (!MultitouchView.isRealisticDrumstick(MultitouchView.TOUCH_POINT_IDX)) {
            ivTouchPointPreview.setColorFilter(Color.parseColor("#" + MultitouchView.TOUCH_POINT_COLOR))
        }
        ivTouchPointPreview.setImageResource(MultitouchView.touchPointImages.values.toTypedArray()[MultitouchView.TOUCH_POINT_IDX])
        mAdapter.setPreviewView(ivTouchPointPreview)

        // Important: sets current displayed color picker
        mAdapter.setColorPickerView(colorPickerView)

        // Real time update touch point drawable size
        var layoutParams: LinearLayout.LayoutParams? = null
        if (MultitouchView.canApplyCustomSize(MultitouchView.TOUCH_POINT_IDX)) {
            // The preview grows by the stored size in pixels beyond the drawable's own size; for
            // example, a 64x64 drawable with size 37 becomes 101x101.
            val newWidth = ivTouchPointPreview.drawable.intrinsicWidth + MultitouchView.TOUCH_POINT_SIZE
            val newHeight = ivTouchPointPreview.drawable.intrinsicHeight + MultitouchView.TOUCH_POINT_SIZE
            layoutParams = LinearLayout.LayoutParams(newWidth, newHeight)
            ivTouchPointPreview.layoutParams = layoutParams
        }
        val sbTouchPointSize = v.findViewById(R.id.sbTouchPointSize) as VerticalSeekBar
        mAdapter.setSeekBarTouchPoint(sbTouchPointSize)
        // Slider progress is twice the stored size, so the default of 100 gives 200. Progress is
        // set before the listener is attached, so this initial value neither rewrites the
        // preference nor resizes the preview.
        sbTouchPointSize.progress = mPrefs.getInt(SPKeys.TOUCH_POINT_SIZE, 100) * 2
        sbTouchPointSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Integer halving drops odd steps, so progress 75 and 74 both give size 37.
                val touchPointSize = i / 2
                mPrefs.edit().putInt(SPKeys.TOUCH_POINT_SIZE, touchPointSize).apply()
                // The size is kept in both places, the same pair the color handler writes on
                // release.
                MultitouchView.TOUCH_POINT_SIZE = touchPointSize
                if (MultitouchView.canApplyCustomSize(MultitouchView.TOUCH_POINT_IDX)) {
                    val newWidth = ivTouchPointPreview.drawable.intrinsicWidth + touchPointSize
                    val newHeight = ivTouchPointPreview.drawable.intrinsicHeight + touchPointSize
                    layoutParams = LinearLayout.LayoutParams(newWidth, newHeight)
                    ivTouchPointPreview.layoutParams = layoutParams
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Disabling UI for images that aren't customizable
        if (MultitouchView.isRealisticDrumstick(MultitouchView.TOUCH_POINT_IDX)) {
            // Realistic drumsticks keep their own look, so color and size input is turned off for
            // them.
            colorPickerView.isEnabled = false
            sbTouchPointSize.isEnabled = false
        }

        // Saves the selected color on release and previews it while moving
        colorPickerView.setOnTouchListener { view, event ->
            val selectedColor = colorPickerView.colorEnvelope.hexCode
            // The color is read at every event but saved only on ACTION_UP, so dragging updates
            // the preview without a preference write per move.
            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    val editor = mPrefs.edit()
                    editor.putString(SPKeys.TOUCH_POINT_COLOR, selectedColor)
                    MultitouchView.TOUCH_POINT_COLOR = selectedColor
                    editor.apply()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Custom asset 'trying to' paint color to the selected one
                    if (MultitouchView.isRealisticDrumstick(MultitouchView.TOUCH_POINT_IDX)) {
                        // Does nothing, CUSTOM ASSET IMAGE DON'T ACCEPT color overwrites
                    } else {
                        // During a drag only the preview is tinted; the static color changes on
                        // release.
                        ivTouchPointPreview.setColorFilter(Color.parseColor("#" + selectedColor))
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the picker still handles the touch
            // itself.
            false
        }

        // Builds dialog
        val builder = AlertDialog.Builder(requireContext())
        // OK only dismisses the dialog, because every setting was already saved as it changed.
        builder.setView(v).setPositiveButton(R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
        return builder.create()
    }
}
