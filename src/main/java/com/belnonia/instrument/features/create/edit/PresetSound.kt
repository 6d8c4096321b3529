package com.belnonia.instrument.features.create.edit

/** A pad sound offered by the picker's presets, with the pad's image when it has one. */
data class PresetSound(
    val id: String,
    val soundUrl: String,
    val name: String,
    val imageUrl: String?
)
