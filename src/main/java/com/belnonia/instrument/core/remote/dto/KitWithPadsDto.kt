/*
 * Pairs one kit with its positioned pads as one serializable payload.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class KitWithPadsDto(
    val kit: KitDto,
    val pads: List<PadWithPositionDto>,
)
