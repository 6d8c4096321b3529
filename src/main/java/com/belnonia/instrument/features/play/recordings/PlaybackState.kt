/*
 * Lists the four playback modes: idle, playing, paused and stopped.
 */
package com.belnonia.instrument.features.play.recordings

enum class PlaybackState {
    IDLE,
    PLAYING,
    PAUSED,
    STOPPED
}
