/*
 * Wraps ProfileRecordingCard for one recording and supplies a retry label whose text is read from
 * string resources.
 */
package com.belnonia.instrument.features.profile

@androidx.compose.runtime.Composable
fun recordingCard(recording: com.belnonia.instrument.features.community.models.PublishedRecording) {
    ProfileRecordingCard(recording = recording)
}

@androidx.compose.runtime.Composable
fun androidx.compose.foundation.layout.RowScope.retryLabel() {
    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(com.belnonia.instrument.R.string.try_again_button))
}
