package com.belnonia.instrument.core.navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import navigation.NavigatorHandler

/**
 * Provides access to the [NavigatorHandler] from anywhere in the composition tree.
 * Defaults to null when nothing has been provided.
 */
val LocalNavController = staticCompositionLocalOf<NavigatorHandler?> { localNavControllerDefault() }

/**
 * Callers must handle null, which means no handler was provided above them.
 */
private fun localNavControllerDefault(): NavigatorHandler? {
    return null
}
