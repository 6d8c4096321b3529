package com.belnonia.instrument.features.create

import com.belnonia.instrument.features.play.Kit

/**
 * Each call throws when the backend fails.
 */
interface UserKitsRepository {

    suspend fun getUserKits(userId: String): List<Kit>
    suspend fun createKit(userId: String, name: String, description: String): String
    suspend fun publishKit(kitId: String, userId: String, name: String, description: String)
    suspend fun updateKitInfo(kitId: String, userId: String, name: String, description: String)
    suspend fun duplicateKit(sourceKitId: String, userId: String): String
    suspend fun deleteKit(kitId: String, userId: String)
    suspend fun removeFromLibrary(kitId: String, userId: String)
    /**
     * True when the kit may be deleted; false when others saved it, and also when the check itself failed.
     */
    suspend fun canDeleteKit(kitId: String, userId: String): Boolean
    /** Drops the user's cached kit list, so the next load reads the backend. */
    fun invalidateCache(userId: String)
}
