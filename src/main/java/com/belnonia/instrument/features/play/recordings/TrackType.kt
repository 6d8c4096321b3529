/*
 * Serializable track kinds; each kind selects how TimelineTrack derives its duration.
 */
package com.belnonia.instrument.features.play.recordings

import kotlinx.serialization.Serializable

@Serializable
enum class TrackType {
    RECORDING,
    MUSIC,
    LOOP
}
