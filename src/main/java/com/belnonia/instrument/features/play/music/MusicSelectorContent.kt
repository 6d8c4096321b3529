/*
 * Shows an "Open files" button above the recent picks held in the view model's state, and turns a
 * system picker result into a call to selectMusic. The picker callback first takes a lasting read
 * grant, then asks the content provider for a display name and size, and only then hands the
 * result on. While this composition is alive it installs the view model's access-error callback,
 * which shows a snackbar; on dispose it removes the callback again. Rows call selectRecentMusic or
 * removeMusic, and the header calls clearAll. Changes reach the screen only through uiState, never
 * through local state.
 */
package com.belnonia.instrument.features.play.music

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import kotlinx.coroutines.launch

/**
 * The device music to play over the kit: "Open files" picks an audio file (keeping a read grant on it, so it can be
 * played again later), and the recent picks can be chosen again, removed, or cleared.
 */
@Composable
fun MusicSelectorContent(viewModel: MusicSelectorViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Starts as Loading until the repository's recent list first emits; each later emission
    // replaces the whole list shown.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the host and its queued snackbars survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Keyed on the view model, so a new one gets its own callback and the old one is cleared.
    // Without onDispose the view model would keep a lambda holding this composition's context and
    // snackbar state after it leaves.
    DisposableEffect(viewModel) {
        // selectRecentMusic calls this with the music's name after dropping an unreadable entry.
        // showSnackbar suspends until dismissal, so it must be launched rather than called here.
        viewModel.onMusicAccessError = { name ->
            scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.music_not_accessible, name)) }
        }
        onDispose { viewModel.onMusicAccessError = null }
    }
    // uri is null when the user backs out of the picker; nothing is then logged or selected.
    val openFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        try {
            // A provider may refuse a persistable grant. The SecurityException is only logged, and
            // the pick is still added and played.
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            Log.w("MusicSelectorContent", "No lasting read grant for $uri", e)
        }
        // Fallback for a provider that returns no row or a null name: the last path segment, else
        // the whole URI string.
        var name = uri.lastPathSegment ?: uri.toString()
        var size: Long? = null
        // The projection order fixes the indexes read below: 0 is DISPLAY_NAME, 1 is SIZE. A null
        // cursor leaves the fallback name and a null size. use closes the cursor.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)?.let { name = it }
                // SIZE may be unknown; checking isNull keeps size null instead of reading 0.
                if (!cursor.isNull(1)) size = cursor.getLong(1)
            }
        }
        EventLog.selectedMusicFromDevice(name)
        // Adds the pick to the recent list, makes it current and calls onMusicSelected; the new
        // row appears once the repository's flow emits.
        viewModel.selectMusic(uri, name, size)
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(start = 24.dp, top = 72.dp, end = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.fillMaxWidth().clickable { openFiles.launch(arrayOf("audio/*")) },
            ) {
                Box(modifier = Modifier.padding(vertical = 12.dp)) { renderAddMusicRow() }
            }
            // Copied to a local so the smart cast to Success works on the delegated property.
            when (val state = uiState) {
                is MusicSelectorUiState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                is MusicSelectorUiState.Success -> if (state.recentMusic.isNotEmpty()) {
                    // Shown only for a non-empty list; an empty Success leaves just the button.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.recent_music), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                        TextButton(onClick = viewModel::clearAll) { Text(stringResource(R.string.clear_all)) }
                    }
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // LazyColumn needs unique keys, so each URI may appear in recentMusic only
                        // once. Keying by URI keeps row identity when an entry is removed.
                        items(state.recentMusic, key = { it.uri.toString() }) { music ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { viewModel.selectRecentMusic(music) }.padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Default.MusicNote, contentDescription = null)
                                Spacer(Modifier.width(12.dp))
                                Text(music.name, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                                // The IconButton consumes its own click, so removing does not also
                                // select the row.
                                IconButton(onClick = { viewModel.removeMusic(music.uri) }) { renderRemoveIcon() }
                            }
                        }
                    }
                }
            }
        }
        // Overlaid on the column at the bottom of the Box.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * White icon and text contrast with the primary-coloured Surface behind them.
 */
@Composable
fun renderAddMusicRow() {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.FolderOpen, 
            contentDescription = stringResource(R.string.add_music), 
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.open_files),
            color = Color.White
        )
    }
}

@Composable
fun renderRemoveIcon() {
    // The description is the only label screen readers get for the bare delete button.
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = stringResource(R.string.remove)
    )
}
