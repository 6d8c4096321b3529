/*
 * Models playback loading as idle, loading a kit, or failed with a message.
 */
package com.belnonia.instrument.features.play.recordings

sealed class PlaybackLoadingState {
    object Idle : PlaybackLoadingState()
    object LoadingKit : PlaybackLoadingState()
    data class Error(val message: String) : PlaybackLoadingState()
}
