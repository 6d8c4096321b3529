/*
 * Builds a LoopsTabViewModel for a ViewModelProvider from the stored context, config and nullable
 * premium repository, and rejects any other requested class.
 */
package com.belnonia.instrument.features.play.loops

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.premium.PremiumRepository

/**
 * Factory for creating LoopsTabViewModel instances with proper dependencies.
 */
class LoopsTabViewModelFactory(
    private val context: Context,
    private val config: InstrumentConfig,
    private val premiumRepository: PremiumRepository?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // This also matches a request for a supertype such as ViewModel itself, since the
            // check asks whether LoopsTabViewModel fits into modelClass.
            modelClass.isAssignableFrom(LoopsTabViewModel::class.java) -> {
                // The unchecked cast to T holds because the check above ensures the new instance
                // fits modelClass.
                LoopsTabViewModel(context, config, premiumRepository) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
