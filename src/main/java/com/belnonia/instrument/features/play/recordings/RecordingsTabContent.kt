/*
 * Renders the recordings tab from a RecordingsListViewModel. RecordingsTabContent collects the
 * search query, reloads the list each time the lifecycle owner resumes, and chooses a loading,
 * error, empty or list view from the model's uiState. Over that view it draws the export, publish
 * and playback-error overlays, then the search bar. Each list row is a RecordingItemCard, which
 * keeps its own dialog and form state and reports play, stop, share, publish and delete back to
 * the model only through callbacks. The card formats the duration and the last-update time with
 * the private helpers formatDuration and formatDate.
 */
package com.belnonia.instrument.features.play.recordings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belnonia.instrument.shared.ExpandableSearchBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Compact chip with a 16dp icon and labelSmall text. Both use onPrimaryContainer, so they are
 * colored to contrast with a primaryContainer background.
 */
private val publishedLabelLambda: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the text beside it already names the state, so
        // screen readers would otherwise announce it twice.
        Icon(
            imageVector = Icons.Filled.Public,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = stringResource(id = R.string.published_label),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

private val titleLabelLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.title_label),
    )
}

private val descriptionLabelLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.description_label),
    )
}

/**
 * These are top-level vals so recompositions reuse one instance. Strings are resolved at
 * composition time, so they follow the current locale and configuration.
 */
private val shareIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(id = R.string.action_share),
    )
}

private val publishIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Publish,
        contentDescription = stringResource(id = R.string.action_publish),
    )
}

private val deleteIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(id = R.string.action_delete),
    )
}

private val deleteRecordingTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.delete_recording_title),
    )
}

private val publishRecordingTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.publish_recording_title),
    )
}

/**
 * Error color marks this confirm label as destructive.
 */
private val deleteTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_delete),
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * The RowScope receiver matches slots typed as RowScope content, such as button contents.
 */
private val cancelTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_cancel),
    )
}

private val publishTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_publish),
    )
}

private val cancelTextLambda2: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_cancel),
    )
}

private val retryTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.action_retry),
    )
}

/**
 * Card for one recording. Export, publish and playback state come from the model and are the same
 * for every card. An export in progress therefore disables Share on all cards, a publish disables
 * Publish on all of them, and a kit load shows a spinner on every play button. isPlaying is the
 * only per-card playback input.
 */
@Composable
internal fun RecordingItemCard(
    metadata: RecordingProjectMetadata,
    onClick: () -> Unit,
    onPlay: (String) -> Unit,
    onStop: () -> Unit,
    onShare: (String) -> Unit,
    onPublish: (String, String, String) -> Unit,
    onDelete: (String) -> Unit,
    exportState: ExportState,
    publishState: PublishState,
    playbackState: PlaybackLoadingState,
    isPlaying: Boolean
): Unit {
    // These dialog flags live only in this card, not in the model. They reset to false whenever
    // the card leaves composition, for example when the lazy list scrolls it away.
    var showDeleteDialog by remember { mutableStateOf<Boolean>(false) }
    var showPublishDialog by remember { mutableStateOf<Boolean>(false) }
    // Seeded from metadata.name once per recording id. remember is keyed on the id, so the field
    // keeps its edits across recompositions until the card shows another recording or leaves
    // composition.
    var name by remember(metadata.id) { mutableStateOf<String>(metadata.name) }
    // The description starts empty for each new recording id, while the name starts from the
    // recording's current name.
    var description by remember(metadata.id) { mutableStateOf<String>("") }
    // The icon buttons handle their own taps, so only taps outside them reach onClick and open the
    // recording.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        elevation = CardDefaults.cardElevation(defaultElevation = (2.0).dp)
    ) {
        // background comes before padding, so the onPrimary fill covers the 16dp inset as well as
        // the content.
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(MaterialTheme.colorScheme.onPrimary)
                .padding((16.0).dp)
        ) {
            // Header row: the title takes the free width and the Published badge appears only for
            // recordings that are already published.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title the leftover width, so the Published badge keeps its
                // place at the row's end.
                Text(
                    text = metadata.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // The badge is a primaryContainer Surface with 8dp corners that wraps a small
                // label.
                if (metadata.isPublished) {
                    Surface(
                        shape = RoundedCornerShape((8.0).dp),
                        color = MaterialTheme.colorScheme.primaryContainer
                    ) {
                        Text(
                            text = "Published",
                            modifier = Modifier.padding(horizontal = (8.0).dp, vertical = (4.0).dp),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height((4.0).dp))
            // SpaceBetween spreads the three details across the width: duration on the left,
            // counts in the middle, date on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = formatDuration(metadata.durationSeconds),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
                // The counts are joined with a bullet, so trackCount 3 and eventCount 120 show as
                // "3 tracks • 120 notes". The words do not change for a count of one.
                Text(
                    text = "${metadata.trackCount} tracks \u2022 ${metadata.eventCount} notes",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = formatDate(metadata.updatedAt),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(modifier = Modifier.height((8.0).dp))
            // Action row. Play, Share and the optional Publish sit together on the left, and
            // Delete sits on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy((8.0).dp)
            ) {
                // Toggles playback: stops the current one or starts this recording
                IconButton(
                    onClick = {
                        if (isPlaying) {
                            onStop()
                        } else {
                            onPlay(metadata.id)
                        }
                    },
                    modifier = Modifier.size((48.0).dp),
                    enabled = playbackState !is PlaybackLoadingState.LoadingKit
                ) {
                    // The kit-loading check comes first, so the spinner replaces the icon even on
                    // the card whose recording is playing. Stop shows only when no kit is loading.
                    if (playbackState is PlaybackLoadingState.LoadingKit) {
                        CircularProgressIndicator(
                            modifier = Modifier.size((24.0).dp),
                            strokeWidth = (2.0).dp
                        )
                    } else if (isPlaying) {
                        Icon(
                            imageVector = Icons.Default.Stop,
                            contentDescription = stringResource(R.string.action_stop)
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = stringResource(R.string.action_play)
                        )
                    }
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Share passes the id straight to onShare and is disabled while any export is
                    // in progress.
                    IconButton(
                        onClick = { onShare(metadata.id) },
                        modifier = Modifier.size((48.0).dp),
                        enabled = exportState !is ExportState.Exporting
                    ) {
                        // No content description, since the label text below names the action.
                        Icon(imageVector = Icons.Default.Share, contentDescription = null)
                    }
                    Text(
                        text = stringResource(R.string.action_share),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Publish is offered only for recordings that are not yet published. Published
                // ones show the badge instead.
                if (!metadata.isPublished) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // This button only opens the publish dialog. onPublish runs later, when
                        // the dialog is confirmed.
                        IconButton(
                            onClick = { showPublishDialog = true },
                            modifier = Modifier.size((48.0).dp),
                            enabled = publishState !is PublishState.Publishing
                        ) {
                            Icon(imageVector = Icons.Default.CloudUpload, contentDescription = null)
                        }
                        Text(
                            text = stringResource(R.string.action_publish),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // This weighted spacer pushes Delete to the far end, away from the other actions.
                Spacer(modifier = Modifier.weight(1f))
                // Delete is never disabled. It only opens the confirmation dialog, so nothing is
                // removed on the first tap.
                IconButton(
                    onClick = { showDeleteDialog = true },
                    modifier = Modifier.size((48.0).dp)
                ) {
                    Icon(imageVector = Icons.Default.Delete, contentDescription = null)
                }
            }
        }
    }
    // Confirming calls onDelete with this card's id and then closes the dialog. Cancel, back and
    // outside taps only close it.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    onDelete(metadata.id)
                    showDeleteDialog = false
                }) {
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Delete recording") },
            text = { Text(stringResource(R.string.delete_recording_message, metadata.name)) }
        )
    }
    // Confirm stays disabled while the name is blank, so a name of "   " cannot be sent. Closing
    // the dialog does not reset name or description, so edits remain when it is opened again for
    // the same recording.
    if (showPublishDialog) {
        AlertDialog(
            onDismissRequest = { showPublishDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onPublish(metadata.id, name, description)
                        showPublishDialog = false
                    },
                    enabled = !name.isBlank()
                ) {
                    // The confirm button sends the id together with the current name and
                    // description fields, then hides the dialog.
                    Text("Publish")
                }
            },
            dismissButton = {
                TextButton(onClick = { showPublishDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Publish recording") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy((8.0).dp)) {
                    Text(stringResource(R.string.publish_recording_message))
                    // singleLine keeps the name to one line, so the keyboard's enter key cannot
                    // add a line break.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Name") },
                        singleLine = true
                    )
                    // maxLines = 3 caps how many lines the field shows before it scrolls; it does
                    // not limit how much text can be typed.
                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Description") },
                        maxLines = 3
                    )
                }
            }
        )
    }
}

@Composable
fun RecordingsTabContent(
    model: RecordingsListViewModel,
    onOpen: (String, String) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
): Unit {
    // The search bar shows the model's query, and each edit goes back through onSearchQueryChange,
    // so the model owns the text.
    val searchQuery by model.searchQuery.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reload the list whenever the screen resumes
    DisposableEffect(lifecycleOwner) {
        // A lifecycle observer added while the owner is already resumed receives ON_RESUME right
        // away. The first composition on a visible screen therefore loads at once, and each later
        // return to the foreground loads again.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                model.loadRecordings()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing on dispose keeps an old owner from reloading after this screen leaves.
            // Keying on lifecycleOwner re-registers when the owner changes.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // The 24dp side padding applies to the list, the overlays and the search bar, since all of
    // them are inside this Box.
    Box(
        modifier = modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = (24.0).dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Binding uiState to a val lets each branch smart-cast it, so Error can read message
            // and Success can read recordings.
            when (val uiState = model.uiState) {
                is RecordingsListUiState.Loading -> {
                    // While loading, only the spinner is shown; the list and the empty state are
                    // not drawn.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                is RecordingsListUiState.Error -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = uiState.message, color = MaterialTheme.colorScheme.error)
                        Spacer(modifier = Modifier.height((16.0).dp))
                        // Retry calls the same loadRecordings used on resume.
                        Button(onClick = { model.loadRecordings() }) {
                            Text("Retry")
                        }
                    }
                }
                is RecordingsListUiState.Success -> {
                    // The empty state shows only for a successful load with no items. Loading and
                    // Error have their own branches.
                    if (uiState.recordings.isEmpty()) {
                        // Empty state: a large outlined note icon above a title and a hint,
                        // centered in the Box.
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Default.MusicNote,
                                contentDescription = null,
                                modifier = Modifier.size((64.0).dp),
                                tint = MaterialTheme.colorScheme.outline
                            )
                            Spacer(modifier = Modifier.height((16.0).dp))
                            Text(
                                text = stringResource(R.string.no_recordings),
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Spacer(modifier = Modifier.height((8.0).dp))
                            Text(
                                text = stringResource(R.string.record_performances_hint),
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    } else {
                        // The 80dp top padding starts the first card below the search bar, which
                        // is drawn over the top of this Box. The 8dp arrangement spaces the cards
                        // apart.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(top = (80.0).dp, bottom = (16.0).dp),
                            verticalArrangement = Arrangement.spacedBy((8.0).dp)
                        ) {
                            // isPlaying compares ids, so at most the card whose id equals
                            // playingRecordingId shows Stop. When that id matches no card, all of
                            // them show Play.
                            items(uiState.recordings) { recording ->
                                RecordingItemCard(
                                    metadata = recording,
                                    onClick = { onOpen(recording.id, recording.name) },
                                    onPlay = { model.playRecording(it) },
                                    onStop = { model.stopPlayback() },
                                    onShare = { model.shareRecording(it) },
                                    onPublish = { id, name, description ->
                                        model.publishRecording(id, name, description)
                                    },
                                    onDelete = { model.deleteRecording(it) },
                                    exportState = model.exportState,
                                    publishState = model.publishState,
                                    playbackState = model.playbackLoadingState,
                                    isPlaying = model.currentPlayingRecordingId == recording.id
                                )
                            }
                        }
                    }
                }
            }
            // Export, publish and playback-error overlays all sit at BottomCenter and can show
            // together. Later ones are drawn over earlier ones.
            when (val exportState = model.exportState) {
                is ExportState.Exporting -> {
                    // This LinearProgressIndicator overload takes a progress fraction from 0 to 1
                    // and is redrawn whenever the export state changes.
                    LinearProgressIndicator(
                        progress = exportState.progress,
                        modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                    )
                }
                is ExportState.Success -> {
                    // The snackbar stays on screen for as long as exportState remains Success or
                    // Error, because nothing here hides it after a delay.
                    Snackbar(modifier = Modifier.padding((16.0).dp).align(Alignment.BottomCenter)) {
                        Text(exportState.message)
                    }
                }
                is ExportState.Error -> {
                    Snackbar(modifier = Modifier.padding((16.0).dp).align(Alignment.BottomCenter)) {
                        Text(exportState.message)
                    }
                }
                else -> {}
            }
            when (val publishState = model.publishState) {
                is PublishState.Publishing -> {
                    // Publishing shows its own progress bar in the same bottom slot as the export
                    // bar, so when both run the publish bar is drawn on top.
                    LinearProgressIndicator(
                        progress = publishState.progress,
                        modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                    )
                }
                is PublishState.Success -> {
                    // Like the export result, this snackbar lasts until the model moves
                    // publishState away from Success or Error.
                    Snackbar(modifier = Modifier.padding((16.0).dp).align(Alignment.BottomCenter)) {
                        Text(publishState.message)
                    }
                }
                is PublishState.Error -> {
                    Snackbar(modifier = Modifier.padding((16.0).dp).align(Alignment.BottomCenter)) {
                        Text(publishState.message)
                    }
                }
                else -> {}
            }
            // Copying the property into a local val gives a stable value, so the is-check below
            // smart-casts it and message can be read.
            val playbackLoadingState = model.playbackLoadingState
            if (playbackLoadingState is PlaybackLoadingState.Error) {
                // A failed kit load is reported here, below the list. The play buttons leave their
                // spinner once the state is no longer LoadingKit.
                Snackbar(modifier = Modifier.padding((16.0).dp).align(Alignment.BottomCenter)) {
                    Text(playbackLoadingState.message)
                }
            }
        }
        // Declared after the content Box, so it is drawn above the list and the overlays.
        ExpandableSearchBar(
            searchQuery,
            { model.onSearchQueryChange(it) },
            stringResource(R.string.search_placeholder),
            Modifier.fillMaxWidth()
        )
    }
}

/**
 * The pattern gives an abbreviated month, a two-digit day and a four-digit year.
 */
private fun formatDate(timestamp: Long): String {
    // A new formatter is made on each call because SimpleDateFormat keeps mutable state. Month
    // names follow the device's default locale.
    val format = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    // Date takes milliseconds since the epoch, so updatedAt is read in milliseconds.
    return format.format(Date(timestamp))
}

private fun formatDuration(seconds: Double): String {
    // Divides by 60 with truncation, so 125.7 seconds gives minutes 2 and secs 5, shown as "2:05".
    // Hours are not split out: 3725 seconds shows as "62:05".
    val minutes = (seconds / (60.0)).toInt()
    // Truncation drops fractional seconds instead of rounding, so 59.9 seconds shows as "0:59". A
    // NaN duration converts to 0 under Kotlin's toInt and shows as "0:00".
    val secs = (seconds % (60.0)).toInt()
    // String.format without a locale uses the default locale for the digits. %02d pads seconds
    // below 10 with a zero.
    return java.lang.String.format("%d:%02d", minutes, secs)
}
