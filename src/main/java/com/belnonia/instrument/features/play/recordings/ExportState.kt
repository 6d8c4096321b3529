/*
 * Models an export's progress as idle, running with a progress value, or finished with a success
 * or error message.
 */
package com.belnonia.instrument.features.play.recordings

sealed class ExportState {
    object Idle : ExportState()
    data class Exporting(val progress: Float) : ExportState()
    data class Success(val message: String) : ExportState()
    data class Error(val message: String) : ExportState()
}
