/*
 * Renders one preset grid cell. It looks up the sound by index, works out whether that sound is
 * the one playing or preparing, and passes remembered select and play actions to PresetSoundItem.
 */
package com.belnonia.instrument.features.create.edit

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class PresetItemContent(
    private val items: List<PresetSound>,
    private val isPlaying: Boolean,
    private val currentPlayingUrl: String?,
    private val isPreparingSound: Boolean,
    private val onSoundSelected: (String) -> Unit,
    private val onPlaySound: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        ignored: LazyGridItemScope,
        index: Int,
    ) {
        val sound = items[index]
        // Both flags match by URL, so when isPlaying is true but currentPlayingUrl names another
        // sound, this cell shows false.
        val isSoundPlaying = isPlaying && currentPlayingUrl == sound.soundUrl
        val isSoundPreparing = isPreparingSound && currentPlayingUrl == sound.soundUrl
        // The remember keys rebuild an action only when the sound or its callback changes, which
        // keeps the instance stable across recompositions.
        val onSelect = remember(sound, onSoundSelected) {
            PresetSoundSelectAction(
                preset = sound,
                onSoundSelected = onSoundSelected,
            )
        }
        val onPlay = remember(onPlaySound, sound) {
            PresetSoundPlayAction(
                onPlaySound = onPlaySound,
                preset = sound,
            )
        }
        PresetSoundItem(
            sound,
            isSoundPlaying,
            isSoundPreparing,
            onSelect,
            onPlay,
        )
    }
}
