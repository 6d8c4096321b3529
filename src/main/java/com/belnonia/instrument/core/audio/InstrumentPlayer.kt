/*
 * Kotlin wrapper over a native audio engine reached through JNI external functions. Named sounds
 * are read as WAV files from a kit directory and each is handed to native code as a mono sample
 * panned to center. A two-channel output stream is set up, started and torn down through private
 * native calls. Playback, gain, pan and output-reset state are addressed by integer index straight
 * through to native code.
 */
package com.belnonia.instrument.core.audio

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import java.io.File
import java.io.IOException

class InstrumentPlayer {

    private external fun loadWavAssetNative(
        wavBytes: ByteArray,
        pan: Float,
        channels: Int
    ): Boolean

    fun loadWavAssets(
        sounds: Sequence<String>,
        internalAbsoluteKitPath: String
    ): Boolean {
        var success = true
        // The load call comes before "&& success" so every sound is still attempted after a
        // failure; for three sounds where the second fails, the result is false but the third
        // still loads.
        sounds.forEach { sound ->
            success = loadWavAssetInternal("$internalAbsoluteKitPath/$sound.wav") && success
        }

        return success
    }

    private fun loadWavAssetInternal(
        assetName: String,
    ): Boolean {
        val loaded = try {
            // Reads the whole file into memory; only IOException is caught below, so any other
            // exception reaches the caller.
            val assetBytes = File(assetName).readBytes()
            loadWavAssetNative(
                assetBytes,
                PAN_CENTER,
                NUM_SAMPLE_CHANNELS
            )
        } catch (e: IOException) {
            Log.i("InstrumentPlayer", "IOException$e")
            // Records the failing path and exception class, then counts this asset as not loaded.
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "load_wav_asset",
                "asset_name" to assetName,
                "error_type" to e::class.java.simpleName
            ))
            false
        }
        Log.d(
            "InstrumentPlayer",
            "loadWavAssetInternal('$assetName') returned $loaded"
        )
        return loaded
    }

    private external fun setupAudioStreamNative(numChannels: Int)
    fun setupAudioStream() {
        setupAudioStreamNative(NUM_PLAY_CHANNELS)
    }

    private external fun teardownAudioStreamNative()
    fun teardownAudioStream() {
        teardownAudioStreamNative()
    }

    private external fun startAudioStreamNative()
    fun startAudioStream() {
        startAudioStreamNative()
    }

    external fun trigger(index: Int)
    external fun stopPad(index: Int)

    external fun setGain(index: Int, gain: Float)
    external fun getGain(index: Int): Float

    external fun setPan(index: Int, pan: Float)
    external fun getPan(index: Int): Float

    external fun getOutputReset(): Boolean
    external fun clearOutputReset()

    external fun setDefaultStreamValues(
        sampleRate: Int,
        framesPerBurst: Int
    )

    external fun restartStream()

    private external fun unloadWavAssetsNative()
    fun unloadWavAssets() {
        unloadWavAssetsNative()
    }

    companion object {
        /**
         * Each loaded sample is declared mono, while the output stream is created with two
         * channels.
         */
        val NUM_SAMPLE_CHANNELS = 1
        val NUM_PLAY_CHANNELS = 2
        val PAN_CENTER = 0f
    }
}
