package com.belnonia.instrument.features.play

/**
 * Local model for kit pad display.
 */
data class KitPadDisplay(
    val id: String,
    val name: String,
    val xPercent: Float,
    val yPercent: Float,
    val widthPercent: Float,
    val rotation: Float,
    val imageUrl: String?,
    val soundUrl: String?
)
