/*
 * Creates EditKitViewModel for the lifecycle library, passing on the repository and the possibly
 * null kit id held by the factory.
 */
package com.belnonia.instrument.features.create.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.features.create.KitEditorRepository

class EditKitViewModelFactory(
    private val repository: KitEditorRepository,
    private val kitId: String?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // A request for EditKitViewModel or any supertype of it gets this view model, through
            // an unchecked cast to T; every other class throws IllegalArgumentException.
            modelClass.isAssignableFrom(EditKitViewModel::class.java) -> {
                EditKitViewModel(
                   repository = repository,
                    initialKitId = kitId
                ) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
