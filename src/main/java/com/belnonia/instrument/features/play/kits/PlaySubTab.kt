/*
 * Defines the two Play sub-tabs, each holding the string resource ID for its title.
 */
package com.belnonia.instrument.features.play.kits

import androidx.annotation.StringRes
import com.belnonia.instrument.R

enum class PlaySubTab(@StringRes val titleResId: Int) {
    KITS(R.string.tab_kits),
    AUDIO(R.string.tab_audio)
}
