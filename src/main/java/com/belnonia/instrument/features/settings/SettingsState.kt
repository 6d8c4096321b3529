package com.belnonia.instrument.features.settings

import com.belnonia.instrument.core.ui.theme.ColorTheme

/**
 * Snapshot of the persisted preferences, using the same defaults SettingsRepository applies for
 * missing keys.
 */
data class SettingsState(
    val colorTheme: ColorTheme = ColorTheme.TEAL_PRODUCTION,
    val hapticFeedbackEnabled: Boolean = true,
    val notificationsEnabled: Boolean = true,
)
