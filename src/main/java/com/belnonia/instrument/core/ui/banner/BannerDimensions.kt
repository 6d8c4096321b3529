package com.belnonia.instrument.core.ui.banner

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The room the banner takes at the top-end corner; screens keep their content clear of it. The
 * no-argument form (premium users, no banner) takes no room.
 */
data class BannerDimensions(val width: Dp = 0.dp, val height: Dp = 0.dp)

/** Provided by MainScaffold; without a provider there is no banner. */
val LocalBannerDimensions = staticCompositionLocalOf { BannerDimensions() }
