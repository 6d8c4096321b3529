/*
 * Defines the actions the settings screen can send: changing the theme, haptics or notifications,
 * clearing data, deleting the account, and dismissing the result of those last two.
 */
package com.belnonia.instrument.features.settings

import com.belnonia.instrument.core.ui.theme.ColorTheme

sealed class SettingsEvent {
    data class SetColorTheme(val theme: ColorTheme) : SettingsEvent()
    data class SetHapticFeedback(val enabled: Boolean) : SettingsEvent()
    data class SetNotifications(val enabled: Boolean) : SettingsEvent()
    data object ClearAllData : SettingsEvent()
    data object DismissClearResult : SettingsEvent()
    data object DeleteAccount : SettingsEvent()
    data object DismissDeleteAccountResult : SettingsEvent()
}
