/*
 * Reports a kit check as valid, not registered, or invalid with lists of missing pad IDs, images
 * and sounds.
 */
package com.belnonia.instrument.features.play.kits

sealed class KitIntegrityResult {
    data object Valid : KitIntegrityResult()
    data object NotRegistered : KitIntegrityResult()
    data class Invalid(
        val missingPadIds: List<String>,
        val missingImages: List<String>,
        val missingSounds: List<String>
    ) : KitIntegrityResult()
}
