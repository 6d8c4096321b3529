/*
 * Describes one pad's placement inside a kit for insertion, linking kit and pad by id.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Multi-word properties serialize under snake_case names; width and rotation keep their own.
 */
@Serializable
data class KitPadInsertDto(
    val id: String,
    @SerialName("kit_id")
    val kitId: String,
    @SerialName("pad_id")
    val padId: String,
    @SerialName("pos_x")
    val posX: Double,
    @SerialName("pos_y")
    val posY: Double,
    val width: Double,
    val rotation: Double,
    @SerialName("sort_order")
    val sortOrder: Int,
)
