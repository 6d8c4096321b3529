package com.belnonia.instrument.core.config

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per file; duplicates for this name throw.
 */
private val Context.eventLogConfigDataStore by preferencesDataStore(name = "event_log_config_datastore")
