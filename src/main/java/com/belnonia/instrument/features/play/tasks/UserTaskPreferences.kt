package com.belnonia.instrument.features.play.tasks

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per file; renaming "user_tasks" abandons stored data.
 */
private val Context.userTasksDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_tasks")
