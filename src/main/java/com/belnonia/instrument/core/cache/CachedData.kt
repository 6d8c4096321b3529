/*
 * Internal value-and-timestamp pair; unlike CacheEntry, the caller must supply the timestamp.
 */
package com.belnonia.instrument.core.cache

internal data class CachedData<T>(
    val data: T,
    val timestamp: Long
)
