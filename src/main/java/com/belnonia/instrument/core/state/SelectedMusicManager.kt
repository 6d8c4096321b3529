/*
 * Holds one pending Music in a process-wide object; each read hands it out and empties it.
 */
package com.belnonia.instrument.core.state

import com.belnonia.instrument.features.play.Music

object SelectedMusicManager {
    private var selectedMusic: Music? = null

    /**
     * Setting again before a read replaces the earlier music.
     */
    fun setSelectedMusic(music: Music) {
        selectedMusic = music
    }

    // Returns the pending music once and clears it.
    fun getSelectedMusic(): Music? {
        val returnMusic = selectedMusic
        selectedMusic = null

        return returnMusic
    }

    /**
     * Drops any pending music without handing it out.
     */
    fun clear() {
        selectedMusic = null
    }
}
