package com.belnonia.instrument.core.cache

import java.util.concurrent.ConcurrentHashMap

class SessionCacheManager<T>(
    private val name: String, // For debugging purposes
    private val expirationTimeMs: Long = DEFAULT_EXPIRATION_TIME
) {

    companion object {
        const val DEFAULT_EXPIRATION_TIME = 5 * 60 * 1000L // 5 minutes
        const val SHORT_EXPIRATION_TIME = 2 * 60 * 1000L // 2 minutes
        const val LONG_EXPIRATION_TIME = 10 * 60 * 1000L // 10 minutes
    }

    private val cache = ConcurrentHashMap<String, CachedData<T>>()
    /**
     * Every call uses this single key, so the map never holds more than one entry.
     */
    private val CACHE_KEY = "data"

    /**
     * Get cached data if it exists and hasn't expired
     */
    fun get(): T? {
        val cached = cache[CACHE_KEY] ?: return null

        // The strict less-than here matches hasValidCache and the remaining <= 0 test in
        // getDebugInfo.
        if (System.currentTimeMillis() - cached.timestamp < expirationTimeMs) {
            return cached.data
        } else {
            // Cache expired, remove it
            cache.remove(CACHE_KEY, cached)
            return null
        }
    }

    /**
     * Store data in cache with current timestamp
     */
    fun set(data: T) {
        cache[CACHE_KEY] = CachedData(data, System.currentTimeMillis())
    }

    /**
     * Clear cached data
     */
    fun clear() {
        cache.clear()
    }

    /**
     * Check if cached data exists and is still valid
     */
    fun hasValidCache(): Boolean {
        // Unlike get, this leaves an expired entry in place.
        val cached = cache[CACHE_KEY] ?: return false
        return System.currentTimeMillis() - cached.timestamp < expirationTimeMs
    }

    /**
     * Get debug string
     */
    fun getDebugInfo(): String {
        val cached = cache[CACHE_KEY] ?: return "Cache '$name': empty"
        val age = System.currentTimeMillis() - cached.timestamp
        val remaining = expirationTimeMs - age
        return buildString {
            append("Cache '$name': ")
            if (remaining <= 0L) {
                // With a 300,000 ms lifetime and an age of 420,000, this prints 420000. That is
                // the time since set, not the time since expiry.
                append("EXPIRED (${age}ms ago)")
            } else {
                append("VALID (expires in ${remaining}ms)")
            }
        }
    }
}
