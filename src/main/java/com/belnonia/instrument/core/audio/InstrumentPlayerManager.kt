package com.belnonia.instrument.core.audio

import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Singleton manager that ensures only ONE InstrumentPlayer native audio engine
 * exists at a time across the entire app.
 *
 * All access to the audio engine should go through this manager.
 */
object InstrumentPlayerManager {

    private const val TAG = "InstrumentPlayerMgr"

    // Only one player instance exists globally
    private var player: InstrumentPlayer? = null

    private val isNativeLibraryLoaded = AtomicBoolean(false)
    /**
     * Written only while the mutex is held, through teardownInternal and setupAndLoadKit.
     */
    private var isAudioActive = false

    /**
     * The current kit ID that is loaded and active
     */
    var currentKitId: String? = null
        private set

    // Mutex to serialize all audio operations
    private val mutex = Mutex()

    /**
     * Check if audio is currently active
     */
    val isActive: Boolean
        get() = isAudioActive

    /**
     * Load the native Oboe library. Safe to call multiple times.
     */
    fun loadNativeLibrary() {
        // The flag is set before the load runs and cleared again if the load fails, so a later
        // call retries the load; once it succeeds every later call returns at once.
        if (isNativeLibraryLoaded.getAndSet(true)) {
            return
        }
        try {
            System.loadLibrary("instrument")
            Log.d(TAG, "Native library loaded successfully")
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to load native library", e)
            isNativeLibraryLoaded.set(false)
            CrashlyticsHelper.recordAudioException(e, "load_native_library")
            // The error is wrapped and rethrown so that setupAndLoadKit's catch reports it and
            // returns false.
            throw RuntimeException("Failed to load native Oboe library", e)
        }
    }

    /**
     * Ensure a player instance exists (internal)
     */
    private fun ensurePlayerExists() {
        if (player == null) {
            player = InstrumentPlayer()
        }
    }

    /**
     * Tear down the current audio stream and unload assets (internal)
     */
    private fun teardownInternal() {
        if (!isAudioActive) return

        try {
            releaseStreamAndSamples()
            // The state is cleared only after both native calls return. If either throws, the flag
            // and kit ID keep their values and the exception reaches the caller.
            isAudioActive = false
            currentKitId = null
        } catch (e: Exception) {
            Log.e(TAG, "Error in teardown", e)
            CrashlyticsHelper.recordAudioException(e, "teardown_internal", currentKitId)
            throw e
        }
    }

    /**
     * Closes the audio stream and drops the loaded samples; isAudioActive and currentKitId are left
     * to the caller.
     */
    private fun releaseStreamAndSamples() {
        player?.teardownAudioStream()
        player?.unloadWavAssets()
    }

    /**
     * Fully clean up - tears down audio and destroys the player instance.
     */
    suspend fun cleanup() {
        mutex.withLock {
            Log.d(TAG, "Cleaning up audio manager")
            try {
                teardownInternal()
                // The player is dropped only when teardown did not throw. The next setup creates a
                // fresh one through ensurePlayerExists.
                player = null
            } catch (e: Exception) {
                Log.e(TAG, "Error during cleanup", e)
                CrashlyticsHelper.recordAudioException(e, "cleanup", currentKitId)
                // Don't rethrow - cleanup failures shouldn't crash the app
            }
        }
    }

    /**
     * Pause/stop audio without fully cleaning up.
     */
    suspend fun pause() {
        // Fast path: if audio isn't active, skip entirely
        if (!isAudioActive) {
            Log.d(TAG, "pause() called but audio is not active - skipping")
            return
        }

        mutex.withLock {
            // Check again after acquiring lock
            if (!isAudioActive) {
                // Another coroutine may have torn audio down while this one waited for the lock,
                // so the earlier unlocked check is not enough.
                Log.d(TAG, "pause() - audio became inactive while waiting for mutex - skipping")
                return@withLock
            }

            Log.d(TAG, "Pausing audio for kit: $currentKitId")
            try {
                teardownInternal()
            } catch (e: Exception) {
                Log.e(TAG, "Error pausing audio", e)
                CrashlyticsHelper.recordAudioException(e, "pause", currentKitId)
                // Don't rethrow - pause failures shouldn't crash the app
            }
        }
    }

    /**
     * Setup and load a kit. Will only load if not already loaded.
     * If a different kit is loaded, it will be torn down first.
     *
     * @return true if setup was successful
     */
    suspend fun setupAndLoadKit(kitId: String, sounds: Sequence<String>, kitPath: String): Boolean {
        Log.d(TAG, "=== setupAndLoadKit CALLED for kit: $kitId (waiting for mutex...) ===")

        mutex.withLock {
            Log.d(TAG, "=== setupAndLoadKit GOT MUTEX for kit: $kitId ===")

            // If already loaded with the same kit, just return success
            if (isAudioActive && currentKitId == kitId) {
                Log.d(TAG, "Kit $kitId is already loaded and active, skipping reload")
                // withLock is inline, so this returns from setupAndLoadKit and the lock is
                // released on the way out.
                return true
            }

            var streamOpened = false
            try {
                Log.d(TAG, "Kit path: $kitPath")

                // Ensure native library is loaded
                loadNativeLibrary()
                Log.d(TAG, "Native library loaded")

                // Tear down any existing audio
                if (isAudioActive) {
                    Log.d(TAG, "Cleaning up previous audio state for kit: $currentKitId")
                    // This also clears currentKitId, so the new kit ID is recorded only once the
                    // load below succeeds.
                    teardownInternal()
                    Log.d(TAG, "Teardown completed, waiting 100ms for callbacks...")

                    // Give pending native callbacks time to finish
                    delay(100)
                } else {
                    Log.d(TAG, "No previous audio state to clean")
                }

                Log.d(TAG, "Wait completed")

                Log.d(TAG, "Ensuring player exists...")
                ensurePlayerExists()
                Log.d(TAG, "Player ready")

                // Setup new audio
                Log.d(TAG, "Calling setupAudioStream()...")
                // ensurePlayerExists just ran under the same lock, so the player is non-null here.
                player!!.setupAudioStream()
                streamOpened = true
                Log.d(TAG, "setupAudioStream() completed")

                Log.d(TAG, "Calling startAudioStream()...")
                player!!.startAudioStream()
                Log.d(TAG, "startAudioStream() completed")

                Log.d(TAG, "Loading WAV assets from: $kitPath")
                val loadResult = player!!.loadWavAssets(sounds, kitPath)
                Log.d(TAG, "loadWavAssets() returned: $loadResult")

                if (loadResult) {
                    // The flag is set only after the stream is started and the assets are loaded,
                    // so trigger and stopPad see it only for a fully ready kit.
                    isAudioActive = true
                    currentKitId = kitId
                    Log.d(TAG, "=== Audio setup successful for kit: $kitId ===")
                    return true
                } else {
                    Log.e(TAG, "Failed to load WAV assets for kit: $kitId")
                    streamOpened = false
                    releaseStreamAndSamples()
                    return false
                }

            } catch (e: Exception) {
                Log.e(TAG, "=== ERROR setting up audio for kit: $kitId ===", e)
                CrashlyticsHelper.recordAudioException(e, "setup_and_load_kit", kitId)
                try {
                    if (streamOpened) {
                        releaseStreamAndSamples()
                    } else {
                        teardownInternal()
                    }
                } catch (cleanupError: Exception) {
                    Log.e(TAG, "Error during cleanup after setup failure", cleanupError)
                    CrashlyticsHelper.recordAudioException(cleanupError, "teardown_after_setup_failure", kitId)
                    // Don't rethrow - we're already in failure handling
                }
                // Every exception ends as false. Callers never get a throw from this method.
                return false
            }
        }
    }

    /**
     * Trigger a pad sound. Only works if audio is active.
     */
    fun trigger(index: Int) {
        // trigger and stopPad skip the mutex so they never wait behind a setup's delay. They gate
        // on the flag alone.
        if (!isAudioActive) {
            Log.w(TAG, "Attempted to trigger pad $index but audio is not active")
            return
        }
        try {
            player?.trigger(index)
        } catch (e: Exception) {
            Log.e(TAG, "Error triggering pad $index", e)
            CrashlyticsHelper.recordAudioException(e, "trigger", currentKitId, index)
        }
    }

    /**
     * Stop a pad sound. Only works if audio is active.
     */
    fun stopPad(index: Int) {
        if (isAudioActive) {
            try {
                player?.stopPad(index)
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping pad $index", e)
                CrashlyticsHelper.recordAudioException(e, "stop_pad", currentKitId, index)
            }
        }
    }
}
