/*
 * Pairs a cached value with the epoch-millisecond time it was created.
 */
package com.belnonia.instrument.core.cache

data class CacheEntry<T>(
    val data: T,
    val timestamp: Long = System.currentTimeMillis()
)
