/*
 * Builds a dialog with an illustration and a colored, pulsing action button, both of which run a
 * caller-supplied action and then unlock a feature for a task through UserTask. onCreateDialog
 * inflates the layout, fills it from the constructor values and sends taps on either view to
 * invokeCallback, which runs the callback, closes the dialog and then calls
 * UserTask.unblockFeature with the task and feature strings.
 */
package com.belnonia.percussao.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.belnonia.percussao.R
import com.belnonia.percussao.features.Animation
import com.belnonia.percussao.features.UserTask

/**
 * The drawable and color ids are used as resources directly, so callers must pass real ids; only
 * the no-argument constructor supplies zeros and empty strings.
 */
class UserTaskDialog(private val mTask: String, private val mFeature: String,
                     private val mSuffixCondition: String,
                     @DrawableRes private val mIllustration: Int, private val mButtonText: String,
                     @DrawableRes private val mButtonIcon: Int,
                     @ColorRes private val mButtonColor: Int,
                     @ColorRes private val mButtonTextColor: Int,
                     private val mCallback: () -> Unit) : DialogFragment() {

    /** For the fragment manager, which recreates a dialog left open (after a rotation or a process restore) with it. */
    constructor() : this("", "", "", 0, "", 0, 0, 0, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated dialog has lost its task and action, so it closes; tapping the locked item shows it again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = layoutInflater.inflate(R.layout.user_task_dialog, null)

        layout.findViewById<TextView>(R.id.taskDialogText).apply {
            // Keeps the text the layout already holds and appends a comma and the suffix, so
            // layout text "Watch a video" with suffix "to unlock" shows "Watch a video, to
            // unlock".
            text = "$text, $mSuffixCondition"
        }
        layout.findViewById<ImageView>(R.id.taskDialogImage).apply {
            setImageResource(mIllustration)
        }
        layout.findViewById<ImageView>(R.id.ivTaskButtonIcon).apply {
            setImageResource(mButtonIcon)
        }
        layout.findViewById<TextView>(R.id.tvTaskButtonText).apply {
            text = mButtonText
            setTextColor(ContextCompat.getColor(requireContext(), mButtonTextColor))
        }
        layout.findViewById<CardView>(R.id.cvTaskDialogActionButton).apply {
            (getChildAt(0) as LinearLayout).apply {
                // Colors the card's first child, not the card itself; that child must be a
                // LinearLayout or the cast throws.
                setBackgroundColor(resources.getColor(mButtonColor))
            }
            // The action button pulses for as long as the dialog is shown, using the default 0.92
            // shrink factor.
            Animation.animateShrinkInfinite(this)
            setOnClickListener {
                invokeCallback()
            }
        }
        // The illustration is a second tap target with the same effect as the button.
        layout.findViewById<CardView>(R.id.cvTaskDialogIllustration).apply {
            setOnClickListener {
                invokeCallback()
            }
        }

        return AlertDialog.Builder(requireContext()).apply {
            setView(layout)
        }.create()
    }

    /**
     * Runs in a fixed order: the caller's action first, then dismiss, then recording the unlock
     * for the constructor's task and feature.
     */
    private fun invokeCallback() {
        mCallback()
        dismiss()
        UserTask.unblockFeature(requireContext(), mTask, mFeature)
    }
}
