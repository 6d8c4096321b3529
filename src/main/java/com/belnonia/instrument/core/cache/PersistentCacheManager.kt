package com.belnonia.instrument.core.cache

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

/**
 * This is declared once at top level so all callers share one DataStore for this file name.
 */
private val Context.dataStore by preferencesDataStore(name = "persistent_cache")
