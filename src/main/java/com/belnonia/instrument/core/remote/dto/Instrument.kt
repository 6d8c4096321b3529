package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The instrument column of kits and recordings, stored in lower case.
 */
@Serializable
enum class Instrument {
    @SerialName("piano") PIANO,
    @SerialName("drum") DRUM,
    @SerialName("bass") BASS,
    @SerialName("percussion") PERCUSSION,
}
