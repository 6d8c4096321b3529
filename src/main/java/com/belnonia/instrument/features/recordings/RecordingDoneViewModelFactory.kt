/*
 * Builds RecordingDoneViewModel for ViewModelProvider, passing its stored project id, repository,
 * context and the optional config and auth repository straight into the constructor.
 */
package com.belnonia.instrument.features.recordings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.play.recordings.RecordingRepository

class RecordingDoneViewModelFactory(
    private val projectId: String,
    private val repository: RecordingRepository,
    private val context: Context,
    private val config: InstrumentConfig? = null,
    private val authRepository: AuthRepository? = null,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts requests for a supertype of RecordingDoneViewModel, such
        // as ViewModel itself.
        if (modelClass.isAssignableFrom(RecordingDoneViewModel::class.java)) {
            return RecordingDoneViewModel(projectId, repository, context, config, authRepository) as T
        }
        // Any other requested class fails here rather than returning an object of the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
