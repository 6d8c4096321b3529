package com.belnonia.instrument.features.play.recordings

/**
 * Recording states
 */
enum class RecordingState {
    /**
     * Declaration order fixes each value's ordinal, so reordering changes ordinals.
     */
    IDLE,        // Not recording
    RECORDING,   // Currently recording
    PAUSED,      // Recording paused
}
