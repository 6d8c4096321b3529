package com.belnonia.instrument.core.navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

/**
 * Provides access to the [NavHostController] from anywhere in the composition tree.
 * Defaults to null when nothing has been provided.
 */
val LocalNavController = staticCompositionLocalOf<NavHostController?> { localNavControllerDefault() }

/**
 * Callers must handle null, which means no handler was provided above them.
 */
private fun localNavControllerDefault(): NavHostController? {
    return null
}
