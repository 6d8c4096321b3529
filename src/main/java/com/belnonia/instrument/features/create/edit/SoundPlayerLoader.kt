/*
 * Creates a MediaPlayer for soundUrl and prepares it synchronously before returning it.
 */
package com.belnonia.instrument.features.create.edit

import android.media.MediaPlayer

class SoundPlayerLoader(
    private val soundUrl: String,
) {

    fun load(): MediaPlayer {
        val player = MediaPlayer()
        try {
            player.setDataSource(soundUrl)
            player.prepare()
        } catch (e: Throwable) {
            player.release()
            throw e
        }
        return player
    }
}
