package com.belnonia.instrument.features.play.kits

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate gives one DataStore per process for the "ad_unlocked_kits"
 * file.
 */
internal val Context.adUnlockedKitsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "ad_unlocked_kits",
)
