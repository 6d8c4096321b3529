/*
 * Shared singleton state for recordings: set overwrites any previous selection, and get yields
 * null before the first set or after clear.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.PublishedRecording

// Holds the currently selected published recording
object SelectedPublishedRecordingManager {
    private var selectedRecording: PublishedRecording? = null

    fun getSelectedRecording(): PublishedRecording? = selectedRecording

    fun setSelectedRecording(recording: PublishedRecording) {
        selectedRecording = recording
    }

    fun clearSelectedRecording() {
        selectedRecording = null
    }
}
