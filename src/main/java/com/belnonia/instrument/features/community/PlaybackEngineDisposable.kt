/*
 * Lets a Compose disposable effect shut down an audio playback engine: disposal first stops
 * playback, then calls the engine's cleanup.
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.DisposableEffectResult
import com.belnonia.instrument.features.play.recordings.AudioFilePlaybackEngine

internal class PlaybackEngineDisposable(
    private val playbackEngine: AudioFilePlaybackEngine
) : DisposableEffectResult {
    override fun dispose() {
        playbackEngine.stop()
        playbackEngine.cleanup()
    }
}
