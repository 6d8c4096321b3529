/*
 * Shows a single-choice dialog of metronome sounds. It plays a preview of each choice through its
 * own SoundPool and stores the chosen index in the global preferences on every tap, with no
 * confirm step. The pool is built and loaded in onCreateDialog, kept in previewPool, and released
 * on dismiss.
 */
package com.belnonia.percussao.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.belnonia.percussao.R
import com.belnonia.percussao.constants.SPKeys
import com.belnonia.percussao.features.Metronome

class OptionMetronomeSoundDialog : DialogFragment() {

    private var previewPool: SoundPool? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releasing the pool here frees the preview sounds when the dialog is dismissed; nulling
        // the field keeps a released pool from being used again.
        previewPool?.release()
        previewPool = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Defines a SoundPool to attend metronome tests
        val pool = SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(
                        AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                .build()
        previewPool = pool
        // Stores loaded sound effect in order to play it later
        val list = Metronome.sounds.values.toTypedArray().map { it[0] }.map { pool.load(context, it, 1) }

        // Loads user preferences
        val sharedPreferences = requireContext().getSharedPreferences(SPKeys.GLOBAL_PREFERENCES_KEY, Context.MODE_PRIVATE)
        // Defaults to index 0, the first sound, when nothing is stored yet.
        val metronomeSound = sharedPreferences.getInt(SPKeys.METRONOME_SOUND, 0)

        // Builds dialog view
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.metronome_sound)
                .setSingleChoiceItems(Metronome.sounds.keys.toTypedArray(), metronomeSound) { _, which ->
                    // Plays some sample metronome sound in order to let the user select it
                    pool.play(list[which], 1.0f, 1.0f, 1, 0, 1.0f)
                    // Saves user preference
                    val editor = sharedPreferences.edit()
                    editor.putInt(SPKeys.METRONOME_SOUND, which)
                    editor.apply()
                }
                .setPositiveButton(R.string.ok) { _, _ ->
                    pool.release()
                }

        return builder.create()
    }
}
