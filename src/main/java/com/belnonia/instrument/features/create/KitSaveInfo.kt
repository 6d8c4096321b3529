/*
 * Carries one kit id, serialized under the kit_id key.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class KitSaveInfo(@SerialName("kit_id") val kitId: String)
