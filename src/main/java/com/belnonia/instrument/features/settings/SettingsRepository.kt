/*
 * Persists the theme, haptic and notification preferences in a Preferences DataStore and exposes
 * them as flows. Every flow maps the same DataStore data and applies the same defaults when a key
 * is absent: the TEAL_PRODUCTION theme, with both toggles on. Each setter writes one key in its
 * own edit transaction. clearAllSettings removes every key, after which the flows emit the
 * defaults again.
 */
package com.belnonia.instrument.features.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.belnonia.instrument.core.ui.theme.ColorTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared at file level through the delegate so that one DataStore per file name is shared within
 * a process, since two active DataStores on the same file are not allowed.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore("settings_preferences")

class SettingsRepository(private val context: Context) {

    private val dataStore = context.settingsDataStore

    companion object {
        private val COLOR_THEME_KEY = stringPreferencesKey("color_theme")
        private val HAPTIC_FEEDBACK_KEY = booleanPreferencesKey("haptic_feedback_enabled")
        private val NOTIFICATIONS_KEY = booleanPreferencesKey("notifications_enabled")
    }

    val settingsState: Flow<SettingsState> = dataStore.data.map { preferences ->
        SettingsState(
            colorTheme = ColorTheme.fromString(
                preferences[COLOR_THEME_KEY] ?: "TEAL_PRODUCTION"
            ),
            hapticFeedbackEnabled = preferences[HAPTIC_FEEDBACK_KEY] ?: true,
            notificationsEnabled = preferences[NOTIFICATIONS_KEY] ?: true
        )
    }

    val colorTheme: Flow<ColorTheme> = dataStore.data.map { preferences ->
        ColorTheme.fromString(preferences[COLOR_THEME_KEY] ?: "TEAL_PRODUCTION")
    }

    val hapticFeedbackEnabled: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[HAPTIC_FEEDBACK_KEY] ?: true
    }

    val notificationsEnabled: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[NOTIFICATIONS_KEY] ?: true
    }

    suspend fun clearAllSettings() {
        dataStore.edit { it.clear() }
    }

    suspend fun setColorTheme(theme: ColorTheme) {
        dataStore.edit { prefs ->
            prefs[COLOR_THEME_KEY] = theme.name
        }
    }

    suspend fun setHapticFeedbackEnabled(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[HAPTIC_FEEDBACK_KEY] = enabled
        }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[NOTIFICATIONS_KEY] = enabled
        }
    }
}
