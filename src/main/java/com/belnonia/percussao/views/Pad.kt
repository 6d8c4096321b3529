package com.belnonia.percussao.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageButton
import com.belnonia.percussao.R
import com.belnonia.percussao.activities.EditKitActivity
import com.belnonia.percussao.activities.InstrumentActivity

/**
 * One pad of a kit layout: app:padName names its sound and image files (e.g. "snare"), app:leftHanded is a
 * LeftHandedEnum value (1 = the right-handed layout's pad, 2 = the left-handed one's; 0 = both). A touch triggers
 * the pad in its host activity and tells mListeners.
 */
class Pad(context: Context, attrs: AttributeSet? = null) : ImageButton(context, attrs) {
    interface PadListener {
        fun onPadPressed(pad: Pad)
        fun onPadReleased(pad: Pad)
    }

    val padName: String
    val leftHanded: Int
    val mListeners = ArrayList<PadListener>()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.Pad)
        padName = a.getString(R.styleable.Pad_padName) ?: ""
        leftHanded = a.getInt(R.styleable.Pad_leftHanded, 0)
        a.recycle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                isPressed = true
                when (val host = context) {
                    is InstrumentActivity -> host.triggerDown(this)
                    is EditKitActivity -> host.triggerDown(this)
                }
                mListeners.forEach { it.onPadPressed(this) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                when (val host = context) {
                    is InstrumentActivity -> host.triggerUp(this)
                    is EditKitActivity -> host.triggerUp(this)
                }
                mListeners.forEach { it.onPadReleased(this) }
            }
        }
        return true
    }
}
