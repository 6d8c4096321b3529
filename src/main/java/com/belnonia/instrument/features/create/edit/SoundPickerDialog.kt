/*
 * Mirrors the image picker for sounds: the same tabs and UploadPane, here for audio files and with
 * no preview, plus a two-column grid of preset sounds that can each be heard first. Playback is
 * local state: the player holder, the URL last asked for, and the isPreparing and isPlaying flags.
 * onPlaySound drops the current player before loading a new one on the IO dispatcher, and a load
 * that finishes after a newer request is thrown away. Choosing a preset stops playback first, and
 * leaving composition runs the same disposal.
 */
package com.belnonia.instrument.features.create.edit

import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.belnonia.instrument.R
import com.belnonia.instrument.features.create.EditablePad
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks the selected pad's sound: an audio file from the device (processed and uploaded while the dialog shows its
 * progress) or a preset, the sound of a pad of a kit of this instrument, which can be heard before it is chosen.
 */
@Composable
fun SoundPickerDialog(
    pad: EditablePad,
    onDismiss: () -> Unit,
    onSoundSelected: (Uri) -> Unit,
    onPresetAudioSelected: (String) -> Unit,
    isUploading: Boolean,
    uploadError: String?,
    presets: List<KitPresets>,
    isLoadingPresets: Boolean,
) {
    // As in the image picker, the ordinal and entries[it] tie the enum's order to PickerTabs'
    // Upload and Presets labels.
    var tab by remember { mutableStateOf(SoundPickerTab.UPLOAD) }
    // The preview player: one at a time, released when another plays, on stop and when the dialog goes.
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    // Serves as the request token: a load compares it with its own URL once it finishes and throws
    // itself away on a mismatch.
    var currentPlayingUrl by remember { mutableStateOf<String?>(null) }
    var isPlaying by remember { mutableStateOf(false) }
    var isPreparing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Registered once; the returned result's dispose runs when the dialog leaves composition.
    DisposableEffect(Unit) { SoundPlayerDisposable(player) }

    // Runs the same disposal directly, then clears the player and both flags; currentPlayingUrl is
    // left to the caller.
    fun release() {
        SoundPlayerDisposable(player).dispose()
        player.value = null
        isPlaying = false
        isPreparing = false
    }
    // Toggles playback. Tapping the URL that is playing or preparing gives again = true, clears
    // the URL and loads nothing. Tapping A and then B while A prepares sets the URL to B, so A's
    // load is discarded when it finishes. A sound that already ended has isPlaying false, so
    // tapping it plays it again.
    val onPlaySound: (String) -> Unit = { url ->
        val again = url == currentPlayingUrl && (isPlaying || isPreparing)
        release()
        currentPlayingUrl = if (again) null else url
        if (!again) {
            // Set before the launch, so the item shows its spinner at once.
            isPreparing = true
            scope.launch {
                // Holds the player as soon as the loader returns, so a cancellation that arrives
                // as withContext resumes can still release it.
                var created: MediaPlayer? = null
                val loaded = try {
                    withContext(Dispatchers.IO) { SoundPlayerLoader(url).load().also { created = it } }
                } catch (e: CancellationException) {
                    created?.release()
                    // Rethrown so cancellation keeps propagating, for example when the dialog
                    // leaves composition.
                    throw e
                } catch (e: Exception) {
                    // Any other failure is logged and treated like a load that gave nothing.
                    Log.w("SoundPickerDialog", "Preview failed: $url", e)
                    null
                }
                // A failed or stale load ends here. isPreparing is cleared only if this URL is
                // still current, because a newer request owns the flag. After a failure the URL
                // stays set with both flags off, so the next tap retries.
                if (loaded == null || currentPlayingUrl != url) {
                    loaded?.release()
                    if (currentPlayingUrl == url) isPreparing = false
                    return@launch
                }
                // Stored before start so that release and the disposal can reach it.
                player.value = loaded
                // Completion only flips isPlaying, so the item shows Play again; the player is
                // kept until the next release.
                loaded.setOnCompletionListener { isPlaying = false }
                loaded.start()
                isPreparing = false
                isPlaying = true
            }
        }
    }

    AlertDialog(
        onDismissRequest = { if (!isUploading) onDismiss() },
        title = { Text(stringResource(R.string.pad_sound) + ": " + pad.name) },
        text = {
            Column {
                // Same index-to-enum mapping as the image picker.
                PickerTabs(tab.ordinal) { tab = SoundPickerTab.entries[it] }
                when (tab) {
                    // A null preview leaves out the image, and onDismiss as onUploaded closes the
                    // dialog after a successful upload.
                    SoundPickerTab.UPLOAD -> UploadPane(
                        null, "audio/*", R.string.choose_sound, Icons.Default.AudioFile,
                        isUploading, uploadError, onSoundSelected, onDismiss,
                    )
                    SoundPickerTab.PRESETS -> {
                        // Kits with no sounds are dropped; if none are left, the placeholder
                        // shows.
                        val kits = presets.filter { it.sounds.isNotEmpty() }
                        if (kits.isEmpty()) {
                            PresetsPlaceholder(isLoadingPresets)
                        } else {
                            LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.heightIn(max = 360.dp)) {
                                kits.forEach { kit ->
                                    item(key = kit.kitId, span = { GridItemSpan(maxLineSpan) }) { KitNameHeader(kit) }
                                    // Rebuilt for each kit with the current playback state;
                                    // selecting a preset releases the preview first, so it stops
                                    // when a sound is chosen.
                                    val itemContent = PresetItemContent(
                                        kit.sounds, isPlaying, currentPlayingUrl, isPreparing,
                                        onSoundSelected = { url ->
                                            release()
                                            onPresetAudioSelected(url)
                                        },
                                        onPlaySound = onPlaySound,
                                    )
                                    // Items are looked up by index in kit.sounds; the key joins
                                    // the kit id and the sound id so it stays unique across kits.
                                    items(
                                        count = kit.sounds.size,
                                        key = PresetItemKeyLookup({ "${kit.kitId}/${it.id}" }, kit.sounds),
                                        contentType = PresetItemContentLookup(PresetItemsDefaultKey, kit.sounds),
                                    ) { index -> itemContent(this, index) }
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isUploading) { cancelButtonContent() } },
    )
}

/** One preset sound: its pad's image and name; a tap chooses it, the button plays or stops its preview. */
@Composable
fun PresetSoundItem(
    sound: PresetSound,
    isPlaying: Boolean,
    isPreparing: Boolean,
    onSelect: () -> Unit,
    onPlay: () -> Unit,
) {
    // A tap on the card selects the sound; the play button takes its own taps, so previewing
    // doesn't select.
    Card(modifier = Modifier.padding(4.dp).fillMaxWidth().clickable(onClick = onSelect)) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A blank URL is treated like null and shows the note icon.
            if (sound.imageUrl.isNullOrBlank()) {
                Icon(Icons.Default.MusicNote, contentDescription = null, modifier = Modifier.size(32.dp))
            } else {
                AsyncImage(model = sound.imageUrl, contentDescription = null, modifier = Modifier.size(32.dp))
            }
            Text(
                sound.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            )
            // The button is replaced while preparing, so this item can't be toggled until its load
            // settles.
            if (isPreparing) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                // Both icons call the same onPlay; whether a tap starts or stops the sound is
                // decided by the caller.
                IconButton(onClick = onPlay) {
                    Icon(
                        if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                        contentDescription = stringResource(if (isPlaying) R.string.action_stop else R.string.action_play),
                    )
                }
            }
        }
    }
}
