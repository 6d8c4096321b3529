package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the pads table: a pad's sound and image, placed in kits through kit_pad. */
@Serializable
data class PadDto(
    val id: String,
    val name: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("sound_url") val soundUrl: String? = null,
)
