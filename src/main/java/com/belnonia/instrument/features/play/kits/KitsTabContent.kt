/*
 * Renders the kit browsing tab by collecting the view model's kit list, search query, saved,
 * offline and unlock flows, and showing loading, error, empty or grid content inside a
 * swipe-to-refresh, with a search bar drawn above it. A grid tap passes through an ordered gate:
 * premium users go straight through, premium-only kits open an upgrade dialog, task-gated kits
 * open a task dialog, other locked kits open a rewarded-ad dialog, and unlocked kits reach
 * onKitClick. Each dialog is shown while its remembered nullable state is non-null, and is
 * dismissed by setting that state back to null. Completing a task or earning an ad reward is
 * reported to the view model, whose unlock sets are collected here and feed the same gate on the
 * next tap. All feedback goes through one snackbar host, launched in the composition's coroutine
 * scope.
 */
package com.belnonia.instrument.features.play.kits

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.belnonia.instrument.R
import com.belnonia.instrument.core.ads.AdManager
import com.belnonia.instrument.core.ads.RewardedAdPlacement
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.features.play.tasks.UserTask
import com.belnonia.instrument.features.play.tasks.UserTaskDialog
import com.belnonia.instrument.features.settings.LocalPremiumRepository
import com.belnonia.instrument.shared.ExpandableSearchBar
import com.belnonia.instrument.shared.KitEmptyContent
import com.belnonia.instrument.shared.KitErrorContent
import com.belnonia.instrument.shared.KitLoadingContent
import com.belnonia.instrument.shared.KitsGrid
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * instrumentFilter and selectedId are only passed through to KitsGrid, onKitClick runs only once a
 * kit clears the unlock gate, and onUpgradeClick is wired to both the premium dialog and the
 * unlock dialog.
 */
@Composable
fun KitsTabContent(
        viewModel: KitCenterViewModel,
        instrumentFilter: String? = null,
        selectedId: String? = null,
        onKitClick: (Kit) -> Unit,
        onUpgradeClick: () -> Unit = {}
) {
    // Config and both repositories come from composition locals that may be null, and each later
    // use falls back when they are.
    val context = LocalContext.current
    val config = LocalInstrumentConfig.current
    val repository = LocalPremiumRepository.current
    val authRepository = LocalAuthRepository.current

    val uiState by viewModel.uiState.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val offlineKitIds by viewModel.offlineKitIds.collectAsState()
    val savedKitIds by viewModel.savedKitIds.collectAsState()
    val isSavingKit by viewModel.isSavingKit.collectAsState()
    // Without an auth repository, a remembered state holding null is read instead, so currentUser
    // stays null and the save toggle shows the login prompt.
    val currentUser by authRepository?.authState?.collectAsState(initial = null) ?: remember {
        mutableStateOf<User?>(null)
    }
    val isLoggedIn by remember { derivedStateOf { currentUser != null } }
    val currentUserTask by viewModel.currentUserTask.collectAsState()
    val completedTaskKeys by viewModel.completedTaskKeys.collectAsState()
    val unlockedKitsByTask by viewModel.unlockedKitsByTask.collectAsState()
    val adUnlockedKits by viewModel.adUnlockedKits.collectAsState()
    // Read as a plain value on each recomposition rather than collected as state, and false when
    // no premium repository is provided.
    val isPremium = repository?.isPremiumValue() ?: false

    // Keyed on the user id, so this re-runs on login, logout or account switch; it returns early
    // when there is no user or no id, so logging out does not reload saved ids.
    LaunchedEffect(currentUser?.id) {
        val user = currentUser ?: return@LaunchedEffect
        viewModel.loadSavedKitIds(user.id ?: return@LaunchedEffect)
    }

    // Each nullable below drives one dialog: non-null shows it, and null hides it.
    var isRefreshing by remember { mutableStateOf(false) }
    var kitToUnlock by remember { mutableStateOf<Kit?>(null) }
    var premiumKit by remember { mutableStateOf<Kit?>(null) }
    // Pairs the tapped kit with the task read at tap time, so the dialog keeps that task even if
    // currentUserTask changes afterwards.
    var kitToUnlockWithTask by remember { mutableStateOf<Pair<Kit, UserTask?>?>(null) }

    val scope = rememberCoroutineScope()
    // Recreated from isRefreshing on each recomposition, which is how the indicator follows the
    // local flag.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)
    val snackbarHostState = remember { SnackbarHostState() }
    // An AdManager is only obtained when both config and premium repository exist, and it is
    // re-fetched if either changes; null makes the watch-ad button show a snackbar instead.
    val adManager =
            remember(config, repository) {
                if (config != null && repository != null) {
                    AdManager.getInstance(context, config, repository)
                } else {
                    null
                }
            }
    // Preloads the unlock-kit rewarded ad as soon as an AdManager is available, so it is more
    // likely ready when the dialog's button is tapped.
    LaunchedEffect(adManager) {
        adManager?.preloadRewardedAd(RewardedAdPlacement.UNLOCK_KIT.key)
    }

    Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = MaterialTheme.colorScheme.background
    ) { scaffoldPadding ->
        Box(
                modifier =
                        Modifier
                                .fillMaxSize()
                                .padding(scaffoldPadding)
                                .padding(horizontal = 24.dp)
        ) {
            SwipeRefresh(
                    state = swipeRefreshState,
                    onRefresh = {
                        scope.launch {
                            isRefreshing = true
                            viewModel.forceRefresh()
                            // Keep the indicator visible briefly after forcing the refresh
                            delay(500)
                            // Runs in the remembered scope, so leaving the composition cancels the
                            // coroutine before the flag is reset.
                            isRefreshing = false
                        }
                    }
            ) {
                // Copies the delegated state into a local so the branches can smart-cast it to
                // Error and Success.
                when (val state = uiState) {
                    is KitCenterUiState.Loading -> KitLoadingContent()
                    is KitCenterUiState.Error ->
                            KitErrorContent(
                                    message = state.message,
                                    onRetry = { viewModel.loadKits() }
                            )
                    is KitCenterUiState.Success -> {
                        val kits = state.kits
                        if (kits.isEmpty()) {
                            // An empty success result still receives the query, letting the empty
                            // view tell no kits apart from no matches.
                            KitEmptyContent(searchQuery = searchQuery)
                        } else {
                            KitsGrid(
                                    kits = kits,
                                    onKitClick = { kit ->
                                        val unlockTask = currentUserTask
                                        when {
                                            // Branch order is the gate: a non-premium user tapping
                                            // a kit with isPremium and needUserTask both true gets
                                            // the premium dialog, never the task dialog.
                                            isPremium -> {
                                                EventLog.selectedKit(kit.id, kit.name)
                                                onKitClick(kit)
                                            }
                                            kit.isPremium == true -> {
                                                EventLog.blockedByPremiumKit(kit.id)
                                                premiumKit = kit
                                            }
                                            // Needs a current task, so with currentUserTask null a
                                            // task-gated kit falls through to the ad-unlock branch
                                            // below.
                                            kit.needUserTask == true && kit.id !in unlockedKitsByTask &&
                                                    unlockTask != null -> {
                                                kitToUnlockWithTask = kit to unlockTask
                                            }
                                            // A kit in either unlock set skips this branch and
                                            // reaches the else, where it is selected.
                                            kit.id !in unlockedKitsByTask &&
                                                    kit.id !in adUnlockedKits -> {
                                                EventLog.shownUnlockKitDialog(kit.id, kit.name)
                                                kitToUnlock = kit
                                            }
                                            else -> {
                                                EventLog.selectedKit(kit.id, kit.name)
                                                onKitClick(kit)
                                            }
                                        }
                                    },
                                    offlineKitIds = offlineKitIds,
                                    selectedInstrument = instrumentFilter,
                                    isPremium = isPremium,
                                    unlockTaskIcon = currentUserTask?.icon,
                                    unlockedKitsByTask = unlockedKitsByTask,
                                    adUnlockedKitIds = adUnlockedKits,
                                    savedKitIds = savedKitIds,
                                    isSavingKit = isSavingKit,
                                    isLoggedIn = isLoggedIn,
                                    selectedKitId = selectedId,
                                    onSaveToggle = { kit ->
                                        val user = currentUser
                                        if (user != null) {
                                            scope.launch {
                                                // Suspends until the view model reports whether the
                                                // library toggle succeeded.
                                                val success = viewModel.toggleKitInLibrary(kit.id, user.id)
                                                val message =
                                                        if (success) {
                                                            // savedKitIds is the set captured when this lambda
                                                            // was built, before the toggle, so presence there
                                                            // means the kit was just removed.
                                                            if (kit.id in savedKitIds) "Kit removido da biblioteca"
                                                            else "Kit salvo na biblioteca"
                                                        } else {
                                                            "Erro ao salvar kit"
                                                        }
                                                snackbarHostState.showSnackbar(message)
                                            }
                                        } else {
                                            scope.launch {
                                                // Logged-out users get only this prompt, and no save
                                                // is attempted.
                                                snackbarHostState.showSnackbar("Faça login para salvar kits")
                                            }
                                        }
                                    }
                            )
                        }
                    }
                }
            }

            // Declared after SwipeRefresh in the same Box, so it draws on top of the grid, 16dp
            // from the top.
            ExpandableSearchBar(
                    query = searchQuery,
                    onQueryChange = { query ->
                        viewModel.onSearchQueryChange(query)
                        if (query.length >= 3) EventLog.searchedKit(query)
                    },
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp)
            )

            // Dismissing only clears the state, and upgrading calls onUpgradeClick before clearing
            // it.
            premiumKit?.let { kit ->
                PremiumKitDialog(
                        kit,
                        { premiumKit = null },
                        {
                            onUpgradeClick()
                            premiumKit = null
                        }
                )
            }

            // The task in the pair is never null coming from the tap handler, which requires a
            // current task before setting it.
            kitToUnlockWithTask?.let { (kit, task) ->
                task?.let { actualTask ->
                    UserTaskDialog(
                            actualTask,
                            kit.id,
                            { kitToUnlockWithTask = null },
                            onTaskCompleted = { taskKey, kitId ->
                                scope.launch {
                                    EventLog.completedUserTask(taskKey, actualTask.title, kitId)
                                    // The dialog is cleared only after the view model records
                                    // completion and the unlock, and the snackbar comes last
                                    // because showSnackbar suspends until it is dismissed.
                                    viewModel.completeCurrentTask(taskKey, kitId)
                                    kitToUnlockWithTask = null
                                    snackbarHostState.showSnackbar("Tarefa completada! Kit desbloqueado.")
                                }
                            }
                    )
                }
            }

            kitToUnlock?.let { kit ->
                UnlockKitDialog(
                        kit,
                        { kitToUnlock = null },
                        {
                            Log.d("KitsTabContent", "onWatchAdClick chamado para kit: ${kit.name}")
                            // Rewarded ads are shown against an activity, so without one the user
                            // only gets an error snackbar.
                            val activity = context.findActivity()
                            if (activity == null) {
                                Log.e("KitsTabContent", "Activity é null, não pode mostrar anúncio")
                                scope.launch {
                                    snackbarHostState.showSnackbar("Erro ao carregar anúncio. Tente novamente.")
                                }
                            } else if (adManager == null) {
                                Log.e("KitsTabContent", "AdManager é null, não pode mostrar anúncio")
                                scope.launch {
                                    snackbarHostState.showSnackbar("Anúncio não disponível. Tente novamente.")
                                }
                            } else {
                                val placement = RewardedAdPlacement.UNLOCK_KIT
                                Log.d("KitsTabContent", "Tentando mostrar rewarded ad para ${placement.key}")
                                // Arguments are activity, placement key, a reward callback, a
                                // callback for closing without reward, and a trailing error
                                // callback.
                                adManager.showRewardedAd(
                                        activity,
                                        placement.key,
                                        {
                                            // Both unlock and selection events are logged here,
                                            // then the coroutine marks the ad unlock, opens the
                                            // kit, closes the dialog and shows the suspending
                                            // snackbar last.
                                            Log.d("KitsTabContent", "Recompensa ganha! Desbloqueando kit ${kit.id}")
                                            EventLog.unlockedKit(kit.id)
                                            EventLog.selectedKit(kit.id, kit.name)
                                            scope.launch {
                                                viewModel.markKitUnlockedByAd(kit.id)
                                                onKitClick(kit)
                                                kitToUnlock = null
                                                snackbarHostState.showSnackbar(
                                                        context.getString(R.string.kit_unlocked)
                                                )
                                            }
                                        },
                                        { Log.d("KitsTabContent", "Anúncio fechado sem recompensa") }
                                ) { error ->
                                    Log.e("KitsTabContent", "Anúncio falhou: $error")
                                    // Failure leaves the unlock dialog open, so the user can try
                                    // again or choose upgrade.
                                    scope.launch {
                                        snackbarHostState.showSnackbar(
                                                "Nenhum anúncio disponível no momento. Tente novamente em instantes."
                                        )
                                    }
                                }
                            }
                        },
                        {
                            // Upgrading from the unlock dialog also closes it.
                            onUpgradeClick()
                            kitToUnlock = null
                        }
                )
            }
        }
    }
}
