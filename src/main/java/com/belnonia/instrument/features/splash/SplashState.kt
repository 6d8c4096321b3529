/*
 * Models the splash screen as loading, ready, or failed with a message.
 */
package com.belnonia.instrument.features.splash

sealed class SplashState {
    object Loading : SplashState()
    object Ready : SplashState()
    data class Error(val message: String) : SplashState()
}
