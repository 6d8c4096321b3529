package com.belnonia.percussao.utils

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class LoopPlayer {
    private var player: ExoPlayer? = null
    private var playbackListener: Player.Listener? = null
    /**
     * Counts every position discontinuity regardless of reason, so seeks add to it as well as
     * repeats.
     */
    var loopCount = 0

    /**
     * Creates an instance of [ExoPlayer], sets the media item from the given [audioUri], sets the repeat
     * mode to [Player.REPEAT_MODE_ONE], prepares the player, and adds a listener to count the number of loops.
     *
     * @param context The context used to create the [ExoPlayer] instance.
     * @param audioUri The URI of the audio file to be played.
     */
    fun create(context: Context, audioUri: String) {
        player = ExoPlayer.Builder(context).build().apply {
            MediaItem.fromUri(audioUri).let { setMediaItem(it) }
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
            // Playback starts as soon as preparation finishes, without calling start.
            playWhenReady = true
        }

        playbackListener = object : Player.Listener {
            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int
            ) {
                loopCount++
            }            
        }

        player?.addListener(playbackListener as Player.Listener)
    }

    fun start() {
        player?.play()
    }

    fun stop() {
        player?.pause()
    }

    fun release() {
        // When create was never called, player is null and the listener is not dereferenced.
        player?.removeListener(playbackListener!!)
        player?.release()
    }

    fun getCurrentPosition(): Int {
        // Throws if called before create; milliseconds are narrowed from Long to Int.
        return player!!.currentPosition.toInt()
    }
}
