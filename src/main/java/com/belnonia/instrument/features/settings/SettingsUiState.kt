/*
 * Screen state that joins the persisted preferences with premium status, the app version, and
 * progress flags for the clear-data and delete-account operations.
 */
package com.belnonia.instrument.features.settings

import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.features.premium.PremiumState

data class SettingsUiState(
    val colorTheme: ColorTheme = ColorTheme.TEAL_PRODUCTION,
    val hapticFeedbackEnabled: Boolean = true,
    val notificationsEnabled: Boolean = true,
    val isPremium: Boolean = false,
    val premiumState: PremiumState = PremiumState(),
    val appVersion: String = "",
    val isClearing: Boolean = false,
    val clearSuccess: Boolean? = null,
    val isDeletingAccount: Boolean = false,
    val deleteAccountSuccess: Boolean? = null
)
