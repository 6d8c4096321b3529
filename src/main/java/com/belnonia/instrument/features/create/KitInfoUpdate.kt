/*
 * Holds a kit's name and description as a file-private serializable payload.
 */
package com.belnonia.instrument.features.create

import kotlinx.serialization.Serializable

@Serializable
private data class KitInfoUpdate(
    val name: String,
    val description: String,
)
