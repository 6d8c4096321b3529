/*
 * Holds the recordings screen's state in Compose snapshot values and runs repository, export,
 * playback and upload work in viewModelScope coroutines. The project list is fetched at init and
 * again after a delete or publish, then cached in allRecordings, so search filters and sorts that
 * cache without touching the repository. Share, play and publish each load the project and reuse
 * its export file if one exists, or export one first. They then hand the file to sharing, the
 * playback engine or the upload steps, reporting through their own state, which falls back to Idle
 * after a delay. The playing id is cleared when playback finishes or is stopped, and the engine is
 * released in onCleared.
 */
package com.belnonia.instrument.features.play.recordings

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.create.FileUploadManager
import com.belnonia.instrument.features.play.kits.KitAudioManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel that manages the state of the recordings list.
 */
class RecordingsListViewModel(
    private val context: Context,
    private val config: InstrumentConfig,
    private val recordingRepository: RecordingRepository,
    private val authRepository: AuthRepository? = null
) : ViewModel() {
    /**
     * Starts as Loading because init launches loadRecordings at once; only loadRecordings and
     * applySearch write it.
     */
    private var _uiState: RecordingsListUiState by mutableStateOf(RecordingsListUiState.Loading)
    val uiState: RecordingsListUiState get() = _uiState

    /**
     * Goes from Idle to Exporting(progress) to Success or Error; Success returns to Idle after two
     * seconds, while Error stays until the next share.
     */
    private var _exportState: ExportState by mutableStateOf(ExportState.Idle)
    val exportState: ExportState get() = _exportState

    /**
     * Publishing moves through fixed fractions (0.1, 0.2, 0.3 to 0.7 during export, 0.85, 0.95);
     * both Success and Error fall back to Idle after three seconds.
     */
    var publishState: PublishState by mutableStateOf(PublishState.Idle)
        private set

    /**
     * Written only by playRecording; LoadingKit is set only while a missing WAV is being exported,
     * and errors clear after two seconds.
     */
    private var _playbackLoadingState: PlaybackLoadingState by mutableStateOf(PlaybackLoadingState.Idle)
    val playbackLoadingState: PlaybackLoadingState get() = _playbackLoadingState

    /**
     * Set only after play() has been called, and cleared by stopPlayback or the engine's finished
     * callback.
     */
    private var _currentPlayingRecordingId: String? by mutableStateOf(null)
    val currentPlayingRecordingId: String? get() = _currentPlayingRecordingId

    /**
     * The query is exposed as a StateFlow for the UI, but filtering is run directly from
     * onSearchQueryChange rather than by collecting this flow.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    /**
     * Unfiltered result of the last successful listProjects call; a failed reload leaves the
     * previous list here.
     */
    private var allRecordings: List<RecordingProjectMetadata> = emptyList()

    private val wavExporter = WavExporter(context)
    private val kitAudioManager = KitAudioManager(context)
    private val fileUploadManager = FileUploadManager(context, config)
    /**
     * Public, unlike the other helpers, so callers can use the engine directly.
     */
    val playbackEngine = AudioFilePlaybackEngine(context)

    init {
        loadRecordings()
        // Clears the playing id when a file ends without stopPlayback being called.
        playbackEngine.onPlaybackFinished = {
            _currentPlayingRecordingId = null
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
        applySearch()
    }

    /**
     * Keeps names containing the query as a case-insensitive substring, so "dr" matches "Drums 1";
     * a blank or spaces-only query keeps every recording.
     */
    private fun applySearch() {
        val query = _searchQuery.value
        val filtered = if (query.isBlank()) {
            allRecordings
        } else {
            allRecordings.filter {
                it.name.contains(query, ignoreCase = true)
            }
        }
        // Sorted after filtering, newest updatedAt first, on every call.
        _uiState = RecordingsListUiState.Success(filtered.sortedByDescending { it.updatedAt })
    }

    /**
     * Load all recordings.
     */
    fun loadRecordings() {
        viewModelScope.launch {
            try {
                // Set on each call, so the reloads after a delete or publish also pass through
                // Loading.
                _uiState = RecordingsListUiState.Loading
                // If this throws, allRecordings is not reassigned and keeps its old contents.
                allRecordings = recordingRepository.listProjects()
                applySearch()
                Log.d(TAG, "Loaded ${allRecordings.size} recording projects")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load recording projects", e)
                _uiState = RecordingsListUiState.Error("Failed to load recordings: ${e.message}")
            }
        }
    }

    /**
     * Delete a recording by ID.
     */
    fun deleteRecording(recordingId: String) {
        viewModelScope.launch {
            try {
                // A false result changes no UI state and is only logged.
                val deleted = recordingRepository.deleteProject(recordingId)
                if (deleted) {
                    Log.d(TAG, "Deleted recording project: $recordingId")
                    // Starts a separate coroutine rather than waiting here for the reload.
                    loadRecordings()
                } else {
                    Log.e(TAG, "Failed to delete recording project: $recordingId")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error deleting recording: $recordingId", e)
            }
        }
    }

    /**
     * Export and share a recording project as a WAV file.
     */
    fun shareRecording(recordingId: String) {
        viewModelScope.launch {
            try {
                val project = recordingRepository.loadProject(recordingId)
                if (project == null) {
                    _exportState = ExportState.Error("Recording project not found")
                    return@launch
                }
                val existingFile = wavExporter.getExportFileForProject(project)
                // An existing export is shared as it is, with no new export.
                if (existingFile.exists()) {
                    Log.d(TAG, "Using existing exported file for sharing: ${existingFile.absolutePath}")
                    _exportState = ExportState.Success("Ready to share")
                    wavExporter.shareWavFile(existingFile, project.name)
                    // Keeps Success visible for two seconds before returning to Idle.
                    delay(2000)
                    _exportState = ExportState.Idle
                    return@launch
                }
                Log.d(TAG, "Exporting recording project to WAV: $recordingId")
                _exportState = ExportState.Exporting(0f)
                val file = wavExporter.exportProjectToWav(project) { progress ->
                    viewModelScope.launch(Dispatchers.Main.immediate) {
                        _exportState = ExportState.Exporting(progress)
                    }
                }
                // A null file means the export failed; this Error is never reset here.
                if (file == null) {
                    _exportState = ExportState.Error("Export failed")
                    return@launch
                }
                _exportState = ExportState.Success("Exported successfully")
                wavExporter.shareWavFile(file, project.name)
                delay(2000)
                _exportState = ExportState.Idle
            } catch (e: Exception) {
                Log.e(TAG, "Failed to share recording: $recordingId", e)
                _exportState = ExportState.Error("Export error: ${e.message}")
            }
        }
    }

    /**
     * Play a recording by ID.
     * Exports the recording to WAV if needed and plays it.
     */
    fun playRecording(recordingId: String) {
        viewModelScope.launch {
            try {
                // Clears any earlier error before a new attempt.
                _playbackLoadingState = PlaybackLoadingState.Idle
                Log.d(TAG, "Loading recording project: $recordingId")
                val project = recordingRepository.loadProject(recordingId)
                if (project == null) {
                    Log.e(TAG, "Recording project not found: $recordingId")
                    _playbackLoadingState = PlaybackLoadingState.Error("Recording not found")
                    delay(2000)
                    _playbackLoadingState = PlaybackLoadingState.Idle
                    return@launch
                }
                val exportFile = wavExporter.getExportFileForProject(project)
                if (!exportFile.exists()) {
                    Log.d(TAG, "WAV file not found, exporting first...")
                    _playbackLoadingState = PlaybackLoadingState.LoadingKit
                    // Runs on the IO dispatcher with an empty progress callback, because playback
                    // reports only LoadingKit and no percentage.
                    val exportedFile = withContext(Dispatchers.IO) {
                        wavExporter.exportProjectToWav(project) { }
                    }
                    // Checks both for a null result and for a file that is missing on disk.
                    if (exportedFile == null || !exportedFile.exists()) {
                        Log.e(TAG, "Failed to export WAV file")
                        _playbackLoadingState = PlaybackLoadingState.Error("Failed to export audio")
                        delay(2000)
                        _playbackLoadingState = PlaybackLoadingState.Idle
                        return@launch
                    }
                    Log.d(TAG, "WAV exported successfully: ${exportedFile.absolutePath}")
                }
                _playbackLoadingState = PlaybackLoadingState.Idle
                Log.d(TAG, "Using WAV file: ${exportFile.absolutePath}")
                // Loads exportFile, the path found before exporting, so this relies on the export
                // writing to that same path.
                val loaded = playbackEngine.loadAudioFile(exportFile)
                if (loaded) {
                    playbackEngine.play()
                    // Marked as playing only after play() is called on a successfully loaded file.
                    _currentPlayingRecordingId = recordingId
                    Log.d(TAG, "Started WAV playback of recording: $recordingId")
                } else {
                    Log.e(TAG, "Failed to load WAV file")
                    _playbackLoadingState = PlaybackLoadingState.Error("Failed to load audio file")
                    delay(2000)
                    _playbackLoadingState = PlaybackLoadingState.Idle
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to play recording project: $recordingId", e)
                _playbackLoadingState = PlaybackLoadingState.Error("Playback error: ${e.message}")
                delay(2000)
                _playbackLoadingState = PlaybackLoadingState.Idle
            }
        }
    }

    /**
     * Publish a recording.
     * Uploads the WAV file to Supabase Storage and the recording data to Supabase.
     */
    fun publishRecording(recordingId: String, title: String, description: String) {
        viewModelScope.launch {
            try {
                // A missing authRepository and a signed-out user both end in the same "not
                // authenticated" error.
                val userId = authRepository?.getCurrentUser()?.id
                if (userId == null) {
                    publishState = PublishState.Error("User not authenticated")
                    delay(3000)
                    publishState = PublishState.Idle
                    return@launch
                }

                publishState = PublishState.Publishing(0.1f)
                Log.d(TAG, "Publishing recording: $recordingId")

                // 1. Load project
                val project = recordingRepository.loadProject(recordingId)
                if (project == null) {
                    publishState = PublishState.Error("Recording not found")
                    delay(3000)
                    publishState = PublishState.Idle
                    return@launch
                }

                publishState = PublishState.Publishing(0.2f)

                // 2. Get exported WAV file
                var file = wavExporter.getExportFileForProject(project)
                if (!file.exists()) {
                    Log.d(TAG, "Exporting WAV file for publication...")
                    publishState = PublishState.Publishing(0.3f)
                    // Maps export progress from 0..1 onto 0.3..0.7: progress 0.5 gives 0.3 + 0.5 ×
                    // 0.4 = 0.5.
                    file = wavExporter.exportProjectToWav(project) { progress ->
                        viewModelScope.launch(Dispatchers.Main.immediate) {
                            publishState = PublishState.Publishing(0.3f + (progress * 0.4f))
                        }
                    } ?: run {
                        publishState = PublishState.Error("Failed to export WAV")
                        delay(3000)
                        publishState = PublishState.Idle
                        return@launch
                    }
                }

                publishState = PublishState.Publishing(0.7f)

                // 3. Upload WAV to Supabase Storage
                Log.d(TAG, "Uploading WAV to Supabase Storage...")
                // The returned path is passed as audioUrl to both later repository calls.
                val audioFilePath = fileUploadManager.uploadRecordingWav(file, recordingId, userId)

                publishState = PublishState.Publishing(0.85f)

                // 4. Upload recording to Supabase
                Log.d(TAG, "Uploading recording data to Supabase...")
                // The recording data is uploaded before the publish call. If either call throws,
                // the catch below reports the error and nothing already uploaded is undone.
                recordingRepository.uploadRecordingToSupabase(
                    project = project,
                    userId = userId,
                    audioUrl = audioFilePath
                )

                publishState = PublishState.Publishing(0.95f)

                // 5. Publish the recording
                Log.d(TAG, "Publishing recording...")
                recordingRepository.publishRecording(
                    recordingId = recordingId,
                    userId = userId,
                    title = title,
                    description = description,
                    audioUrl = audioFilePath
                )

                publishState = PublishState.Success("Recording published successfully!")
                // Launches its reload while the Success message stays up for three seconds.
                loadRecordings() // Reload to show updated state
                delay(3000)
                publishState = PublishState.Idle
            } catch (e: Exception) {
                Log.e(TAG, "Failed to publish recording: $recordingId", e)
                // Uses localizedMessage, unlike the other handlers, which use message.
                publishState = PublishState.Error("Publish error: ${e.localizedMessage}")
                delay(3000)
                publishState = PublishState.Idle
            }
        }
    }

    /**
     * Runs synchronously, so the playing id is null as soon as this returns.
     */
    fun stopPlayback() {
        playbackEngine.stop()
        _currentPlayingRecordingId = null
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled when the view model is cleared, so pending delays never
        // reset their states afterwards.
        playbackEngine.cleanup()
    }

    companion object {
        private const val TAG = "RecordingsListVM"
    }
}
