/*
 * Shows one published recording from the shared selection, but only if its id matches recordingId.
 * The screen has an in-screen player, likes, comments and a share button. Playback state lives in
 * five remembered states that togglePlayback, the slider and the waveform read and write. The
 * engine is made once per composition, set up by a LaunchedEffect and released by a
 * DisposableEffect when the screen leaves. Audio is fetched only on the first play. Like and
 * comment counts in DetailCounts change only after the view model reports success.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.components.AuthorRow
import com.belnonia.instrument.features.community.components.WaveformVisualizer
import com.belnonia.instrument.features.community.models.PublishedRecording
import com.belnonia.instrument.features.play.recordings.AudioFilePlaybackEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A community recording, opened from the feed: play and pause it (the audio is fetched from its URL the first time),
 * its author, description, likes and comments, and sharing it. The recording is the one the feed stored in
 * SelectedPublishedRecordingManager before navigating here with its id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordingDetailScreen(recordingId: String) {
    val navController = LocalNavController.current
    val context = LocalContext.current
    val viewModel: CommunityViewModel = viewModel(factory = CommunityViewModel.Factory())
    // Keyed on recordingId, so the selection is read once per id. A missing selection or a
    // different id gives null and the not-found view.
    val recording = remember(recordingId) {
        SelectedPublishedRecordingManager.getSelectedRecording()?.takeIf { it.id == recordingId }
    }
    val user = currentCommunityUser()
    val scope = rememberCoroutineScope()
    // Reseeded only when the recording changes. A null recording gives not liked, 0 likes and 0
    // comments.
    val counts = remember(recording) {
        DetailCounts(recording?.isLiked == true, recording?.likesCount ?: 0, recording?.commentsCount ?: 0)
    }

    // Playback: the engine lives as long as the screen; leaving stops and releases it.
    val playbackEngine = remember { AudioFilePlaybackEngine(context) }
    // Playback position as a fraction of the duration, matching the Slider's default 0 to 1 range.
    // The waveform highlight reads the same value.
    val currentPosition = remember { mutableStateOf(0f) }
    // Duration in the units seekTo takes. A slider fraction of 0.25 with a duration of 120.0 seeks
    // to 30.0.
    val duration = remember { mutableStateOf(0.0) }
    val isPlaying = remember { mutableStateOf(false) }
    // Becomes true only after a successful load. Until then the slider is disabled and each play
    // tap tries to load again.
    val isLoaded = remember { mutableStateOf(false) }
    val isLoadingAudio = remember { mutableStateOf(false) }
    // Keyed on the remembered engine, so the setup object is built and invoked once. It receives
    // the position, duration and playing states.
    LaunchedEffect(playbackEngine) { RecordingDetailPlaybackSetup(playbackEngine, currentPosition, duration, isPlaying)() }
    DisposableEffect(playbackEngine) { PlaybackEngineDisposable(playbackEngine) }

    // Runs again when the user id changes; nothing is sent while signed out.
    LaunchedEffect(user?.id) { user?.let { viewModel.setCurrentUserId(it.id) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = recordingDetailTitle,
                navigationIcon = { IconButton(onClick = { navController?.popBackStack() }, content = recordingDetailBackIcon) },
            )
        },
    ) { padding ->
        if (recording == null) {
            // Shows the not-found view when the selection did not match recordingId. The early
            // return skips the player, but the comments sheet below the Scaffold is still
            // composed.
            DetailNotFound(Modifier.padding(padding))
            return@Scaffold
        }
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(recording.title, style = MaterialTheme.typography.headlineSmall)
            AuthorRow(recording.author) { openPublicProfile(navController, it) }
            if (recording.description.isNotBlank()) Text(recording.description, style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 16.dp)) {
                // Disabled while audio loads, so a second tap cannot start a second load. Also
                // disabled when the recording has no audio URL or only a blank one.
                FilledIconButton(
                    onClick = { togglePlayback(scope, playbackEngine, recording, isPlaying, isLoaded, isLoadingAudio) },
                    enabled = !isLoadingAudio.value && !recording.audioUrl.isNullOrBlank(),
                ) {
                    when {
                        // The spinner takes the icon's place during the load; otherwise the icon
                        // follows isPlaying.
                        isLoadingAudio.value -> CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        isPlaying.value -> Icon(Icons.Filled.Pause, stringResource(R.string.recording_pause))
                        else -> Icon(Icons.Filled.PlayArrow, stringResource(R.string.recording_play))
                    }
                }
                // Dragging moves the thumb at once and seeks to the fraction times the duration.
                // The slider is enabled only after the audio is loaded.
                Slider(
                    value = currentPosition.value,
                    onValueChange = { fraction ->
                        currentPosition.value = fraction
                        playbackEngine.seekTo(fraction * duration.value)
                    },
                    enabled = isLoaded.value,
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                )
            }
            WaveformVisualizer(recording.waveformData, currentPosition.value, Modifier.fillMaxWidth().height(48.dp))
            // Signed-out taps are ignored. The task receives the liking, liked and count states
            // and updates them itself.
            DetailLikeCommentRow(counts, recording.id, "recording") {
                if (user != null) scope.launch {
                    ToggleRecordingLikeTask(viewModel, recording.id, user, counts.isLiking, counts.isLiked, counts.likesCount)()
                }
            }
            // Shares the title and audio URL on separate lines. listOfNotNull drops a null URL,
            // leaving only the title.
            OutlinedButton(
                onClick = { shareText(context, listOfNotNull(recording.title, recording.audioUrl).joinToString("\n")) },
                content = recordingShareButtonContent,
            )
        }
    }

    // The count grows by one only when postComment succeeds, using recordingId with the type
    // "recording".
    DetailCommentsSheet(viewModel, counts) { text ->
        scope.launch { if (viewModel.postComment(recordingId, "recording", text)) counts.commentsCount.value += 1 }
    }
}

/** Plays or pauses; the first play fetches the recording's audio from its URL. */
private fun togglePlayback(
    scope: CoroutineScope,
    playbackEngine: AudioFilePlaybackEngine,
    recording: PublishedRecording,
    isPlaying: MutableState<Boolean>,
    isLoaded: MutableState<Boolean>,
    isLoadingAudio: MutableState<Boolean>,
) {
    // Pausing happens at once, with no coroutine and no load.
    if (isPlaying.value) {
        playbackEngine.pause()
        isPlaying.value = false
        return
    }
    // Launched so the load can suspend. A failed load leaves isLoaded false, so the next tap
    // retries. isLoadingAudio is cleared either way.
    scope.launch {
        if (!isLoaded.value) {
            isLoadingAudio.value = true
            isLoaded.value = playbackEngine.loadAudioFromUrl(recording.audioUrl.orEmpty())
            isLoadingAudio.value = false
        }
        // Plays only after a successful load. On failure isPlaying stays false and nothing else is
        // shown.
        if (isLoaded.value) {
            playbackEngine.play()
            isPlaying.value = true
        }
    }
}
