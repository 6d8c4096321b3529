package com.belnonia.instrument.features.create.edit

/** A pad image offered by the picker's presets: one pad of a kit of this instrument. */
data class PresetImage(
    val id: String,
    val imageUrl: String,
    val name: String
)
