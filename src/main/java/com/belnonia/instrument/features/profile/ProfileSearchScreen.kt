/*
 * Builds the profile search page and the grid that both discovery pages share. ProfileSearchScreen
 * owns a ProfileDiscoveryViewModel in search mode. The text field writes through
 * updateSearchQuery, and the screen reads back the query and the loading-more flag. The grid state
 * is kept here so the screen can watch how far the user has scrolled and call loadMore.
 * ProfileDiscoveryContent turns each UI state into a spinner, a message or cards, and sends follow
 * taps to toggleFollow.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.currentCommunityUser
import kotlinx.coroutines.delay

/**
 * Route "profile_search": random profiles at first, then profiles whose name or bio matches what is typed, paged
 * as the grid scrolls; a card opens the profile, its button follows it (signed-in viewers only).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileSearchScreen() {
    val navController = LocalNavController.current
    val userId = currentCommunityUser()?.id
    // The key carries the user id, so signing in or out gives a fresh view model instead of one
    // built for the previous viewer.
    val viewModel: ProfileDiscoveryViewModel = viewModel(
        key = "profile_search_$userId",
        factory = ProfileDiscoveryViewModel.Factory(ProfileDiscoveryMode.SEARCH, userId.orEmpty()),
    )
    val query by viewModel.searchQuery.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val gridState = rememberLazyGridState()

    // Logged once the typing pauses, as the search itself runs.
    LaunchedEffect(query) {
        // Each new query cancels the previous effect while it is still in its delay, so typing a,
        // ab, abc quickly logs only abc. A blank query is never logged.
        if (query.isNotBlank()) {
            delay(500)
            EventLog.profileSearchUsed(query)
        }
    }
    // The next page is asked for when the last cards show.
    val nearEnd by remember {
        derivedStateOf {
            val info = gridState.layoutInfo
            // True once the last visible card is among the last four. With 20 items, a last
            // visible index of 16 or more counts as near the end; an empty grid never does.
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 4
        }
    }
    // Keyed on the boolean, so loadMore runs when nearEnd turns true, not on every scroll frame.
    // It fires again only after the grid grows and the user scrolls near the new end.
    LaunchedEffect(nearEnd) { if (nearEnd) viewModel.loadMore() }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = { IconButton(onClick = { navController?.popBackStack() }) { backIcon() } },
                title = {
                    TextField(
                        value = query,
                        onValueChange = viewModel::updateSearchQuery,
                        placeholder = { searchHint() },
                        leadingIcon = { searchIcon() },
                        trailingIcon = if (query.isEmpty()) null else {
                            { IconButton(onClick = { viewModel.updateSearchQuery("") }) { clearIcon() } }
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                },
            )
        },
    ) { padding ->
        ProfileDiscoveryContent(viewModel, userId, gridState, Modifier.padding(padding), retry = null) {
            // The loading row spans both columns, so it sits alone under the last cards instead of
            // filling one grid cell.
            if (isLoadingMore) item(span = { GridItemSpan(maxLineSpan) }) { loadingIndicatorItem() }
        }
    }
}

/**
 * The discovery view model's state: a spinner, a message (with [retry], when given, under it) or the grid of
 * profile cards; [footer] adds items after the cards.
 */
@Composable
internal fun ProfileDiscoveryContent(
    viewModel: ProfileDiscoveryViewModel,
    userId: String?,
    gridState: LazyGridState,
    modifier: Modifier,
    retry: (@Composable () -> Unit)?,
    onFollowed: (String) -> Unit = {},
    footer: androidx.compose.foundation.lazy.grid.LazyGridScope.() -> Unit = {},
) {
    val navController = LocalNavController.current
    val uiState by viewModel.uiState.collectAsState()
    // Cards read their follow state from this set rather than from the profile result, so a toggle
    // only needs the view model to update the set.
    val followed by viewModel.followedProfiles.collectAsState()
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Binding uiState to a local lets the when branches smart-cast it, since a delegated
        // property cannot be smart-cast.
        when (val state = uiState) {
            is ProfileDiscoveryUiState.Loading -> CircularProgressIndicator()
            is ProfileDiscoveryUiState.Empty -> DiscoveryMessage(state.message, MaterialTheme.colorScheme.onSurface, retry)
            is ProfileDiscoveryUiState.Error -> DiscoveryMessage(state.message, MaterialTheme.colorScheme.error, retry)
            is ProfileDiscoveryUiState.Success -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                state = gridState,
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
                // Keys are profile ids, so cards keep their place and state as pages are appended.
                // The lazy grid does not accept the same key twice, so each id must appear only
                // once in the list.
                items(state.profiles, key = { it.id }) { profile ->
                    ProfileCardCompact(
                        profile = profile,
                        isFollowing = profile.id in followed,
                        onClick = { navController?.navigate(InstrumentDestinations.publicProfileRoute(it.id)) },
                        onFollowClick = {
                            if (it.id !in followed) onFollowed(it.id)
                            viewModel.toggleFollow(it.id)
                        },
                        showFollowButton = userId != null,
                    )
                }
                // Footer items exist only in the Success branch, so the loading row never shows
                // beside the spinner or a message.
                footer()
            }
        }
    }
}

@Composable
private fun DiscoveryMessage(message: String, color: androidx.compose.ui.graphics.Color, retry: (@Composable () -> Unit)?) {
    androidx.compose.foundation.layout.Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(message, color = color, style = MaterialTheme.typography.bodyLarge)
        // Without retry, as on the search page, the message stands alone.
        retry?.invoke()
    }
}
