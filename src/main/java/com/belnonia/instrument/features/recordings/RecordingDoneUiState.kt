/*
 * Models the recording-done screen as exactly one of three states: loading, a loaded
 * RecordingProject, or an error message.
 */
package com.belnonia.instrument.features.recordings

import com.belnonia.instrument.features.play.recordings.RecordingProject

sealed class RecordingDoneUiState {
    object Loading : RecordingDoneUiState()
    data class Success(val project: RecordingProject) : RecordingDoneUiState()
    data class Error(val message: String) : RecordingDoneUiState()
}
