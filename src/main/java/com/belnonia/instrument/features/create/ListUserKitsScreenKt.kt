/*
 * Shows the signed-in user's own kits in a grid and lets them create, open, edit, duplicate,
 * delete and publish kits. The screen first needs an instrument config and then an authenticated
 * user id; that id feeds the view model, and the view model's state flows drive the grid, the busy
 * flags and a snackbar. A "refreshAfterEdit" flag in the current back stack entry's saved state
 * triggers a single forced reload, and an 80 dp top padding on the grid leaves room for the user
 * header drawn over it. Publishing goes through a confirmation dialog held in two pieces of local
 * state.
 */
package com.belnonia.instrument.features.create

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.shared.KitEmptyContent
import com.belnonia.instrument.shared.KitErrorContent
import com.belnonia.instrument.shared.KitInfoDialog
import com.belnonia.instrument.shared.KitLoadingContent
import com.belnonia.instrument.shared.KitsGrid
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ListUserKitsScreen(
    viewModel: ListUserKitsViewModel? = null
) {
    // Nothing below depends on auth or the view model, so a missing config shows only the centered
    // error text and returns early.
    val config = LocalInstrumentConfig.current
    if (config == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.error_config_not_found))
        }
        return
    }
    val navController = LocalNavController.current
    // Everything from here down runs only inside RequireAuth's content, which supplies the current
    // user id.
    RequireAuth { currentUserId ->
        val context = LocalContext.current
        // A passed-in view model is used as is. Otherwise viewModel() returns the instance already
        // stored for the current owner, so the factory, with its context, config, user id and
        // edit-route callback, is used only when no instance exists yet.
        val vm: ListUserKitsViewModel = viewModel ?: androidx.lifecycle.viewmodel.compose.viewModel(
            factory = ListUserKitsViewModelFactory(
                context = context,
                config = config,
                userId = currentUserId,
            ) { kitId ->
                navController?.navigate(InstrumentDestinations.editKitRoute(kitId))
            }
        )

        // Forçar refresh ao retornar para a tela
        val backStackEntry = navController?.currentBackStackEntryAsState() ?: return@RequireAuth
        // Keyed on the current back stack entry, so this reruns whenever that entry changes.
        LaunchedEffect(backStackEntry.value) {
            // A missing or false flag does nothing and leaves the key in place.
            backStackEntry.value?.savedStateHandle?.get<Boolean>("refreshAfterEdit")?.let { refresh ->
                if (refresh) {
                    // The flag is removed before refreshing, so later runs with the same entry,
                    // which still see this saved state, do not reload again.
                    backStackEntry.value?.savedStateHandle?.remove<Boolean>("refreshAfterEdit")
                    vm.forceRefresh()
                }
            }
        }
        // Each of these collected values recomposes the screen when the view model emits.
        val uiState by vm.uiState.collectAsState()
        val isOperating by vm.isOperating.collectAsState()
        val offlineKitIds by vm.offlineKitIds.collectAsState()
        val undeletableKitIds by vm.undeletableKitIds.collectAsState()
        val successMessage by vm.successMessage.collectAsState()
        // Local to the composable and set only by the pull gesture below. It does not follow the
        // view model's own loading state.
        var isRefreshing by remember { mutableStateOf(false) }
        val coroutineScope = rememberCoroutineScope()
        // The swipe state is rebuilt from isRefreshing on every recomposition, so flipping the
        // flag shows or hides the spinner.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)

        val snackbarHostState = remember { SnackbarHostState() }
        // These two values go together: the dialog shows only when the flag is true and a kit is
        // held, and both are reset on dismiss or publish.
        var showPublishConfirmationDialog by remember { mutableStateOf(false) }
        var kitToPublish by remember { mutableStateOf<Kit?>(null) }

        // With no auth repository provided, the content returns here and nothing below is drawn.
        // Starting from null means the header first renders with no user.
        val currentUserState = LocalAuthRepository.current?.authState?.collectAsState(initial = null)
            ?: return@RequireAuth
        val currentUser by currentUserState

        // showSnackbar suspends until the snackbar is gone, and only then is the message cleared.
        // Clearing moves the key to null, which runs the effect as a no-op. The same text sent
        // again then counts as a new key and is shown again.
        LaunchedEffect(successMessage) {
            successMessage?.let { message ->
                snackbarHostState.showSnackbar(message)
                vm.clearSuccessMessage()
            }
        }

        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = {
                        EventLog.clickedCreateKit()
                        vm.createNewKit()
                    },
                    containerColor = MaterialTheme.colorScheme.primary
                ) {
                    // The icon has no content description.
                    Icon(Icons.Default.Add, contentDescription = null)
                }
            }
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(paddingValues)
                    .padding(horizontal = 24.dp)
            ) {
                // Only the list area below is pull-to-refresh. The header and the spacer box are
                // siblings drawn on top.
                SwipeRefresh(
                    state = swipeRefreshState,
                    onRefresh = {
                        coroutineScope.launch {
                            // The spinner stays up for forceRefresh plus a further 500 ms, so even
                            // a fast reload shows it briefly.
                            isRefreshing = true
                            vm.forceRefresh()
                            delay(500)
                            isRefreshing = false
                        }
                    }
                ) {
                    // Conteúdo principal
                    when (val state = uiState) {
                        is com.belnonia.instrument.features.create.ListUserKitsUiState.Loading -> {
                            // The full-area loading content replaces the grid during Loading.
                            KitLoadingContent()
                        }
                        is com.belnonia.instrument.features.create.ListUserKitsUiState.Success -> {
                            // An empty kit list shows the empty-state content instead of an empty
                            // grid.
                            if (state.kits.isEmpty()) {
                                KitEmptyContent(isCurrentUser = true)
                            } else {
                                // Every grid action for this user runs through the view model,
                                // except open, which navigates straight to the play route with
                                // source "USER". Publish only stores the kit and opens the
                                // confirmation dialog. The 80 dp top padding keeps the first row
                                // clear of the overlaid header.
                                KitsGrid(
                                    kits = state.kits,
                                    offlineKitIds = offlineKitIds,
                                    undeletableKitIds = undeletableKitIds,
                                    isCurrentUser = true,
                                    isOperating = isOperating,
                                    currentUserId = currentUserId,
                                    onOpen = { kit ->
                                        navController?.navigate(InstrumentDestinations.playKitRoute(kit.id, "USER"))
                                    },
                                    onEdit = { vm.editKit(it.id) },
                                    onDuplicate = { vm.duplicateKit(it.id) },
                                    onDelete = {
                                        EventLog.deletedKit(it.id)
                                        vm.deleteKit(it.id)
                                    },
                                    onPublish = {
                                        kitToPublish = it
                                        showPublishConfirmationDialog = true
                                    },
                                    paddingValues = PaddingValues(
                                        start = 0.dp,
                                        end = 0.dp,
                                        top = 80.dp,
                                        bottom = 16.dp
                                    )
                                )
                            }
                        }
                        is com.belnonia.instrument.features.create.ListUserKitsUiState.Error -> {
                            // Reload here calls loadUserKits, not forceRefresh as the pull gesture
                            // and the back-stack flag do.
                            KitErrorContent(
                                state.message,
                                onReloadClick = { vm.loadUserKits() }
                            )
                        }
                    }
                }

                // Header fixed on top
                UserHeader(currentUser, navController)
                // Garante a largura mínima do banner no layout
                Box(
                    modifier = Modifier
                        .width(LocalBannerDimensions.current.width)
                        .height(1.dp)
                )
            }
        }

        // Modal de confirmação de publicação
        if (showPublishConfirmationDialog && kitToPublish != null) {
            // The dialog is drawn outside the Scaffold. Its !! reads follow the non-null check in
            // the surrounding if. Publishing sends the edited title and description with the
            // stored kit's id. The spinner follows the view model's shared isOperating flag, and
            // both callbacks close the dialog straight away.
            KitInfoDialog(
                title = kitToPublish!!.name,
                description = kitToPublish!!.description,
                showPublishAndClose = true,
                isPublishing = isOperating,
                onDismiss = {
                    showPublishConfirmationDialog = false
                    kitToPublish = null
                },
                onPublish = { title, description ->
                    kitToPublish?.let { kit ->
                        vm.publishKit(kit.id, title, description)
                    }
                    showPublishConfirmationDialog = false
                    kitToPublish = null
                }
            )
        }
    }
}

/**
 * Draws a pill-shaped profile chip that navigates to the "perfil" route when tapped. A null user
 * gets the placeholder icon and an empty name.
 */
@Composable
fun UserHeader(user: User?, navController: NavController) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Clickable comes before padding, so the tap area covers the whole chip, padding included.
        // A RoundedCornerShape of 50 percent makes the ends fully round.
        Row(
            modifier = Modifier
                .clickable { navController.navigate("perfil") }
                .shadow(elevation = 4.dp, shape = RoundedCornerShape(50), clip = false)
                .background(MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(50))
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The remote avatar is loaded only when hasAvatar returns true. A null user or false
            // falls through to the placeholder.
            if (user?.hasAvatar() == true) {
                AsyncImage(
                    model = user.avatarUrl,
                    contentDescription = stringResource(R.string.user_avatar),
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The placeholder keeps the same 36 dp circle as the avatar, so the name text
                // stays in the same place either way.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.AccountCircle,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // With no user, the name is an empty string and the chip still keeps its icon and
            // spacing.
            Text(
                text = user?.displayName ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
