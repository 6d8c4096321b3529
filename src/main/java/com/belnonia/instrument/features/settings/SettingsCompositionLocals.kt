/*
 * Composition locals for the settings and premium repositories, each defaulting to null so
 * consumers must handle an unprovided value.
 */
package com.belnonia.instrument.features.settings

import androidx.compose.runtime.staticCompositionLocalOf
import com.belnonia.instrument.features.premium.PremiumRepository

val LocalSettingsRepository = staticCompositionLocalOf<SettingsRepository?> { null }

val LocalPremiumRepository = staticCompositionLocalOf<PremiumRepository?> { null }
