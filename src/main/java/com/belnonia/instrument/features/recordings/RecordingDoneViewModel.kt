/*
 * Drives the screen shown after a recording: it loads one project by id, saves it again with a new
 * timestamp, and then renders its recording track to a WAV file in the background so the file can
 * be played at once. Every field the UI reads is Compose state that only this class writes.
 * Playback calls go to the audio engine and copy its state back. The share and publish flows both
 * reuse the cached exported file when it still exists and export it otherwise. Error and success
 * states are Portuguese or English messages, and publish messages fall back to Idle after three
 * seconds.
 */
package com.belnonia.instrument.features.recordings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.create.FileUploadManager
import com.belnonia.instrument.features.play.recordings.AudioFilePlaybackEngine
import com.belnonia.instrument.features.play.recordings.ExportState
import com.belnonia.instrument.features.play.recordings.PlaybackState
import com.belnonia.instrument.features.play.recordings.PublishState
import com.belnonia.instrument.features.play.recordings.RecordingProject
import com.belnonia.instrument.features.play.recordings.RecordingRepository
import com.belnonia.instrument.features.play.recordings.TrackType
import com.belnonia.instrument.features.play.recordings.WavExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * ViewModel for RecordingDoneScreen with audio playback support.
 *
 * Features:
 * - Loads and auto-saves recording projects
 * - Plays exported WAV files
 * - Handles share/export functionality
 * - Manages playback state and progress
 */
class RecordingDoneViewModel(
    private val projectId: String,
    private val repository: RecordingRepository,
    private val context: Context,
    private val config: InstrumentConfig? = null,
    private val authRepository: AuthRepository? = null,
) : ViewModel() {
    /**
     * TAG is the tag for every log line in this class.
     */
    companion object {
        private const val TAG = "RecordingDoneVM"
    }

    // State
    var uiState by mutableStateOf<RecordingDoneUiState>(RecordingDoneUiState.Loading)
        private set

    /**
     * Holds the edited name. updateProjectName changes it, and it reaches storage only when
     * saveProject copies it into the project held by uiState.
     */
    var projectName by mutableStateOf("")
        private set

    /**
     * True only while a saveProject coroutine runs. The finally block resets it even if the save
     * throws.
     */
    var isSaving by mutableStateOf(false)
        private set

    // Audio playback
    private val playbackEngine = AudioFilePlaybackEngine(context)
    /**
     * The same exporter serves the early export, the share fallback and publishing. Each of them
     * exports the whole project through exportProjectToWav.
     */
    private val wavExporter = WavExporter(context)

    /**
     * Copied from the engine after play and pause. The finish callback sets it to STOPPED, so it
     * changes only at those points.
     */
    var playbackState by mutableStateOf(PlaybackState.IDLE)
        private set

    /**
     * Uses the same unit as totalDuration. The engine's position callback and seekToProgress both
     * write it.
     */
    var currentPosition by mutableStateOf(0.0)
        private set

    /**
     * Stays 0.0 until the early export loads a file or the engine reports a position.
     * seekToProgress scales against it.
     */
    var totalDuration by mutableStateOf(0.0)
        private set

    /**
     * While this is Exporting, play() returns without playing, so playback waits for Success or
     * Error.
     */
    var exportState by mutableStateOf<ExportState>(ExportState.Idle)
        private set

    /**
     * Publishing carries a progress fraction from 0.1 to 0.95. Error and Success are shown for
     * three seconds and then set back to Idle.
     */
    var publishState by mutableStateOf<PublishState>(PublishState.Idle)
        private set

    // File upload manager for Supabase Storage
    private val fileUploadManager = config?.let { FileUploadManager(context, it) }

    // Loading state for the kit
    var isLoadingKit by mutableStateOf(false)
        private set

    // Track if we've already processed/exported
    private var exportedFile: File? = null
    private var currentProject: RecordingProject? = null
    /**
     * Keeps the most recent save coroutine so that publishRecording can join it. A newer save
     * replaces the reference, but the older job keeps running.
     */
    private var saveJob: Job? = null

    /**
     * The coroutine in loadProject loads audio into the engine only after its export step, so the
     * callbacks attached next are in place before the engine has a file.
     */
    init {
        loadProject()
        setupPlaybackCallbacks()
    }

    /**
     * The position callback writes both values on every update. The finish callback resets the
     * position to 0 and the state to STOPPED, so the next togglePlayPause calls play() again and
     * starts from the beginning.
     */
    private fun setupPlaybackCallbacks() {
        playbackEngine.onPositionUpdate = { current, total ->
            currentPosition = current
            totalDuration = total
        }

        playbackEngine.onPlaybackFinished = {
            playbackState = PlaybackState.STOPPED
            currentPosition = 0.0
        }
    }

    /**
     * Load the project from repository and auto-save it.
     * Also starts pre-processing/export for instant playback.
     */
    private fun loadProject() {
        // The flow is Loading, then a repository read, then Success or Error. The auto-save and
        // the export start only after uiState is already Success.
        viewModelScope.launch {
            try {
                uiState = RecordingDoneUiState.Loading

                val project = repository.loadProject(projectId)

                // If the auto-save below throws, the catch replaces this Success with Error and
                // the early export never starts.
                if (project != null) {
                    projectName = project.name
                    currentProject = project
                    uiState = RecordingDoneUiState.Success(project)
                    Log.d(TAG, "Loaded project: ${project.name}")

                    // Auto-save the project when loaded
                    val savedProject =
                        project.copy(
                            updatedAt = System.currentTimeMillis(),
                        )
                    // Only the timestamp changes on this save. The copy in uiState keeps the old
                    // updatedAt.
                    repository.saveProject(savedProject)
                    Log.d(TAG, "Auto-saved project: ${project.name}")

                    // Start pre-processing/export in background for instant playback
                    startEarlyExport(project)
                } else {
                    // The screen shows this message as is. It does not come from an exception.
                    uiState = RecordingDoneUiState.Error("Projeto não encontrado")
                }
            } catch (e: Exception) {
                // A failed load falls back to the exception message, or to a generic text when the
                // message is null.
                uiState =
                    RecordingDoneUiState.Error(
                        e.message ?: "Erro desconhecido",
                    )
                Log.e(TAG, "Error loading project", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "load_project",
                    "project_id" to projectId
                ))
            }
        }
    }

    /**
     * Pre-export the audio file in background for instant playback.
     * This processes the project and loads the WAV file.
     */
    private fun startEarlyExport(project: RecordingProject) {
        // Launched as a separate coroutine, so loadProject's coroutine finishes without waiting
        // for the export.
        viewModelScope.launch {
            try {
                val recordingTrack =
                    project.tracks.find {
                        it.type == TrackType.RECORDING
                    }
                // Only the first RECORDING track is checked. Without a session, exportState stays
                // Idle and the engine has no file, so play() passes the export check but stops at
                // the duration check.
                if (recordingTrack == null ||
                    recordingTrack.recordingSession == null
                ) {
                    Log.d(TAG, "No recording track to export")
                    return@launch
                }

                Log.d(TAG, "Starting early export for project: ${project.name}")
                // Setting Exporting before switching threads makes any play() call from this point
                // return early.
                exportState = ExportState.Exporting(0f)

                val wavFile =
                    withContext(Dispatchers.IO) {
                        // The progress callback runs on the IO thread. Each update is posted to
                        // Main.immediate so the Compose state is written on the main thread.
                        // publishRecording treats the same value as running from 0 to 1.
                        wavExporter.exportProjectToWav(project) { progress ->
                            viewModelScope.launch(Dispatchers.Main.immediate) {
                                exportState = ExportState.Exporting(progress)
                            }
                        }
                    }

                // A null result and a path that does not exist on disk are both treated as a
                // failed export.
                if (wavFile != null && wavFile.exists()) {
                    exportedFile = wavFile
                    exportState = ExportState.Success("Áudio processado")

                    // Load the exported file for instant playback
                    val loaded = playbackEngine.loadAudioFile(wavFile)
                    // If loading fails, exportState stays Success but the duration stays 0, so
                    // play() logs a warning and does nothing.
                    if (loaded) {
                        // Setting the duration here lets seekToProgress work before the first
                        // position callback arrives.
                        totalDuration = playbackEngine.duration
                        Log.d(TAG, "Early export completed and loaded: ${wavFile.absolutePath}")
                    } else {
                        Log.e(TAG, "Failed to load exported WAV file")
                    }
                } else {
                    exportState = ExportState.Error("Falha ao processar áudio")
                    Log.e(TAG, "Early export failed")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Early export error", e)
                exportState = ExportState.Error("Erro ao processar: ${e.message}")
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "early_export",
                    "project_id" to project.id,
                    "error_type" to e.javaClass.simpleName
                ))
            }
        }
    }

    /**
     * Save the current project with updated name.
     */
    private fun saveProject() {
        // The job is stored so callers can join it. shareProject does not join it, but
        // publishRecording does.
        saveJob = viewModelScope.launch {
            try {
                isSaving = true

                // Nothing is written while uiState is Loading or Error, but isSaving still toggles
                // on and off.
                val currentState = uiState
                if (currentState is RecordingDoneUiState.Success) {
                    // Update project name
                    val updatedProject =
                        currentState.project.copy(
                            name = projectName,
                            updatedAt = System.currentTimeMillis(), // Update timestamp
                        )

                    repository.saveProject(updatedProject)
                    Log.d(TAG, "Project saved: ${updatedProject.name}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error saving project", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "save_project",
                    "error_type" to e.javaClass.simpleName
                ))
            } finally {
                isSaving = false
            }
        }
    }

    /**
     * Play/resume the exported audio.
     */
    fun play() {
        // No step here suspends. The two guards make play() do nothing while the export runs or
        // when no file gave the engine a positive duration.
        viewModelScope.launch {
            // Check if export is still in progress
            if (exportState is ExportState.Exporting) {
                Log.d(TAG, "Waiting for export to complete before playing")
                return@launch
            }

            // Check if file is loaded
            if (playbackEngine.duration <= 0.0) {
                Log.w(TAG, "No audio file loaded for playback")
                return@launch
            }

            // The state is read back from the engine instead of being set to PLAYING, so the UI
            // shows whatever state the engine actually reached.
            playbackEngine.play()
            playbackState = playbackEngine.state
        }
    }

    /**
     * Pause playback.
     */
    fun pause() {
        // Pause has no guards and always mirrors the engine state afterward.
        playbackEngine.pause()
        playbackState = playbackEngine.state
    }

    /**
     * Toggle play/pause.
     */
    fun togglePlayPause() {
        // Any state other than PLAYING goes through play(), so its export and duration guards also
        // apply to toggling.
        when (playbackEngine.state) {
            PlaybackState.PLAYING -> pause()
            PlaybackState.PAUSED, PlaybackState.IDLE, PlaybackState.STOPPED -> play()
        }
    }

    /**
     * Seek to specific position during playback.
     */
    fun seekToProgress(progress: Float) {
        // The progress is a fraction of the total. For example, a totalDuration of 120.0 and a
        // progress of 0.25 seek to 30.0. The position is set at once instead of waiting for the
        // engine callback.
        val seekTime = totalDuration * progress
        playbackEngine.seekTo(seekTime)
        currentPosition = seekTime
    }

    /**
     * Export project to WAV and share the file.
     */
    fun shareProject() {
        // saveProject starts its own coroutine and is not awaited here, so sharing can begin
        // before the rename has been written.
        viewModelScope.launch {
            try {
                // First, save the project
                saveProject()

                // If we already have a pre-exported file, use it directly
                val existingFile = exportedFile
                // The cached file is used only if it is still on disk. Otherwise the project is
                // exported again, and only when uiState is Success.
                if (existingFile != null && existingFile.exists()) {
                    Log.d(TAG, "Using pre-exported file for sharing")
                    shareFile(existingFile)
                    return@launch
                }

                // Otherwise, export now (fallback)
                val currentState = uiState
                if (currentState is RecordingDoneUiState.Success) {
                    exportAndShare(currentState.project)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in share", e)
                exportState = ExportState.Error("Erro ao compartilhar: ${e.message}")
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "share_project",
                    "error_type" to e.javaClass.simpleName
                ))
            }
        }
    }

    /**
     * Export project to WAV and launch share intent.
     */
    private suspend fun exportAndShare(project: RecordingProject) {
        // Exporting is set before the track check, so a project with no session moves straight
        // from Exporting to Error.
        try {
            exportState = ExportState.Exporting(0f)

            // Check if project has audio
            val recordingTrack =
                project.tracks.find {
                    it.type == TrackType.RECORDING
                }
            // The safe call means a missing track and a track without a session both end here.
            if (recordingTrack?.recordingSession == null) {
                exportState = ExportState.Error("Nenhuma gravação para exportar")
                return
            }

            // Export to WAV
            val wavFile =
                withContext(Dispatchers.IO) {
                    wavExporter.exportProjectToWav(project) { progress ->
                        viewModelScope.launch(Dispatchers.Main.immediate) {
                            exportState = ExportState.Exporting(progress)
                        }
                    }
                }

            // Caching the file lets later share or publish calls skip the export.
            if (wavFile != null && wavFile.exists()) {
                exportedFile = wavFile
                exportState = ExportState.Success("Exportado com sucesso")

                // Launch share intent
                shareFile(wavFile)
            } else {
                exportState = ExportState.Error("Falha ao exportar arquivo")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Export error", e)
            exportState = ExportState.Error("Erro ao exportar: ${e.message}")
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "export_project",
                "project_id" to project.id,
                "error_type" to e.javaClass.simpleName
            ))
        }
    }

    /**
     * Share file using Android share sheet.
     */
    private fun shareFile(file: File) {
        // The authority must match a FileProvider declared for the app whose paths include the
        // export location. If they do not match, getUriForFile throws, and the catch turns that
        // into an export error.
        try {
            val uri: Uri =
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file,
                )

            val shareIntent =
                Intent(Intent.ACTION_SEND).apply {
                    type = "audio/wav"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant lets the app that receives the content URI open the file.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

            val chooser =
                Intent.createChooser(shareIntent, "Compartilhar gravação")
            // NEW_TASK is required because the stored context may not be an Activity, and starting
            // an activity from a context that is not an Activity needs this flag.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            Log.e(TAG, "Error sharing file", e)
            exportState = ExportState.Error("Erro ao compartilhar: ${e.message}")
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "share_file",
                "error_type" to e.javaClass.simpleName
            ))
        }
    }

    /**
     * Discard the project.
     */
    fun discardProject() {
        // Only repository.deleteProject is called. Nothing here clears exportedFile or stops
        // playback.
        viewModelScope.launch {
            try {
                // Delete the project
                repository.deleteProject(projectId)
                Log.d(TAG, "Project discarded: $projectId")
            } catch (e: Exception) {
                Log.e(TAG, "Error discarding project", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "discard_project",
                    "project_id" to projectId,
                    "error_type" to e.javaClass.simpleName
                ))
            }
        }
    }

    /**
     * Publish the current recording to Supabase Storage and database.
     * Exports WAV if needed, uploads file, creates database record, and displays success/error state.
     */
    fun publishRecording(title: String, description: String) {
        // The steps run in order: user check, save, reload, WAV lookup or export, upload,
        // metadata, publish. Each early exit shows an Error for three seconds and then resets to
        // Idle. Exceptions from any step reach the catch at the end.
        viewModelScope.launch {
            try {
                // 1. Get current user ID
                val userId = authRepository?.getCurrentUser()?.id
                // A missing authRepository and a missing current user are handled the same way, as
                // not authenticated.
                if (userId == null) {
                    publishState = PublishState.Error("User not authenticated")
                    kotlinx.coroutines.delay(3000)
                    publishState = PublishState.Idle
                    return@launch
                }

                // 2. Save project
                saveProject()
                // The save is joined here so that the reload below reads the project with the
                // edited name.
                saveJob?.join()
                publishState = PublishState.Publishing(0.1f)

                // 3. Load project from repository
                Log.d(TAG, "Publishing recording: $projectId")
                val project = repository.loadProject(projectId)
                if (project == null) {
                    publishState = PublishState.Error("Recording not found")
                    kotlinx.coroutines.delay(3000)
                    publishState = PublishState.Idle
                    return@launch
                }
                publishState = PublishState.Publishing(0.2f)

                // 4. Check for exported WAV file
                var wavFile = exportedFile?.takeIf { it.exists() }

                if (wavFile == null) {
                    wavFile = wavExporter.getExportFileForProject(project).takeIf { it.exists() }
                }

                // 5. Export if WAV doesn't exist
                if (wavFile == null) {
                    Log.d(TAG, "Exporting WAV file for publication...")
                    publishState = PublishState.Publishing(0.3f)
                    wavFile = withContext(Dispatchers.IO) {
                        wavExporter.exportProjectToWav(project) { progress ->
                            viewModelScope.launch(Dispatchers.Main.immediate) {
                                // Export progress is mapped onto 0.3 to 0.7. For example, a
                                // progress of 0.5 gives 0.3 + 0.2 = 0.5, and 1.0 gives 0.7, which
                                // matches the next milestone.
                                publishState = PublishState.Publishing(0.3f + (progress * 0.4f))
                            }
                        }
                    }

                    // Only null is checked for this export result. Unlike the other export paths,
                    // file existence is not checked here.
                    if (wavFile == null) {
                        publishState = PublishState.Error("Failed to export WAV")
                        kotlinx.coroutines.delay(3000)
                        publishState = PublishState.Idle
                        return@launch
                    }
                }
                publishState = PublishState.Publishing(0.7f)

                // 6. Upload WAV file to Supabase Storage
                val uploadManager = fileUploadManager
                // The upload manager is null when the ViewModel was built without a config. This
                // check comes after the export, so a WAV may already have been written before the
                // error is shown.
                if (uploadManager == null) {
                    publishState = PublishState.Error("Upload not configured")
                    kotlinx.coroutines.delay(3000)
                    publishState = PublishState.Idle
                    return@launch
                }

                Log.d(TAG, "Uploading WAV to Supabase Storage...")
                // The returned storage path is passed to both the metadata upload and the publish
                // call.
                val filePath = uploadManager.uploadRecordingWav(wavFile, projectId, userId)
                publishState = PublishState.Publishing(0.85f)

                // 7. Upload project metadata to Supabase
                Log.d(TAG, "Uploading recording data to Supabase...")
                repository.uploadRecordingToSupabase(project, userId, filePath)
                publishState = PublishState.Publishing(0.95f)

                // 8. Mark as published
                Log.d(TAG, "Publishing recording...")
                repository.publishRecording(
                    projectId,
                    userId,
                    title,
                    description,
                    filePath
                )

                // 9. Show success
                publishState = PublishState.Success("Recording published successfully!")
                kotlinx.coroutines.delay(3000)
                publishState = PublishState.Idle

            } catch (e: Exception) {
                Log.e(TAG, "Failed to publish recording: $projectId", e)
                // The localized message may be null, in which case the text ends in "null".
                publishState = PublishState.Error("Publish error: ${e.localizedMessage}")
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "publish_recording",
                    "project_id" to projectId,
                    "error_type" to e.javaClass.simpleName
                ))
                kotlinx.coroutines.delay(3000)
                publishState = PublishState.Idle
            }
        }
    }

    /**
     * Update the project name (will be saved on next save).
     */
    fun updateProjectName(newName: String) {
        // Only the state changes here. The name is stored only when a share or publish triggers
        // saveProject.
        projectName = newName
    }

    /**
     * The framework cancels viewModelScope when the ViewModel is cleared. The engine is released
     * here so that it stops holding the loaded audio.
     */
    override fun onCleared() {
        super.onCleared()
        playbackEngine.cleanup()
    }
}
