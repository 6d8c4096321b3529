package com.belnonia.instrument.features.play.loops

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this top-level: DataStore allows only one active instance per file.
 */
private val Context.adUnlockedLoopsDataStore by preferencesDataStore(name = "ad_unlocked_loops")
