package com.belnonia.instrument.features.create

/**
 * Each call reports failure as a DomainError on the left of Either.
 */
interface UserKitsRepository {

    suspend fun getUserKits(userId: String): Either<DomainError, List<UserKitSummary>>
    suspend fun createKit(userId: String, name: String, description: String?): Either<DomainError, UserKitSummary>
    suspend fun publishKit(kitId: String, userId: String, name: String, description: String?): Either<DomainError, UserKitSummary>
    suspend fun updateKitInfo(kitId: String, userId: String, name: String?, description: String?): Either<DomainError, UserKitSummary>
    suspend fun duplicateKit(sourceKitId: String, userId: String): Either<DomainError, UserKitSummary>
    suspend fun deleteKit(kitId: String, userId: String): Either<DomainError, Unit>
    suspend fun removeFromLibrary(kitId: String, userId: String): Either<DomainError, Unit>
    /**
     * True or false answers the permission question; a DomainError means the check itself failed.
     */
    suspend fun canDeleteKit(kitId: String, userId: String): Either<DomainError, Boolean>
}
