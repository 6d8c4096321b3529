package com.belnonia.instrument.features.play.audio

import androidx.annotation.StringRes
import com.belnonia.instrument.R

/**
 * Lists the audio section's sub-tabs, each carrying the string resource used as its title.
 */
enum class AudioSubTab(@param:StringRes val titleResId: Int) {
    LOOPS(R.string.tab_loops),
    RECORDINGS(R.string.tab_recordings),
    MUSIC(R.string.tab_music)
}
