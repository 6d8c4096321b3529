package com.belnonia.instrument.features.play.kits

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this delegate top-level so only one DataStore instance opens the "offline_kits" file.
 */
private val Context.offlineKitsDataStore: DataStore<Preferences> by preferencesDataStore(name = "offline_kits")
