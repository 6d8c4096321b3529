/*
 * Immutable pad value with optional image and sound URLs, placed and sized in percentages,
 * rotation defaulting to zero.
 */
package com.belnonia.instrument.features.create

data class EditablePad(
    val id: String,
    val name: String,
    val imageUrl: String? = null,
    val soundUrl: String? = null,
    // Coordenadas em porcentagem
    val xPercent: Float,
    val yPercent: Float,
    val widthPercent: Float,
    val rotation: Float = 0f
)
