package com.belnonia.instrument.core.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Insert payload for a like by a profile on a recording. */
@Serializable
data class RecordingLikeDto(
    @SerialName("recording_id") val recordingId: String,
    @SerialName("profile_id") val profileId: String,
)
