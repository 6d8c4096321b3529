/*
 * Maps one pad placement within a kit to and from snake_case JSON keys; absent width, rotation and
 * sort_order keys fall back to 100.0, 0.0 and 0.
 */
package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width and rotation are nullable, so an explicit JSON null stays null and is not replaced by the
 * default.
 */
@Serializable
data class KitPadDto(
    val id: String,
    @SerialName("kit_id") val kitId: String,
    @SerialName("pad_id") val padId: String,
    @SerialName("pos_x") val posX: Double,
    @SerialName("pos_y") val posY: Double,
    val width: Double? = 100.0,
    val rotation: Double? = 0.0,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null
)
