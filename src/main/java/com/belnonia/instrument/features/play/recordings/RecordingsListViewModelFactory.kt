/*
 * Builds the recordings list view model on request. Each call creates a new recording repository
 * from the stored context and config, and any other requested class is rejected with an exception.
 */
package com.belnonia.instrument.features.play.recordings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.auth.AuthRepository

/**
 * Factory for creating RecordingsListViewModel with required dependencies.
 */
class RecordingsListViewModelFactory(
    private val context: Context,
    private val config: InstrumentConfig,
    private val authRepository: AuthRepository? = null,
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked because the branch only proves that modelClass is assignable from
     * RecordingsListViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        if (modelClass.isAssignableFrom(RecordingsListViewModel::class.java)) {
            val repository = RecordingRepositoryImpl(context, config)
            // authRepository is passed through as given, so it is null unless the caller supplied
            // one.
            RecordingsListViewModel(context, config, repository, authRepository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
}
