/*
 * A zero-argument callback that, when invoked, passes the preset's soundUrl to onPlaySound.
 */
package com.belnonia.instrument.features.create.edit

class PresetSoundPlayAction(
    private val onPlaySound: (String) -> Unit,
    private val preset: PresetSound,
) : () -> Unit {

    override fun invoke() {
        onPlaySound(preset.soundUrl)
    }
}
