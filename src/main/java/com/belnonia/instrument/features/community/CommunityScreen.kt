/*
 * Shows the community feed for a signed-in user. It collects the view model's flows into Compose
 * state and renders a loading indicator, an error message or a paged staggered grid of feed items,
 * with a create-post button and a top-left row holding a profile-search button and a column
 * toggle. The column count is kept in shared preferences. The comments sheet is driven by two
 * nullable string states that are always set or cleared together. The sheet is shown while the kit
 * id is non-null, and an effect keyed on both ids runs each time they change. The navigation
 * helpers store the selected object in a manager before navigating to a route that carries only
 * its id.
 */
package com.belnonia.instrument.features.community

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.ViewAgenda
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.belnonia.instrument.R
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.banner.BannerDimensions
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions
import com.belnonia.instrument.features.community.components.CommentsSheet
import com.belnonia.instrument.features.community.models.Comment
import com.belnonia.instrument.features.community.models.CommunityUser
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedPost
import com.belnonia.instrument.features.community.models.PublishedRecording
import com.belnonia.instrument.features.auth.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Number of items from the end of the grid at which the next page is requested. For example, with
 * 20 items the request fires once the last visible index reaches 17.
 */
private const val LOAD_MORE_THRESHOLD = 3

//region Content
@Composable
fun CommunityScreen(
    viewModel: CommunityViewModel = viewModel(factory = CommunityViewModel.Factory())
) {
    // These composition locals are read outside RequireAuth and passed down, so the content
    // receives them as plain parameters.
    val navController = LocalNavController.current
    val bannerDimensions = LocalBannerDimensions.current

    // The content is built only inside this lambda, which supplies the user id.
    RequireAuth { userId ->
        CommunityScreenContent(viewModel, bannerDimensions, navController, userId)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CommunityScreenContent(
    viewModel: CommunityViewModel,
    bannerDimensions: BannerDimensions,
    navController: NavController?,
    userId: String
) {
    // This can be null, which is checked when the user state is built below.
    val authRepository = LocalAuthRepository.current
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered so the preferences lookup runs once while the screen stays composed. The file
    // name and the "column_count" key must match those used in toggleColumnCount.
    val prefs = remember { context.getSharedPreferences("community_prefs", Context.MODE_PRIVATE) }

    // The Unit key makes this run once on entering composition; recomposition does not restart it.
    LaunchedEffect(Unit) {
        loadCommunityState(viewModel)
    }

    // Without a repository, a remembered state holding null is used instead, so user reads as null
    // and the effect below still receives a State.
    val userState = if (authRepository != null) authRepository.authState.collectAsState(initial = null) else remember { mutableStateOf<User?>(null) }
    val user by userState
    // Each collectAsState below recomposes the screen whenever its flow emits.
    val uiState by viewModel.uiState.collectAsState()
    val isSavingKit by viewModel.isSavingKit.collectAsState()
    val savedKitIds by viewModel.savedKitIds.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val isLoadingComments by viewModel.isLoadingComments.collectAsState()
    val isPostingComment by viewModel.isPostingComment.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val hasMoreItems by viewModel.hasMoreItems.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // Column layout preference
    val columnCount = remember { mutableStateOf(prefs.getInt("column_count", 1)) }

    // Runs when the signed-in user changes
    LaunchedEffect(user?.id) {
        // Keyed on the user id, so this reruns on sign-in, sign-out and account change. The State
        // itself is passed so the effect can read its current value.
        loadUserComments(userState, viewModel)
    }

    // Comments state
    val commentsSheetKitId = remember { mutableStateOf<String?>(null) }
    // Set together with the kit id by setStringStates and cleared together by clearStringStates;
    // the post path in launchSearch needs this id to be non-null.
    val commentsSheetCommentId = remember { mutableStateOf<String?>(null) }
    // With skipPartiallyExpanded set, the sheet opens straight to its expanded height.
    val commentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Runs when the item whose comments are shown changes
    LaunchedEffect(commentsSheetKitId.value, commentsSheetCommentId.value) { recomposeCommunityScreen(viewModel, commentsSheetKitId, commentsSheetCommentId) }

    // Children are drawn in order, so the action button and the top-left button row sit on top of
    // whichever feed state is shown.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {
        // Main Content
        when (val state = uiState) {
            is CommunityUiState.Loading -> {
                // The top padding equals the banner height, which keeps the spinner centred below
                // the banner.
                Log.d("CommunityScreen", "\uD83D\uDFE1 Exibindo LOADING indicator")
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = bannerDimensions.height),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            is CommunityUiState.Error -> {
                // The banner-height padding is applied first, then 32dp on every side around the
                // message.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = bannerDimensions.height)
                        .padding(32.dp), contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "\u26A0\uFE0F", style = MaterialTheme.typography.displayLarge
                        )
                        Spacer(Modifier.size(16.dp))
                        Text(
                            text = state.message,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }

            is CommunityUiState.Success -> {
                // Only the success state carries feed items; paging, refresh and comment flags
                // come from their own flows.
                Log.d("CommunityScreen", "\uD83D\uDFE2 Exibindo SUCCESS com ${state.feedItems.size} itens")
                // Each callback wraps a helper below. The banner height becomes the grid's top
                // padding, with 20dp added inside FeedContent.
                FeedContent(
                    feedItems = state.feedItems,
                    viewModel = viewModel,
                    user = user,
                    isLoadingMore = isLoadingMore,
                    hasMoreItems = hasMoreItems,
                    isRefreshing = isRefreshing,
                    columnCount = columnCount.value,
                    onLoadMore = { loadMore(viewModel) },
                    onRefresh = { refreshFeed(viewModel) },
                    onKitClick = { kit -> openKitDetail(kit, navController) },
                    onRecordingClick = { recording -> openRecordingDetail(navController, recording) },
                    onPostClick = { post -> openPostDetail(navController, post) },
                    onCommentsClick = { kitId, commentId ->
                        setStringStates(commentsSheetKitId, commentsSheetCommentId, kitId, commentId)
                    },
                    onUserClick = { communityUser -> openPublicProfile(navController, communityUser) },
                    topPadding = bannerDimensions.height
                )
            }
        }

        // FAB para Criar Post (todos os usuários autenticados)
        FloatingActionButton(
            onClick = {
                openCreatePost(navController)
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp),
            containerColor = MaterialTheme.colorScheme.primary
        ) {
            // The content description is null.
            Icon(Icons.Default.Add, contentDescription = null)
        }

        // Buttons Row no topo esquerda
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Profile Search Button
            FilledTonalButton(
                onClick = {
                    openProfileSearch(navController)
                },
            ) {
                // This label is a literal rather than a string resource.
                Text("Perfil")
            }

            // Column Toggle Button
            FilledTonalIconButton(onClick = {
                toggleColumnCount(prefs, columnCount)
            }) {
                // Recomposes when the toggle writes columnCount, so the icon follows the current
                // layout.
                columnToggleIcon(columnCount)
            }
        }
    }

    // Comments Sheet
    val sheetKitId = commentsSheetKitId.value
    // The id is copied into a local so the lambdas capture a non-null String. Clearing both ids
    // removes the sheet and also restarts the comments effect keyed on them.
    if (sheetKitId != null) {
        // The arguments are positional, so their order must match CommentsSheet's parameter list:
        // comments, dismiss, send, comment like, user tap, sheet state, then the two loading
        // flags.
        CommentsSheet(
            comments,
            { clearStringStates(commentsSheetKitId, commentsSheetCommentId) },
            { text -> launchSearch(commentsSheetCommentId, coroutineScope, viewModel, sheetKitId, text) },
            { comment -> onCommentClick(viewModel, comment) },
            { communityUser ->
                openProfileAndReset(navController, commentsSheetKitId, commentsSheetCommentId, communityUser)
            },
            commentsSheetState,
            isLoadingComments,
            isPostingComment
        )
    }
}

/**
 * Renders the grid with swipe refresh and requests the next page when the user scrolls near the
 * end. It shows an empty message when there are no items and no load is running.
 */
@Composable
private fun FeedContent(
    feedItems: List<FeedItem>,
    viewModel: CommunityViewModel,
    user: User?,
    isLoadingMore: Boolean,
    hasMoreItems: Boolean,
    isRefreshing: Boolean,
    columnCount: Int,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onKitClick: (PublishedKit) -> Unit,
    onRecordingClick: (PublishedRecording) -> Unit,
    onPostClick: (PublishedPost) -> Unit,
    onCommentsClick: (String, String) -> Unit,
    onUserClick: (CommunityUser) -> Unit,
    topPadding: Dp
) {
    // A single scope is shared by every row, and it lives as long as FeedContent stays composed.
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyStaggeredGridState()
    // The state is created with the current flag, so the refresh indicator follows the view
    // model's isRefreshing flow.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)
    // A single map for the whole grid. It is held here rather than in rows, so it outlasts rows
    // that scroll out and are disposed.
    val itemFlags = remember { mutableStateOf(emptyMap<String, Boolean>()) }

    // Trigger lazy loading
    val shouldLoadMore = remember(isLoadingMore, hasMoreItems) {
        // derivedStateOf re-reads layoutInfo on scroll but only signals when the Boolean flips.
        // isLoadingMore and hasMoreItems are plain captured values, not state reads, so they are
        // remember keys and the derived state is rebuilt when either changes.
        derivedStateOf {
            // With nothing visible the index falls back to 0. If the grid has no items, 0 >= 0 - 3
            // holds, so a load is requested whenever more items exist and none is loading.
            val lastVisibleItem =
                listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // This count includes the loading indicator item while it is shown.
            val totalItems = listState.layoutInfo.totalItemsCount
            lastVisibleItem >= totalItems - LOAD_MORE_THRESHOLD && hasMoreItems && !isLoadingMore
        }
    }

    // Keyed on the Boolean, so the effect fires on each false-to-true change and not while it
    // stays true. Example: the last visible index is 17 of 20, so a load starts and isLoadingMore
    // turns the value false. When that load ends, a rebuilt state that is still near the end turns
    // true again and fetches the next page.
    LaunchedEffect(shouldLoadMore.value) {
        if (shouldLoadMore.value) {
            onLoadMore()
        }
    }

    // While a page is loading, the grid is shown instead, holding only the loading indicator item.
    if (feedItems.isEmpty() && !isLoadingMore) {
        // Empty state
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp), contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = Icons.Default.SearchOff,
                    contentDescription = stringResource(R.string.community_no_results),
                    modifier = Modifier.size(64.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.size(16.dp))
                Text(
                    text = stringResource(R.string.community_no_results),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    } else {
        // Only the grid is wrapped, so the empty state cannot be pulled to refresh.
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize()
        ) {
            // columnCount is 1 or 2 as written by toggleColumnCount. A different stored value is
            // used as it stands.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(columnCount),
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 24.dp, top = topPadding + 20.dp, end = 24.dp, bottom = 16.dp),
                verticalItemSpacing = 32.dp,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Keys come from item ids, so rows keep their state when items shift. Lazy grids
                // reject duplicate keys, so ids must be unique across the whole feed.
                items(feedItems.size, key = { index -> feedItemKey(feedItems[index]) }) { index ->
                    FeedItemRow(
                        item = feedItems[index],
                        columnCount = columnCount,
                        onKitClick = onKitClick,
                        onRecordingClick = onRecordingClick,
                        onPostClick = onPostClick,
                        user = user,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        onCommentsClick = onCommentsClick,
                        onUserClick = onUserClick,
                        itemFlags = itemFlags
                    )
                }

                // The indicator item is appended only while a page is loading and more items
                // remain.
                if (isLoadingMore && hasMoreItems) {
                    item {
                        LoadingIndicatorItem()
                    }
                }
            }
        }
    }
}

@Composable
private fun LazyStaggeredGridItemScope.FeedItemRow(
    item: FeedItem,
    columnCount: Int,
    onKitClick: (PublishedKit) -> Unit,
    onRecordingClick: (PublishedRecording) -> Unit,
    onPostClick: (PublishedPost) -> Unit,
    user: User?,
    coroutineScope: CoroutineScope,
    viewModel: CommunityViewModel,
    onCommentsClick: (String, String) -> Unit,
    onUserClick: (CommunityUser) -> Unit,
    itemFlags: MutableState<Map<String, Boolean>>
) {
    // The row is the grid's item content for this one item; itemFlags holds the likes in flight.
    val content = remember(item, columnCount, user, viewModel) {
        // The item is wrapped in a one-element list. The result is rebuilt only when the item,
        // column count, user or view model changes.
        FeedItemContent(listOf(item), columnCount, onKitClick, onRecordingClick, onPostClick, user, coroutineScope, viewModel, onCommentsClick, onUserClick, itemFlags)
    }
    // Index 0 points into that one-element list, so the content always draws this row's item in
    // this grid item scope.
    content(this, 0)
}

@Composable
private fun LazyStaggeredGridItemScope.LoadingIndicatorItem() {
    // This is a thin wrapper so the grid's item block can call it inside
    // LazyStaggeredGridItemScope.
    loadingMoreItem()
}

/**
 * Judging by the content descriptions, the icon and label describe the layout the next tap
 * switches to, not the current one.
 */
@Composable
private fun columnToggleIcon(columnCount: MutableState<Int>) {
    Icon(
        imageVector = if (columnCount.value == 2) Icons.Default.ViewAgenda else Icons.Default.ViewColumn,
        contentDescription = if (columnCount.value == 2) "Exibir em 1 coluna" else "Exibir em 2 colunas"
    )
}
//endregion

//region Helpers
private fun toggleColumnCount(
    prefs: SharedPreferences,
    columnCount: MutableState<Int>
) {
    // Any value other than 2 becomes 2. So 2 → 1, 1 → 2, and an unexpected stored 3 → 2.
    val newValue = if (columnCount.value == 2) 1 else 2
    // The state is written first so the grid recomposes immediately. apply() then saves the value
    // asynchronously under the key read when the screen starts.
    columnCount.value = newValue
    prefs.edit().putInt("column_count", newValue).apply()
}

private fun clearStringStates(
    kitId: MutableState<String?>,
    commentId: MutableState<String?>
) {
    // Clearing the kit id removes the comments sheet from composition.
    kitId.value = null
    commentId.value = null
}

private fun setStringStates(
    kitIdState: MutableState<String?>, commentIdState: MutableState<String?>, kitId: String, commentId: String
) {
    // The kit id and comment id come in pairs from a feed item's comments button.
    kitIdState.value = kitId
    commentIdState.value = commentId
}

private fun launchSearch(
    commentId: MutableState<String?>,
    coroutineScope: CoroutineScope,
    viewModel: CommunityViewModel,
    kitId: String,
    text: String
) {
    // A comment is posted only while a comment id is set, and the text is forwarded unchanged. The
    // work runs in the screen's scope and is cancelled if the screen leaves composition; a posted
    // comment also counts on the item's card.
    val currentCommentId = commentId.value
    // The comment id is read once at send time; if the sheet has been cleared, nothing is posted.
    if (currentCommentId != null) {
        coroutineScope.launch {
            // The action is built with the kit id captured when the sheet was shown, then invoked
            // as a function inside the coroutine.
            PostCommentAction(viewModel, kitId, currentCommentId, text)()
        }
    }
}

private fun openKitDetail(
    kit: PublishedKit,
    navController: NavController?
) {
    // The full object is stored before navigating, because the route carries only the id. With a
    // null controller, the selection is still stored but no navigation happens.
    SelectedPublishedKitManager.setSelectedKit(kit)
    navController?.navigate(InstrumentDestinations.kitDetailRoute(kit.id))
}

private fun openRecordingDetail(
    navController: NavController?,
    recording: PublishedRecording
) {
    // Same order as for kits: the recording is stored first, then the route is built from its id.
    SelectedPublishedRecordingManager.setSelectedRecording(recording)
    navController?.navigate(InstrumentDestinations.recordingDetailRoute(recording.id))
}

private fun openPostDetail(
    navController: NavController?,
    post: PublishedPost
) {
    // Same order as for kits: the post is stored first, then the route is built from its id.
    SelectedPublishedPostManager.setSelectedPost(post)
    navController?.navigate(InstrumentDestinations.postDetailRoute(post.id))
}

// Also opens an author's profile from the detail screens.
internal fun openPublicProfile(
    navController: NavController?,
    user: CommunityUser
) {
    // Does nothing when the controller is null.
    navController?.navigate(InstrumentDestinations.publicProfileRoute(user.id))
}

private fun openProfileSearch(navController: NavController?) {
    Log.d("CommunityScreen", "\uD83D\uDD0D Navegando para ProfileSearchScreen")
    // This uses a literal route string, not a builder from InstrumentDestinations.
    navController?.navigate("profile_search")
}

private fun openCreatePost(navController: NavController?) {
    navController?.navigate("create_post")
}

private fun openProfileAndReset(
    navController: NavController?,
    kitId: MutableState<String?>,
    commentId: MutableState<String?>,
    user: CommunityUser
) {
    // Clearing first removes the sheet before the profile route is pushed.
    clearStringStates(kitId, commentId)
    navController?.navigate(InstrumentDestinations.publicProfileRoute(user.id))
}

// The comment's like button likes it, or takes the like back.
private fun onCommentClick(viewModel: CommunityViewModel, comment: Comment) {
    viewModel.toggleCommentLike(comment)
}

private fun feedItemKey(item: FeedItem): Any {
    // Items of every feed type share one key space in the grid.
    return item.id
}

private fun refreshFeed(viewModel: CommunityViewModel) {
    // The refreshing flag collected by the screen drives the swipe indicator while this runs.
    viewModel.refresh()
}

private fun loadMore(viewModel: CommunityViewModel) {
    // Called from FeedContent's effect on each false-to-true change of shouldLoadMore.
    viewModel.loadMoreItems()
}

private suspend fun loadCommunityState(viewModel: CommunityViewModel) {
    // Runs inside the screen's start-up LaunchedEffect, so it is cancelled if the screen leaves
    // composition.
    LogComposedEffect(viewModel)()
}

// The signed-in user's id goes to the view model, which then loads their saved kits (and the feed
// again, with their likes).
private suspend fun loadUserComments(
    user: State<User?>,
    viewModel: CommunityViewModel
) {
    // The State is passed through unchanged, so the effect object reads the current user when it
    // runs.
    LoadSavedKitsEffect(user, viewModel)()
}

// Loads the comments of the item whose sheet is open, or clears them when it closes.
private suspend fun recomposeCommunityScreen(
    viewModel: CommunityViewModel,
    contentId: MutableState<String?>,
    contentType: MutableState<String?>
) {
    // The parameters named contentId and contentType receive the sheet's kit id state and comment
    // id state, in that order.
    LoadCommentsEffect(viewModel, contentId, contentType)()
}
//endregion
