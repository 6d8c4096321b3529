/*
 * On invoke, logs the preset's URL and name as a selection event first, then passes the URL to
 * onSoundSelected.
 */
package com.belnonia.instrument.features.create.edit

import com.belnonia.instrument.core.analytics.EventLog

class PresetSoundSelectAction(
    private val preset: PresetSound,
    private val onSoundSelected: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        EventLog.selectedPresetSound(preset.soundUrl, preset.name)
        onSoundSelected(preset.soundUrl)
    }
}
