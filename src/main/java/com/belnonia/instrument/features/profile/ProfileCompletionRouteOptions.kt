/*
 * Builds navigation options that pop earlier screens off the back stack.
 */
package com.belnonia.instrument.features.profile

import androidx.navigation.NavOptionsBuilder

internal fun buildProfileCompletionRouteOptions(options: NavOptionsBuilder) {
    // Inclusive also pops profile_completion itself.
    options.popUpTo("profile_completion") { inclusive = true }
}

internal fun buildPopToRootRouteOptions(options: NavOptionsBuilder) {
    options.popUpTo(0) { inclusive = true }
}
