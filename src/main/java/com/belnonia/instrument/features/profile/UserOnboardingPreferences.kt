package com.belnonia.instrument.features.profile

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate gives one DataStore per process for the "user_onboarding" file.
 */
private val Context.userOnboardingDataStore: DataStore<Preferences> by preferencesDataStore("user_onboarding")
