/*
 * Kotlin front end to a native audio engine: each external function is implemented in native code,
 * and the public wrappers pass in fixed channel settings. The output stream is set up with two
 * channels, while every sample is loaded as one-channel audio panned to the centre. Samples are
 * loaded by reading whole WAV files from disk into byte arrays and handing them over. After that,
 * pads are driven by index through trigger, stopPad and the gain and pan accessors.
 */
package com.belnonia.percussao.other

import android.util.Log
import java.io.File
import java.io.IOException

class InstrumentPlayer {
    private external fun setupAudioStreamNative(numChannels: Int)
    private external fun teardownAudioStreamNative()
    private external fun startAudioStreamNative()
    private external fun unloadWavAssetsNative()

    private external fun loadWavAssetNative(
        sampledData: ByteArray,
        panning: Float,
        numChannels: Int
    ): Boolean

    external fun trigger(triggerIndex: Int)

    external fun stopPad(triggerIndex: Int)

    external fun getGain(triggerIndex: Int): Float

    external fun setGain(triggerIndex: Int, gain: Float)

    external fun getPan(triggerIndex: Int): Float
    external fun setPan(triggerIndex: Int, pan: Float)

    external fun clearOutputReset()
    external fun getOutputReset(): Boolean
    external fun restartStream()
    external fun setDefaultStreamValues(
        defaultSampleRate: Int,
        defaultFramesPerBurst: Int
    )

    fun setupAudioStream() {
        setupAudioStreamNative(NUM_PLAY_CHANNELS)
    }

    fun startAudioStream() {
        startAudioStreamNative()
    }

    fun teardownAudioStream() {
        teardownAudioStreamNative()
    }

    /**
     * Every sound is attempted even after a failure, because the load call comes first in the
     * condition. With sounds a, b, c, where b is missing, a and c still load and the method
     * returns false. An empty sequence returns true.
     */
    fun loadWavAssets(sounds: Sequence<String>, internalAbsoluteKitPath: String): Boolean {
        var result = true
        // Load native sample assets
        for (sound in sounds) {
            if (!loadWavAssetInternal("$internalAbsoluteKitPath/$sound.wav") || !result) {
                result = false
            }
        }
        return result
    }

    fun unloadWavAssets() {
        // Unload native sample assets
        unloadWavAssetsNative()
    }

    /**
     * Only an IOException is caught: it is logged and reported as false. A native rejection also
     * yields false.
     */
    private fun loadWavAssetInternal(assetName: String): Boolean {
        try {
            val audioAssetBytes = File(assetName).readBytes()
            return loadWavAssetNative(
                audioAssetBytes,
                PAN_CENTER,
                NUM_SAMPLE_CHANNELS
            )
        } catch (e: IOException) {
            Log.i(Globals.TAG, "IOException$e")
        }
        return false
    }

    companion object {
        val PAN_CENTER = 0.0f
        val NUM_PLAY_CHANNELS = 2
        val NUM_SAMPLE_CHANNELS = 1
    }
}
