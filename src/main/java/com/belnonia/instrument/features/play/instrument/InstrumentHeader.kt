/*
 * Draws the instrument screen's top bar: a back button, a compact player whose play button and
 * slider drive either a media player or a loop player, a folder menu for picking a loop or music,
 * a record toggle with an elapsed-time readout, and a premium shortcut for non-premium users.
 * InstrumentHeader holds no playback itself; it takes state objects and callbacks, decides which
 * set MediaPlayer gets, and passes picks from the selector dialogs back through onLoopSelected and
 * onMusicSelected. The dropdown only raises flags kept in InstrumentHeader, which then shows the
 * matching dialog. HeaderButton gives the player, folder, record and premium buttons the same
 * rounded, padded look.
 */
package com.belnonia.instrument.features.play.instrument

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.MyApplication
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.LoopPlayerState
import com.belnonia.instrument.features.play.MediaPlayerState
import com.belnonia.instrument.features.play.Music
import com.belnonia.instrument.features.settings.LocalPremiumRepository

/**
 * Kept as a raw ARGB Long and wrapped in Color at each use; it paints both the outer header row
 * and the control-button row beside the player.
 */
const val headerColor = 0xFF202225

/**
 * Tint for every icon and text in the header; disabled states reuse it with alpha 0.3 for icons
 * and 0.5 for slider tracks instead of a separate color.
 */
val lightHeaderColor = Color(0xFFCCCCCC)

/**
 * Every parameter has a default, so it renders with no arguments: not recording, an empty
 * LoopPlayerState, no media player and no-op callbacks. A non-null mediaPlayerState is what
 * switches the player controls from the loop source to the media source.
 */
@Composable
fun InstrumentHeader(
    isRecording: Boolean = false,
    recordingDuration: Double = 0.0,
    onRecordingButtonPress: () -> Unit = {},
    onMakeMusicPress: () -> Unit = {},
    loopPlayerState: LoopPlayerState = LoopPlayerState(),
    onLoopPress: () -> Unit = {},
    onLoopProgressChange: (Float) -> Unit = {},
    mediaPlayerState: MediaPlayerState? = null,
    onPlayPress: () -> Unit = {},
    onMediaProgressChange: (Float) -> Unit = {},
    onLoopSelected: (Loop) -> Unit = {},
    onMusicSelected: (Music) -> Unit = {},
) {
    val navController = LocalNavController.current
    val config = LocalInstrumentConfig.current
    val premiumRepository = LocalPremiumRepository.current
    // Collects the repository's premium flow, seeded with its current value, so the star button is
    // hidden without waiting for a first emission; with no repository or no flow, a remembered
    // false is used and the star is shown.
    val isPremium by premiumRepository?.let { repository ->
        repository.isPremium()?.collectAsState(repository.isPremiumValue())
    } ?: remember { mutableStateOf(false) }
    // These flags open the dialogs below; the dropdown sets them, and dismissing or choosing
    // clears them.
    var showingLoopSelector by remember { mutableStateOf(false) }
    var showingMusicSelector by remember { mutableStateOf(false) }

    // Use media player if available, otherwise use loop player
    val isPlaying = mediaPlayerState?.isPlaying ?: loopPlayerState.isPlaying
    // Each display value falls back on its own: a non-null mediaPlayerState whose displayName is
    // null shows the loop's name, and the localized no_media text appears only when both names are
    // null.
    val progress = mediaPlayerState?.progress ?: loopPlayerState.progress
    val displayName =
        mediaPlayerState?.displayName
            ?: loopPlayerState.displayName ?: stringResource(R.string.no_media)
    val audioType = mediaPlayerState?.audioTypeRes ?: loopPlayerState.audioTypeRes
    // When neither source has a type, MediaPlayer receives an empty string, which hides the bullet
    // and type label.
    val audioTypeText = if (audioType != null) stringResource(id = audioType) else null
    // Unlike the display values, the callbacks switch only on whether mediaPlayerState exists, so
    // with a media player present, play and seek always go to onPlayPress and
    // onMediaProgressChange.
    val onPlayPressAction = if (mediaPlayerState != null) onPlayPress else onLoopPress
    val onProgressChangeAction = if (mediaPlayerState != null) onMediaProgressChange else onLoopProgressChange

    // heightIn caps the bar at 60 dp; SpaceBetween pins the back button to the start and the
    // banner-width placeholder to the end, and the weighted middle row takes the rest.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Color(headerColor))
                .heightIn(max = 60.dp)
                .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back button
        Row(verticalAlignment = Alignment.CenterVertically) {
            // navController is nullable, so the press does nothing when no controller is provided.
            IconButton(
                onClick = { navController?.popBackStack() },
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.navigate_back),
                    tint = lightHeaderColor,
                )
            }
        }
        // Center-aligned Media Player
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // disabled = isRecording blocks play and seek while a recording runs; the record
            // button stays active so the recording can be stopped.
            MediaPlayer(
                isPlaying = isPlaying,
                progress = progress,
                mediaName = displayName,
                mediaType = audioTypeText ?: "",
                onPlayPress = onPlayPressAction,
                onProgressChange = onProgressChangeAction,
                disabled = isRecording,
            )

            // Control buttons row
            Row(
                modifier = Modifier.background(Color(headerColor)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Leading button - loads saved songs and music
                CurrentSongDropdown(
                    onChooseLoop = { showingLoopSelector = true },
                    onChooseMusic = { showingMusicSelector = true },
                    disabled = isRecording,
                )

                // Record button
                HeaderButton(
                    onClick = onRecordingButtonPress,
                    modifier = Modifier.padding(start = 2.dp),
                ) {
                    // One button toggles both ways: onRecordingButtonPress decides whether to
                    // start or stop, and the icon and red tint only mirror isRecording.
                    Icon(
                        imageVector = if (isRecording) Icons.Filled.Stop else Icons.Filled.FiberManualRecord,
                        contentDescription = if (isRecording) "Stop Recording" else "Start Recording",
                        tint = if (isRecording) Color.Red else lightHeaderColor,
                    )
                }

                // Recording duration display
                if (isRecording) {
                    // A minimum width of 70 dp keeps the readout box from shrinking for short
                    // times such as 0:05.
                    Box(modifier = Modifier.widthIn(min = 70.dp), contentAlignment = Alignment.Center) {
                        Text(
                            text = formatRecordingTime(recordingDuration),
                            modifier = Modifier.padding(horizontal = 8.dp),
                            color = Color.Red,
                            fontSize = 14.sp,
                        )
                    }
                }

                // Premium button, hidden for premium users
                if (!isPremium) {
                    // Navigates to the premium route built with "instrument_header"; nothing
                    // happens without a nav controller.
                    HeaderButton(
                        onClick = {
                            navController?.navigate(InstrumentDestinations.premiumRoute("instrument_header"))
                        },
                        modifier = Modifier.padding(start = 2.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Star,
                            contentDescription = null,
                            tint = lightHeaderColor,
                        )
                    }
                }
            }
        }

        // Banner-width placeholder
        Box(modifier = Modifier.width(LocalBannerDimensions.current.width).height(1.dp)) {
        }
    }

    // Loop selector dialog
    if (showingLoopSelector && config != null) {
        // Shown only when a config is available; if config is null the flag can be set but no
        // dialog appears. onLoopSelected runs before the flag is cleared.
        LoopSelectorDialog(
            instrumentConfig = config,
            onDismiss = { showingLoopSelector = false },
            onLoopChosen = { loop ->
                onLoopSelected(loop)
                showingLoopSelector = false
            },
        )
    }

    // Music selector dialog
    if (showingMusicSelector) {
        // Forwards the pick through onMusicSelected, then closes; unlike the loop dialog it needs
        // no config.
        MusicSelectorDialog(
            onDismissRequest = { showingMusicSelector = false },
            onMusicPicked = { music ->
                onMusicSelected(music)
                showingMusicSelector = false
            },
        )
    }
}

/**
 * Stateless player strip: it draws the values it receives and routes presses to the callbacks,
 * replacing them with no-op lambdas when disabled.
 */
@Composable
fun MediaPlayer(
    isPlaying: Boolean,
    progress: Float,
    mediaName: String,
    mediaType: String,
    onPlayPress: () -> Unit,
    onProgressChange: (Float) -> Unit,
    disabled: Boolean = false,
) {
    // "No media" is detected by comparing the shown name with the localized no_media string, so
    // the slider is disabled whenever that text is displayed; the play button stays clickable in
    // that case.
    val isNoMedia = mediaName == stringResource(R.string.no_media)
    // Caps the whole strip at 250 dp, however long the media name is.
    Row(modifier = Modifier.widthIn(max = 250.dp)) {
        HeaderButton(
            onClick = if (disabled) { {} } else onPlayPress,
        ) {
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying) "Pause" else "Play",
                tint = if (disabled) lightHeaderColor.copy(alpha = 0.3f) else lightHeaderColor,
            )
        }
        // The slider fills the Box, and the title row is laid over its top-right corner rather
        // than stacked beneath it.
        Box {
            Slider(
                value = progress,
                onValueChange = if (disabled) { {} } else onProgressChange,
                enabled = !disabled && !isNoMedia,
                colors =
                    SliderDefaults.colors(
                        thumbColor = lightHeaderColor,
                        activeTrackColor = Color(0xFF5865F2),
                        inactiveTrackColor = lightHeaderColor,
                        disabledActiveTrackColor = lightHeaderColor.copy(alpha = 0.5f),
                        disabledInactiveTrackColor = lightHeaderColor.copy(alpha = 0.5f),
                    ),
            )
            Row(
                modifier =
                    Modifier
                        .wrapContentSize()
                        .align(Alignment.TopEnd)
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The name is limited to 100 dp on one line and scrolls with basicMarquee when it
                // is longer.
                Text(
                    text = mediaName,
                    modifier = Modifier.widthIn(max = 100.dp).basicMarquee(),
                    color = lightHeaderColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                )
                // The bullet and the type label appear together, and only for a non-empty
                // mediaType.
                if (mediaType.isNotEmpty()) {
                    Text(
                        text = " \u2022 ",
                        color = lightHeaderColor,
                        fontSize = 12.sp,
                    )
                    Text(
                        text = mediaType,
                        color = lightHeaderColor.copy(alpha = 0.7f),
                        fontSize = 10.sp,
                    )
                }
            }
        }
    }
}

/**
 * Folder button that opens a two-item menu; it shows no dialogs itself but calls onChooseLoop or
 * onChooseMusic after closing the menu.
 */
@Composable
fun CurrentSongDropdown(
    onChooseLoop: () -> Unit = {},
    onChooseMusic: () -> Unit = {},
    disabled: Boolean = false,
) {
    val context = LocalContext.current
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = Modifier.padding(start = 2.dp)) {
        HeaderButton(
            onClick =
                if (disabled) {
                    {}
                } else {
                    {
                        // The view event is logged only on the press that opens the menu, not on
                        // the one that closes it.
                        if (!expanded) {
                            EventLog.viewedCurrentSongDropdown()
                        }
                        expanded = !expanded
                    }
                },
        ) {
            Icon(
                imageVector = Icons.Filled.FolderOpen,
                contentDescription = stringResource(R.string.more_options),
                tint = if (disabled) lightHeaderColor.copy(alpha = 0.3f) else lightHeaderColor,
            )
        }
        // Tapping outside closes the menu through onDismissRequest, and no event is logged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Logs the choice, closes the menu, then calls the callback, so the caller's dialog
            // opens after the menu is gone.
            DropdownMenuItem(
                text = { Text("Choose loop") },
                onClick = {
                    EventLog.selectedCurrentSongOption("choose_loop")
                    expanded = false
                    onChooseLoop()
                },
                leadingIcon = { Icon(imageVector = Icons.Filled.Repeat, contentDescription = null) },
            )
            // The safe cast leaves the ad flag untouched when the application context is not
            // MyApplication.
            DropdownMenuItem(
                text = { Text("Choose music") },
                onClick = {
                    // The picker leaves the app, so the next app-open ad is skipped
                    (context.applicationContext as? MyApplication)?.skipNextAppOpenAd = true
                    EventLog.selectedCurrentSongOption("choose_music")
                    expanded = false
                    onChooseMusic()
                },
                leadingIcon = { Icon(imageVector = Icons.Filled.MusicNote, contentDescription = null) },
            )
        }
    }
}

/**
 * Modifier order matters: the outer 4 dp padding sits outside the rounded background and the click
 * area, and the inner 8 dp padding spaces the content inside both, so the touch target matches the
 * visible rounded box.
 */
@Composable
fun HeaderButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = lightHeaderColor,
    content: @Composable () -> Unit,
) {
    Box(
        modifier =
            modifier
                .padding(4.dp)
                .background(Color(0xFF2C2F33), RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
                .padding(8.dp),
    ) {
        content()
    }
}

/**
 * Minutes do not wrap at an hour: 125.7 s gives "2:05" and 3725 s gives "62:05", and toInt drops
 * the fractions.
 */
private fun formatRecordingTime(seconds: Double): String =
    String.format("%d:%02d", (seconds / 60).toInt(), (seconds % 60).toInt())
