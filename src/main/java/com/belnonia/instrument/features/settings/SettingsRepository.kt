package com.belnonia.instrument.features.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per file; DataStore rejects two active instances for one
 * file.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore("settings_preferences")
