/*
 * Playback engine contract: observable state, position and duration in seconds, position and
 * finish callbacks, and transport controls with teardown.
 */
package com.belnonia.instrument.features.play.recordings

/**
 * Base interface for playback engines.
 */
interface PlaybackEngineBase {
    val state: PlaybackState
    val currentPosition: Double
    val duration: Double
    /**
     * Receives current time and total time.
     */
    var onPositionUpdate: ((Double, Double) -> Unit)?
    var onPlaybackFinished: (() -> Unit)?
    fun play()
    fun pause()
    fun seekTo(positionSeconds: Double)
    fun stop()
    fun cleanup()
}
