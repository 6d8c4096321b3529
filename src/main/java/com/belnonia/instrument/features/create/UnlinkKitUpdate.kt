/*
 * Private serializable payload carrying a single nullable profile_id.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults to null; the Json encodeDefaults setting decides whether it is written.
 */
@Serializable
private data class UnlinkKitUpdate(
    @SerialName("profile_id") val profileId: String? = null
)
