/*
 * Shows a loop picker dialog that reuses the loops tab content. It builds that tab's view model
 * from the current context, the given instrument configuration and the premium repository taken
 * from a composition local. Picking a loop calls onLoopChosen and then onDismiss. A back press or
 * a tap outside calls only onDismiss.
 */
package com.belnonia.instrument.features.play.instrument

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.loops.LoopsTabContent
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel
import com.belnonia.instrument.features.play.loops.LoopsTabViewModelFactory
import com.belnonia.instrument.features.settings.LocalPremiumRepository

@Composable
fun LoopSelectorDialog(
    instrumentConfig: InstrumentConfig,
    onDismiss: () -> Unit,
    onLoopChosen: (Loop) -> Unit
) {
    val context = LocalContext.current
    val premiumRepository = LocalPremiumRepository.current
    // viewModel returns the instance already stored for the nearest owner, so the factory runs
    // only when no LoopsTabViewModel exists yet. A later instrumentConfig does not rebuild an
    // existing model.
    val loopsTabViewModel = viewModel<LoopsTabViewModel>(
        factory = LoopsTabViewModelFactory(context, instrumentConfig, premiumRepository)
    )
    // Without the platform default width, the surface below can size itself against the whole
    // window.
    Dialog(
        onDismiss,
        DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // Padding comes after the 85% sizing, so it shrinks the visible surface. On a 400dp-wide
        // window the box is 340dp and the surface is 308dp.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .fillMaxHeight(0.85f)
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            // Choosing a loop reports it and then closes the dialog.
            LoopsTabContent(
                loopsTabViewModel,
                { loop: Loop ->
                    onLoopChosen(loop)
                    // Both calls run in order on the same thread, so if onLoopChosen throws, the
                    // dialog stays open.
                    onDismiss()
                },
                Modifier.fillMaxSize()
            )
        }
    }
}
