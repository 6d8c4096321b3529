package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the loops table. */
@Serializable
data class LoopDto(
    val id: String,
    val name: String,
    @SerialName("download_url") val downloadUrl: String,
    @SerialName("cover_url") val coverUrl: String? = null,
)
