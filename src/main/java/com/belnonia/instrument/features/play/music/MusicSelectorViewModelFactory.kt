/*
 * Builds MusicSelectorViewModel for ViewModelProvider, giving it a new DeviceMusicRepository on
 * the stored context and the stored onMusicSelected callback. The provider calls create only when
 * it holds no instance, so an existing view model keeps its callback. Any other requested class
 * throws IllegalArgumentException.
 */
package com.belnonia.instrument.features.play.music

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.features.play.DeviceMusicRepository
import com.belnonia.instrument.features.play.Music

class MusicSelectorViewModelFactory(
    private val context: Context,
    private val onMusicSelected: (Music) -> Unit
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(MusicSelectorViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            MusicSelectorViewModel(
                context = context,
                repository = DeviceMusicRepository(context),
                onMusicSelected = onMusicSelected
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
