package com.belnonia.instrument.features.create.edit

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Stops and releases the player held in the state on dispose; a null state does nothing.
 */
class SoundPlayerDisposable(
    private val mediaPlayerState: MutableState<MediaPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayerState.value?.let { player ->
            try {
                // Stop is only called while playing.
                if (player.isPlaying) player.stop()
            } catch (e: Exception) {
                // A failed stop is ignored; the player is released below either way
            }
            player.release()
        }
    }
}
