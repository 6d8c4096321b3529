/*
 * Keeps one in-memory value that expires a fixed time after it is stored; every public call runs
 * under one mutex, so checks and updates don't interleave.
 */
package com.belnonia.instrument.core.cache

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CacheManager<T>(
    private val expirationTimeMs: Long = DEFAULT_EXPIRATION_TIME
) {
    private var cache: CacheEntry<T>? = null
    private val mutex = Mutex()

    companion object {
        const val DEFAULT_EXPIRATION_TIME = 60 * 60 * 1000L // 1 hour
        const val SHORT_EXPIRATION_TIME = 15 * 60 * 1000L // 15 minutes
        const val LONG_EXPIRATION_TIME = 24 * 60 * 60 * 1000L // 24 hours
    }

    suspend fun get(): T? = mutex.withLock {
        val currentCache = cache

        // An expired entry is cleared here, so get returns null until the next set.
        return if (hasValidCacheInternal()) {
            currentCache?.data
        } else {
            // Clear expired cache
            cache = null
            null
        }
    }

    suspend fun set(data: T) = mutex.withLock {
        // The timestamp defaults to the current time, so each set restarts the expiry window.
        val currentCache = CacheEntry(data = data)
        cache = currentCache
    }

    suspend fun hasValidCache(): Boolean = mutex.withLock {
        return hasValidCacheInternal()
    }

    suspend fun clear() = mutex.withLock {
        cache = null
    }

    suspend fun getTimeUntilExpiration(): Long = mutex.withLock {
        val currentCache = cache
        return if (currentCache != null) {
            val age = System.currentTimeMillis() - currentCache.timestamp
            val remaining = expirationTimeMs - age
            // Clamped at zero: a 1-hour window with 70 minutes of age gives -10 minutes, reported
            // as 0.
            maxOf(0L, remaining)
        } else {
            0L
        }
    }

    /**
     * Called only with mutex held; kotlinx Mutex is not reentrant, so this must not lock.
     */
    private fun hasValidCacheInternal(): Boolean {
        val currentCache = cache
        return currentCache != null &&
                System.currentTimeMillis() - currentCache.timestamp < expirationTimeMs
    }
}
