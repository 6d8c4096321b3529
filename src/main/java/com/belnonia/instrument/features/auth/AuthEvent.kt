/*
 * User actions for sign-in handling: Google sign-in, sign-out and dismissing an error.
 */
package com.belnonia.instrument.features.auth

sealed class AuthEvent {
    data object SignInWithGoogle : AuthEvent()
    data object SignOut : AuthEvent()
    data object ClearError : AuthEvent()
}
