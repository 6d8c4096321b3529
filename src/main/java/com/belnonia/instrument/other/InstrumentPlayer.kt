/*
 * Declares JNI-backed native methods for a pad audio stream: default rate and buffer values, setup
 * by pad count, WAV asset loading with volume, start, restart, teardown, and per-pad trigger and
 * stop.
 */
package com.belnonia.instrument.other

class InstrumentPlayer {
    external fun setDefaultStreamValues(nativeSampleRate: Int, nativeSampleBufSize: Int)

    external fun setupAudioStreamNative(padCount: Int)

    external fun trigger(padIndex: Int)

    external fun teardownAudioStreamNative()

    external fun restartStream()

    external fun unloadWavAssetsNative()

    external fun loadWavAssetNative(assetName: ByteArray, volume: Float, count: Int): Boolean

    external fun startAudioStreamNative()

    external fun stopPad(padIndex: Int)
}
