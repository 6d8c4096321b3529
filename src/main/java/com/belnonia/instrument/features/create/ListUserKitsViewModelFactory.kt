/*
 * Builds ListUserKitsViewModel for ViewModelProvider, passing the constructor values straight
 * through; a request for any other class throws IllegalArgumentException.
 */
package com.belnonia.instrument.features.create

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.config.InstrumentConfig

class ListUserKitsViewModelFactory(
    private val context: Context,
    private val config: InstrumentConfig,
    private val userId: String,
    private val onNavigateToEditKit: (String?) -> Unit = {},
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            modelClass.isAssignableFrom(ListUserKitsViewModel::class.java) -> {
                // A fresh repository is built from config on each create call, so the factory
                // holds none of its own.
                val repository = UserKitsRepositoryImpl(config)
                ListUserKitsViewModel(
                    context,
                    config,
                    userId,
                    repository,
                    onNavigateToEditKit
                ) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
}
