/*
 * Plays metronome clicks on a Handler loop and marks the first beat of each bar with a separate
 * head sound. init must run first: it reads the chosen sound pair from shared preferences, loads
 * both samples into a one-stream SoundPool and resets the tempo to DEFAULT_BPM. start posts this
 * object to the handler, and run reposts itself every interval milliseconds while isPlaying holds.
 * For that reason stop both clears the flag and removes the pending post. setBpm changes the
 * interval from the next repost on.
 */
package com.belnonia.percussao.features

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Handler
import com.belnonia.percussao.R

object Metronome : Runnable {
    const val MS_PER_MINUTE = 60000
    /**
     * Beats per bar. When the counter equals this, run plays the head sound and resets the counter
     * to 1.
     */
    var timeSignatureSize = 2
    var currentTimeSignatureCount = 0
    var isPlaying = false
    private var interval = 0L
    private var bpm = 0

    const val DEFAULT_BPM = 90
    const val MAX_BPM = 800
    const val MIN_BPM = 10

    /**
     * Order matters, because init indexes the values by the stored position: 0 is Classic Click
     * and 5 is Drum. Each array holds the normal sound first and the head sound second.
     */
    val sounds = mapOf(
        Pair("Classic Click",
            arrayOf(
                R.raw.metronome_click_classico_normal,
                R.raw.metronome_click_classico_head
            )),
        Pair("Cowbell",
            arrayOf(
                R.raw.metronome_cowbell_normal,
                R.raw.metronome_cowbell_head
            )),
        Pair("Digital",
            arrayOf(
                R.raw.metronome_ourissanga_normal,
                R.raw.metronome_ourissanga_head
            )),
        Pair("Digital 2",
            arrayOf(
                R.raw.metronome_ourissanga_high_beat_normal,
                R.raw.metronome_ourissanga_high_beat_head
            )),
        Pair("Claps",
            arrayOf(
                R.raw.metronome_palmas_normal,
                R.raw.metronome_palmas_head
            )),
        Pair("Drum",
            arrayOf(
                R.raw.metronome_bateria_normal,
                R.raw.metronome_bateria_head
            ))
    )

    private var soundNormalId = 0
    private var soundHeadId = 0

    /**
     * A no-argument Handler uses the looper of the thread that first initializes this object, so
     * run executes on that thread.
     */
    private var handler = Handler()
    private var soundPool: SoundPool? = null

    private fun getSoundIdx(context: Context): Int {
        return context.getSharedPreferences("global_preferences_key", 0)
            .getInt("metronome_sound", 0)
    }

    fun init(context: Context) {
        val soundsIdx = getSoundIdx(context)
        // A stored index outside 0..5 throws ArrayIndexOutOfBoundsException.
        val normalSound = sounds.values.toTypedArray()[soundsIdx][0]
        val headSound = sounds.values.toTypedArray()[soundsIdx][1]

        createSoundPool()
        soundNormalId = soundPool!!.load(context, normalSound, 1)
        soundHeadId = soundPool!!.load(context, headSound, 1)

        isPlaying = false
        setBpm(DEFAULT_BPM)
    }

    fun start() {
        handler.post(this)
        isPlaying = true
        // post only queues run, so the flag and counter set here are already in place when run
        // executes on the same thread. Setting the counter to timeSignatureSize makes the first
        // beat a head.
        currentTimeSignatureCount = timeSignatureSize
    }

    fun stop() {
        handler.removeCallbacks(this)
        isPlaying = false
    }

    fun restart() {
        // Does nothing when stopped. When playing, it resets the bar so the next beat is a head.
        if (isPlaying) {
            stop()
            start()
        }
    }

    @Suppress("DEPRECATION")
    private fun createSoundPool() {
        // With one stream, a new click can cut off a click that is still sounding.
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            ).build()
    }

    fun setBpm(bpm: Int) {
        Metronome.bpm = bpm
        // Uses integer division: 90 bpm gives 60000 / 90 = 666 ms. A bpm of 0 would throw
        // ArithmeticException.
        interval = (MS_PER_MINUTE / bpm).toLong()
    }

    override fun run() {
        if (isPlaying) {
            // The next beat is scheduled before this one plays, so each beat is queued interval ms
            // after the previous run.
            handler.postDelayed(this, interval)
            if (currentTimeSignatureCount == timeSignatureSize) {
                soundPool!!.play(soundHeadId, 1f, 1f, 0, 0, 1f)
                currentTimeSignatureCount = 1
            } else {
                soundPool!!.play(soundNormalId, 1f, 1f, 0, 0, 1f)
                currentTimeSignatureCount++
            }
        }
    }

    /**
     * delta in milliseconds
     * minimum tap BPM = 10 (60000 / 5999)
     * maximum tap BPM = 789 (60000 / 76)
     */
    fun setTapTempo(timeBetweenTaps: Long) {
        // For example, taps 500 ms apart set 120 bpm. Gaps outside this range are ignored and
        // leave the tempo unchanged.
        if (timeBetweenTaps in 76..5999) {
            setBpm((MS_PER_MINUTE / timeBetweenTaps).toInt())
        }
    }
}
