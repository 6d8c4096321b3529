/*
 * Models the recordings list screen as exactly one of three states: loading, a loaded list of
 * recording metadata, or an error message.
 */
package com.belnonia.instrument.features.play.recordings

/**
 * UI state for recordings list screen
 */
sealed class RecordingsListUiState {
    object Loading : RecordingsListUiState()

    data class Success(
        val recordings: List<RecordingProjectMetadata>,
    ) : RecordingsListUiState()

    data class Error(
        val message: String,
    ) : RecordingsListUiState()
}
