/*
 * Immutable snapshot of a kit being edited, with optional cover and background URLs and its pads.
 */
package com.belnonia.instrument.features.create

data class EditableKit(
    val id: String,
    val name: String,
    val description: String,
    val coverUrl: String? = null,
    val backgroundUrl: String? = null,
    val pads: List<EditablePad> = emptyList()
)
