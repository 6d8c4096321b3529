/*
 * Connects an audio playback engine's callbacks to Compose state holding progress, duration and
 * the playing flag.
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.MutableState
import com.belnonia.instrument.features.play.recordings.AudioFilePlaybackEngine

internal class RecordingDetailPlaybackSetup(
    private val playbackEngine: AudioFilePlaybackEngine,
    private val currentPosition: MutableState<Float>,
    private val duration: MutableState<Double>,
    private val isPlaying: MutableState<Boolean>
) {
    /**
     * Only assigns callbacks; for example position 30 with duration 120 stores 0.25, while a zero
     * duration stores 0 instead of dividing.
     */
    suspend operator fun invoke() {
        // Position is stored as a fraction of the total duration
        playbackEngine.onPositionUpdate = { position, dur ->
            currentPosition.value = if (dur > 0.0) (position / dur).toFloat() else 0f
            duration.value = dur
        }

        // Completion clears the playing flag and rewinds progress.
        playbackEngine.onPlaybackFinished = {
            isPlaying.value = false
            currentPosition.value = 0f
        }
    }
}
