/*
 * Shows one of three audio sources inside a full-screen box, with a row of chips drawn on top for
 * switching between them. AudioTabContent owns the selected-tab state. PillsSubTabs holds no
 * state: it draws chips for that value and reports taps back. Each tap first logs the tab's
 * lowercased enum name, for example RECORDINGS becomes "recordings", and then stores the new tab,
 * which triggers recomposition. This happens even when the tapped tab is already selected. The
 * loop and recording callbacks are passed through unchanged.
 */
package com.belnonia.instrument.features.play.audio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.loops.LoopsTabContent
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel
import com.belnonia.instrument.features.play.music.MusicSelectorContent
import com.belnonia.instrument.features.play.music.MusicSelectorViewModel
import com.belnonia.instrument.features.play.recordings.RecordingsListViewModel
import com.belnonia.instrument.features.play.recordings.RecordingsTabContent

/**
 * The Play hub's audio sub-section. A row of pill chips on top lets the user
 * toggle between the three audio sources (loops, recordings, music).
 *
 * Only the selected sub-tab is composed; the selection survives
 * configuration changes.
 */
@Composable
fun AudioTabContent(
    loopsViewModel: LoopsTabViewModel,
    recordingsViewModel: RecordingsListViewModel,
    musicViewModel: MusicSelectorViewModel,
    onLoopSelected: (Loop) -> Unit,
    onRecordingSelected: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The enum value can be stored by rememberSaveable because Kotlin enums are Serializable.
    // LOOPS is used only on the first composition.
    var selectedTab by rememberSaveable { mutableStateOf(AudioSubTab.LOOPS) }

    // Box draws its children in order, so the chip row, declared after the content, paints on top
    // of it. The content gets no top inset, so its upper area sits underneath the chips.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Switching tabs removes the previous sub-tab from composition, so any remembered UI state
        // it held is lost. Its ViewModel lives on because it is passed in from the caller.
        when (selectedTab) {
            AudioSubTab.LOOPS -> LoopsTabContent(
                viewModel = loopsViewModel,
                onLoopSelected = onLoopSelected,
            )
            AudioSubTab.RECORDINGS -> RecordingsTabContent(
                model = recordingsViewModel,
                onOpen = onRecordingSelected
            )
            AudioSubTab.MUSIC -> MusicSelectorContent(
                viewModel = musicViewModel
            )
        }

        // Sub-tab bar, drawn over the content
        PillsSubTabs(
            selected = selectedTab,
            onTabSelected = { tab ->
                EventLog.navigatedAudioSubTab(tab.name.lowercase())
                selectedTab = tab
            }
        )
    }
}

/**
 * Three-pill row for switching between the Audio sub-tabs. The selected pill
 * uses the theme's primary colors.
 */
@Composable
fun PillsSubTabs(
    selected: AudioSubTab,
    onTabSelected: (AudioSubTab) -> Unit
) {
    // The row fills the width with 24dp side and 12dp vertical padding, and leaves 8dp between
    // chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Chips appear in the enum's declaration order. A new AudioSubTab entry gets a chip here
        // automatically, but the when in AudioTabContent needs a matching branch, which the
        // compiler requires for enums.
        AudioSubTab.entries.forEach { tab ->
            FilterChip(
                selected = selected == tab,
                onClick = { onTabSelected(tab) },
                label = {
                    Text(
                        text = stringResource(tab.titleResId),
                        style = MaterialTheme.typography.bodyMedium
                    )
                },
                shape = RoundedCornerShape(16.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    selectedContainerColor = MaterialTheme.colorScheme.primary,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    }
}
