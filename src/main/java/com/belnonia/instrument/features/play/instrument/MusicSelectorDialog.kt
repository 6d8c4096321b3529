package com.belnonia.instrument.features.play.instrument

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.features.play.Music
import com.belnonia.instrument.features.play.music.MusicSelectorContent
import com.belnonia.instrument.features.play.music.MusicSelectorViewModel
import com.belnonia.instrument.features.play.music.MusicSelectorViewModelFactory

/**
 * A dialog that lists the available music.
 * Picking a music invokes onMusicPicked and then onDismissRequest.
 */
@Composable
fun MusicSelectorDialog(
    onDismissRequest: () -> Unit,
    onMusicPicked: (Music) -> Unit,
) {
    val context = LocalContext.current
    // Order matters: onMusicPicked runs before onDismissRequest, so the pick is delivered before
    // the dialog closes. remember keeps one lambda instance until either callback changes.
    val onPicked: (Music) -> Unit = remember(onMusicPicked, onDismissRequest) {
        { music: Music ->
            onMusicPicked(music)
            onDismissRequest()
        }
    }
    val factory = MusicSelectorViewModelFactory(context, onPicked)
    // viewModel uses the factory only when no MusicSelectorViewModel exists yet for the current
    // owner; factories built on later recompositions are ignored, so the stored view model is
    // handed this composition's onPicked.
    val vm: MusicSelectorViewModel = viewModel(factory = factory)
    vm.onMusicSelected = onPicked

    // usePlatformDefaultWidth = false lets the 0.85 fractions below size against the whole window
    // instead of the platform dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        )
    ) {
        // The surface takes 85% of the width and height, then applies 16dp padding inside that
        // box.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .fillMaxHeight(0.85f)
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top
            ) {
                MusicSelectorContent(vm, Modifier.fillMaxSize())
            }
        }
    }
}
