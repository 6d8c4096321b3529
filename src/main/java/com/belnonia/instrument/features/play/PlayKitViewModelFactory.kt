/*
 * Builds the play-kit view model for one kit. It creates a fresh recording repository, kit
 * repository and audio setup manager on every call, all from the same context, kit type and config
 * that were passed to the factory.
 */
package com.belnonia.instrument.features.play

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import android.util.Log

class PlayKitViewModelFactory(
    private val context: Context,
    private val kitId: String,
    private val kitType: KitType,
    private val config: InstrumentConfig
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only PlayKitViewModel or one of its supertypes passes this check, which is why the
        // unchecked cast to T below holds.
        if (modelClass.isAssignableFrom(PlayKitViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlayKitViewModel(
                context,
                kitId,
                kitType,
                config,
                RecordingRepositoryImpl(context, config),
                PlayKitRepository(context),
                KitAudioSetupManager(context, kitType)
            ) as T
        }
        Log.e("PlayKitViewModelFactory", "Unknown ViewModel class")
        @Suppress("UNCHECKED_CAST")
        return null as T
    }
}
