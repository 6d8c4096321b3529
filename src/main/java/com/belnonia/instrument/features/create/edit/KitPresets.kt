/*
 * Holds one kit's id and name with its preset images and sounds, each empty by default.
 */
package com.belnonia.instrument.features.create.edit

data class KitPresets(
    val kitId: String,
    val kitName: String,
    val images: List<PresetImage> = emptyList(),
    val sounds: List<PresetSound> = emptyList()
)
