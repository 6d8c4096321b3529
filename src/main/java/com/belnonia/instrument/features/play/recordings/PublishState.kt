/*
 * Models publishing as idle, in progress with a progress value, or finished with a message.
 */
package com.belnonia.instrument.features.play.recordings

sealed class PublishState {
    object Idle : PublishState()
    data class Publishing(val progress: Float) : PublishState()
    data class Success(val message: String) : PublishState()
    data class Error(val message: String) : PublishState()
}
