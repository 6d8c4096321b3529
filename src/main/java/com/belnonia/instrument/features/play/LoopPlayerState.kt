package com.belnonia.instrument.features.play

import androidx.annotation.StringRes
import com.belnonia.instrument.R

/**
 * Represents the current state of the loop player.
 *
 * @property currentLoop The loop currently loaded, or null if none
 * @property isPlaying Whether a loop is currently playing
 * @property currentPosition Current playback position
 * @property duration Total duration of the current loop
 * @property isLoading Whether a loop is loading
 * @property error Error message to display, or null if no error
 */
data class LoopPlayerState(
    val currentLoop: Loop? = null,
    val isPlaying: Boolean = false,
    val currentPosition: Long = 0,
    val duration: Long = 0,
    val isLoading: Boolean = false,
    val error: String? = null
) {
    /**
     * Returns the progress of the current loop as a fraction between 0 and 1.
     */
    val progress: Float
        get() = if (duration > 0) (currentPosition.toFloat() / duration).coerceIn(0f, 1f) else 0f

    /**
     * Returns the current loop's name for display.
     */
    val displayName: String?
        get() = currentLoop?.name

    /**
     * Returns the string resource ID for the audio type label.
     */
    @get:StringRes
    val audioTypeRes: Int?
        get() = when {
            // Only a loaded loop gets a type label. With no current loop this yields null rather
            // than a default resource, so there is no label to show. The label depends on whether
            // a loop is loaded, not on its fields.
            currentLoop != null -> R.string.type_label_loop
            else -> null
        }
}
