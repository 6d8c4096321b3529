/*
 * Pairs a pad with its x/y position and sort order, mapping snake_case JSON keys to Kotlin
 * properties through kotlinx.serialization.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PadWithPositionDto(
    val pad: PadDto,
    @SerialName("pos_x") val posX: Double,
    @SerialName("pos_y") val posY: Double,
    @SerialName("sort_order") val sortOrder: Int,
)
