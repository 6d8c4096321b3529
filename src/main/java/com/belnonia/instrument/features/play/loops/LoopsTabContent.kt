/*
 * Shows the instrument's loops as a searchable grid with pull to refresh, and puts locked loops
 * behind a rewarded ad. LoopsTabContent collects four things from the view model: the UI state,
 * the search query, the set of ad-unlocked loops and the premium flag. It passes the loops, the
 * set and the flag, with a selection callback and an unlock-dialog callback, to the grid item
 * builder. Every selection goes through chooseLoop, which logs the choice and then notifies the
 * caller. A remembered loopToUnlock drives the unlock dialog, and a completed rewarded ad marks
 * the loop unlocked, closes the dialog and selects the loop.
 */
package com.belnonia.instrument.features.play.loops

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.ads.AdManager
import com.belnonia.instrument.core.ads.RewardedAdPlacement
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.play.Loop
import com.belnonia.instrument.features.play.kits.findActivity
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.shared.CoverCardFrame
import com.belnonia.instrument.shared.ExpandableSearchBar
import com.belnonia.instrument.shared.KitLoadingContent
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch

/**
 * Label of the retry button in the error state; declaring it on RowScope confines its use to
 * Row-based content lambdas such as a Button's.
 */
@Composable
fun RowScope.loopsRetryContent() {
    Text(stringResource(R.string.action_retry))
}

/**
 * The loops of the app's instrument: search, pull to refresh, and a grid in which a loop is chosen at once when the
 * user is premium or unlocked it with an ad, and otherwise offered in [UnlockLoopDialog] for a rewarded ad.
 */
@Composable
fun LoopsTabContent(
    viewModel: LoopsTabViewModel,
    onLoopSelected: (Loop) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Config and premium repository come from composition locals and may be null, which is why the
    // ad manager below is nullable.
    val context = LocalContext.current
    val config = LocalInstrumentConfig.current
    val premiumRepository = LocalPremiumRepository.current
    val navController = LocalNavController.current
    val uiState by viewModel.uiState.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val adUnlockedLoops by viewModel.adUnlockedLoops.collectAsState()
    val isUserPremium by viewModel.isUserPremium.collectAsState()
    // Held as the MutableState itself rather than a delegate, so refreshLoops receives the holder
    // and can write its value.
    val isRefreshing = remember { mutableStateOf(false) }
    // Non-null means the unlock dialog is showing for that loop; dismissing, earning the reward
    // and going to Premium set it back to null, while the failure snackbars leave the dialog open
    // for another try.
    var loopToUnlock by remember { mutableStateOf<Loop?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Keyed on config and premiumRepository, so the manager is looked up again only when one of
    // them changes; it stays null unless both are present.
    val adManager = remember(config, premiumRepository) {
        if (config != null && premiumRepository != null) AdManager.getInstance(context, config, premiumRepository) else null
    }
    // Reruns when adManager changes, e.g. from null to an instance; while it is null the safe call
    // does nothing.
    LaunchedEffect(adManager) {
        adManager?.preloadRewardedAd(RewardedAdPlacement.UNLOCK_LOOP.key)
    }
    // Grid taps and ad rewards share this path, so both log the selection before the caller is
    // told.
    val chooseLoop: (Loop) -> Unit = { loop ->
        EventLog.selectedLoop(loop.id)
        onLoopSelected(loop)
    }

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 24.dp)) {
            // Reading isRefreshing.value here makes the swipe indicator follow the flag as
            // refreshLoops updates it.
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing.value),
                onRefresh = { scope.launch { refreshLoops(viewModel, isRefreshing) } },
            ) {
                // Binding uiState to a local val allows the smart casts to Error and Success,
                // which a delegated property does not permit.
                when (val state = uiState) {
                    is LoopsTabUiState.Loading -> KitLoadingContent()
                    is LoopsTabUiState.Error -> Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(state.message, color = MaterialTheme.colorScheme.error)
                        // Retry calls loadLoops directly and does not touch isRefreshing, so no
                        // swipe spinner appears.
                        Button(onClick = { viewModel.loadLoops() }, modifier = Modifier.padding(top = 16.dp)) { loopsRetryContent() }
                    }
                    is LoopsTabUiState.Success -> {
                        // Built once per recomposition of the Success branch and then invoked for
                        // each index inside the grid.
                        val itemContent = LoopsGridItemContent(
                            state.loops,
                            adUnlockedLoops,
                            isUserPremium,
                            onShowUnlockDialog = { loop ->
                                EventLog.shownUnlockLoopDialog(loop.id, loop.name)
                                loopToUnlock = loop
                            },
                            onLoopClick = chooseLoop,
                        )
                        // The 80dp top padding leaves room for the search bar that the Box draws
                        // over the top of the grid.
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(minSize = 140.dp),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(top = 80.dp, bottom = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Keys are the loop ids, so tiles keep their identity when the list
                            // changes; ids must be unique within the list because lazy grids
                            // reject duplicate keys.
                            items(
                                count = state.loops.size,
                                key = { index -> state.loops[index].id },
                                contentType = LoopsGridContentTypeWrapper(LoopsGridNullKey, state.loops),
                            ) { index -> itemContent(this, index) }
                        }
                    }
                }
            }
            // Declared after SwipeRefresh in the Box, so it is drawn on top of the grid.
            ExpandableSearchBar(
                query = searchQuery,
                onQueryChange = viewModel::onSearchQueryChange,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            )
        }
    }

    // The lambda captures the loop, so the reward callback still refers to it after loopToUnlock
    // is cleared.
    loopToUnlock?.let { loop ->
        UnlockLoopDialog(
            loop = loop,
            onDismiss = { loopToUnlock = null },
            onWatchAd = {
                val activity = context.findActivity()
                when {
                    // The activity is checked before the ad manager; either failure only posts a
                    // snackbar and keeps the dialog open.
                    activity == null -> scope.launch { showLoadingAdSnackbar(snackbarHostState, context) }
                    adManager == null -> scope.launch { showAdUnavailableSnackbar(snackbarHostState, context) }
                    else -> adManager.showRewardedAd(
                        activity,
                        RewardedAdPlacement.UNLOCK_LOOP.key,
                        {
                            // Order matters: the loop is marked unlocked and the dialog is closed
                            // before the loop is selected, and the snackbar is launched last.
                            EventLog.unlockedLoop(loop.id)
                            viewModel.markLoopUnlockedByAd(loop.id)
                            loopToUnlock = null
                            chooseLoop(loop)
                            scope.launch { showLoopUnlockedSnackbar(snackbarHostState, context) }
                        },
                        {},
                    ) { scope.launch { showNoAdAvailableSnackbar(snackbarHostState, context) } }
                }
            },
            onUnlockAll = {
                loopToUnlock = null
                navController?.navigate(InstrumentDestinations.premiumRoute("unlock_loop_dialog"))
            },
        )
    }
}

/**
 * A loop of the grid: its cover and name, with the ad mark while it is locked (neither premium nor unlocked by an ad).
 */
@Composable
fun LoopCard(loop: Loop, onClick: () -> Unit, isUserPremium: Boolean, isAdUnlocked: Boolean) {
    CoverCardFrame(loop.coverUrl, loop.name, false, onClick) {
        // The ad mark shows only when both flags are false; being premium or having an ad unlock
        // is enough to hide it.
        if (!isUserPremium && !isAdUnlocked) {
            Icon(
                Icons.Default.PlayCircle,
                contentDescription = stringResource(R.string.watch_ad_and_access),
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
