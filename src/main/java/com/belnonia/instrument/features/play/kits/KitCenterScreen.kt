/*
 * Shows a two-page pager with a tab row, one page for kits and one for audio (loops, recordings
 * and music). Both pages end in the caller's onKitChosen. Picking a kit records it in
 * SelectedKitManager first. Picking a loop or music records that item, then navigates with the
 * last selected kit, or else the first kit the kit view model has loaded. A LaunchedEffect watches
 * the pager's current page and logs an analytics event on each tab change.
 */
package com.belnonia.instrument.features.play.kits

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.state.SelectedKitManager
import com.belnonia.instrument.core.state.SelectedLoopManager
import com.belnonia.instrument.core.state.SelectedMusicManager
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.LoopRepository
import com.belnonia.instrument.features.play.Music
import com.belnonia.instrument.features.play.audio.AudioTabContent
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel
import com.belnonia.instrument.features.play.loops.LoopsTabViewModelFactory
import com.belnonia.instrument.features.play.music.MusicSelectorViewModel
import com.belnonia.instrument.features.play.music.MusicSelectorViewModelFactory
import com.belnonia.instrument.features.play.recordings.RecordingsListViewModel
import com.belnonia.instrument.features.play.recordings.RecordingsListViewModelFactory
import com.belnonia.instrument.features.settings.LocalPremiumRepository

/**
 * initialPage is an index into PlaySubTab.entries and is clamped before use, so out-of-range
 * values do not fail. onDismiss is only wired to the kits page's upgrade action.
 */
@Composable
fun KitCenterScreen(
    config: InstrumentConfig,
    onKitChosen: (Kit) -> Unit,
    onStringPair: (String, String) -> Unit = { _, _ -> },
    initialPage: Int = 0,
    onDismiss: () -> Unit = {},
) {
    val context = LocalContext.current
    val bannerDimensions = LocalBannerDimensions.current
    val authRepository = LocalAuthRepository.current
    val premiumRepository = LocalPremiumRepository.current

    // Each view model is scoped to the surrounding ViewModelStoreOwner. Its factory is used only
    // the first time, so a later recomposition with a different config keeps the existing
    // instance.
    val kitViewModel: KitCenterViewModel = viewModel(
        factory = KitCenterViewModelFactory(context, config)
    )
    val loopViewModel: LoopsTabViewModel = viewModel(
        factory = LoopsTabViewModelFactory(context, config, premiumRepository = premiumRepository)
    )
    val recordingsViewModel: RecordingsListViewModel = viewModel(
        factory = RecordingsListViewModelFactory(context, config, authRepository)
    )
    // remember keeps one LoopRepository for as long as this composable stays in the composition.
    // The loop callback below writes the chosen loop into it.
    val loopRepository = remember { LoopRepository(context, config) }
    // The music is stored in SelectedMusicManager before navigation, so it is already set when
    // onKitChosen runs. Keying remember on kitViewModel and onKitChosen rebuilds the lambda when
    // the caller passes a new onKitChosen.
    val onMusicChosen: (Music) -> Unit = remember(kitViewModel, onKitChosen) {
        { music ->
            SelectedMusicManager.setSelectedMusic(music)
            // A null result means no kit was ever selected and the kit list is not loaded or is
            // empty. In that case the music stays selected but nothing navigates.
            val kit = getKitForNavigation(kitViewModel)
            if (kit != null) {
                onKitChosen(kit)
            } else {
                Log.w("KitCenter", "Nenhum kit disponível para tocar com música")
            }
        }
    }
    // The view model factory only runs when the view model is first created, so the stored view
    // model is handed this composition's callback.
    val musicViewModel: MusicSelectorViewModel = viewModel(
        factory = MusicSelectorViewModelFactory(context, onMusicChosen)
    )
    musicViewModel.onMusicSelected = onMusicChosen

    // The exhaustive when blocks below cover only KITS and AUDIO, so there are two entries and the
    // range is 0..1. For example, initialPage 5 becomes 1 and -3 becomes 0.
    val initialTabIndex = initialPage.coerceIn(0, PlaySubTab.entries.size - 1)
    val pagerState = rememberPagerState(initialPage = initialTabIndex) { PlaySubTab.entries.size }
    val coroutineScope = rememberCoroutineScope()

    // Logs an analytics event whenever the visible tab changes
    LaunchedEffect(pagerState) {
        // Starting from the current page means the first value the flow emits, the initial page,
        // is not logged. Only real tab changes count.
        var previousPage = pagerState.currentPage
        snapshotFlow { pagerState.currentPage }.distinctUntilChanged().collect { page ->
            if (page != previousPage) {
                // page comes from the pager, whose page count is PlaySubTab.entries.size, so
                // indexing entries here stays in range.
                when (PlaySubTab.entries[page]) {
                    PlaySubTab.KITS -> EventLog.navigatedToKitsTab()
                    PlaySubTab.AUDIO -> EventLog.navigatedToAudioTab()
                }
                previousPage = page
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            // TabRow com padding end para não sobrepor o banner
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        end = 40.dp + bannerDimensions.width
                    ),
                tabs = {
                    PlaySubTab.entries.forEachIndexed { index, tab ->
                        Tab(
                            selected = pagerState.currentPage == index,
                            onClick = {
                                coroutineScope.launch {
                                    // animateScrollToPage suspends, so it runs in the
                                    // composition's coroutine scope. The resulting page change is
                                    // what triggers the analytics effect above.
                                    pagerState.animateScrollToPage(index)
                                }
                            },
                            text = { Text(stringResource(tab.titleResId)) }
                        )
                    }
                }
            )

            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                when (PlaySubTab.entries[page]) {
                    PlaySubTab.KITS -> KitsTabContent(
                        viewModel = kitViewModel,
                        selectedId = SelectedKitManager.getLastSelectedKit()?.id,
                        onKitClick = remember(onKitChosen) {
                            { kit: Kit ->
                                SelectedKitManager.setSelectedKit(kit)
                                // The kit is stored in SelectedKitManager before navigation. Later
                                // loop or music picks therefore reuse this kit through
                                // getKitForNavigation.
                                onKitChosen(kit)
                            }
                        },
                        onUpgradeClick = onDismiss
                    )

                    // Recording selection is passed straight to the caller's onStringPair. Unlike
                    // loops and music, it does not navigate to a kit here.
                    PlaySubTab.AUDIO -> AudioTabContent(
                        loopsViewModel = loopViewModel,
                        recordingsViewModel = recordingsViewModel,
                        musicViewModel = musicViewModel,
                        onLoopSelected = remember(loopRepository, kitViewModel, onKitChosen) {
                            { loop: Loop ->
                                Log.d("KitCenter", "Loop selecionado: ${loop.name}")
                                // The loop is stored in two places, the global SelectedLoopManager
                                // and the remembered LoopRepository, before any navigation. Both
                                // are set even when no kit is found.
                                SelectedLoopManager.setSelectedLoop(loop)
                                loopRepository.setCurrentLoop(loop)

                                // Navegar para um kit com o loop
                                val kit = getKitForNavigation(kitViewModel)
                                if (kit != null) {
                                    onKitChosen(kit)
                                } else {
                                    Log.w("KitCenter", "Nenhum kit disponível para tocar com loop")
                                }
                            }
                        },
                        onRecordingSelected = onStringPair
                    )
                }
            }
        }
    }
}

/**
 * The last selected kit takes priority. Only when there is none does it read the view model's
 * current state. If the state is Success with kits [A, B], it returns A. If the state is Loading
 * or any other non-Success state, or the list is empty, it returns null.
 */
private fun getKitForNavigation(viewModel: KitCenterViewModel): Kit? {
    return SelectedKitManager.getLastSelectedKit()
        ?: (viewModel.uiState.value as? KitCenterUiState.Success)?.kits?.firstOrNull()
}
