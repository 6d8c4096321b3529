/*
 * Shows a community kit's detail screen and holds helpers shared by the kit, recording and post
 * detail screens. The kit comes from SelectedPublishedKitManager, and the screen shows it only
 * when its id matches the route's kitId. Like and comment counts live in a DetailCounts seeded
 * from the kit and updated in place by the suspend helpers after the view model reports success.
 * Save state comes from the view model's flows. The comments sheet opens when DetailCounts gets a
 * content id and closes when the id is cleared.
 */
package com.belnonia.instrument.features.community

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.belnonia.instrument.R
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.components.AuthorRow
import com.belnonia.instrument.features.community.components.CommentsSheet
import com.belnonia.instrument.features.community.components.CountButton
import com.belnonia.instrument.features.community.components.KitCover
import com.belnonia.instrument.features.community.components.LikeButton
import com.belnonia.instrument.features.community.models.PublishedKit
import kotlinx.coroutines.launch

/**
 * A community kit, opened from the feed: its cover, author, description, likes and comments, saving it to the
 * library, playing it ("Acessar") and sharing it. The kit is the one the feed stored in SelectedPublishedKitManager
 * before navigating here with its id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KitDetailScreen(kitId: String) {
    val navController = LocalNavController.current
    val context = LocalContext.current
    val viewModel: CommunityViewModel = viewModel(factory = CommunityViewModel.Factory())
    // The id check keeps a stale selection from showing under another route. remember(kitId) reads
    // the manager again only when kitId changes.
    val kit = remember(kitId) { SelectedPublishedKitManager.getSelectedKit()?.takeIf { it.id == kitId } }
    val user = currentCommunityUser()
    val scope = rememberCoroutineScope()
    // Keyed on kit, so the counts reset only when a different kit instance is picked up. A missing
    // kit starts at not liked with 0 and 0.
    val counts = remember(kit) { DetailCounts(kit?.isLiked == true, kit?.likesCount ?: 0, kit?.commentsCount ?: 0) }
    val savedKitIds by viewModel.savedKitIds.collectAsState()
    val isSavingKit by viewModel.isSavingKit.collectAsState()

    // The signed-in user's id goes to the view model, which loads their saved kits.
    val userState = rememberUpdatedState(user)
    // Keyed on the user's id, so this reruns only when that id changes. userState lets the effect
    // read the latest User without restarting.
    LaunchedEffect(user?.id) { LoadSavedKitsEffect(userState, viewModel)() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(kit?.name.orEmpty()) },
                navigationIcon = { IconButton(onClick = { navController?.popBackStack() }, content = kitDetailBackIcon) },
                actions = {
                    if (kit != null) {
                        // Only the kit's name is shared, as plain text.
                        IconButton(onClick = { shareText(context, kit.name) }, content = kitDetailShareIcon)
                    }
                },
            )
        },
    ) { padding ->
        if (kit == null) {
            // The top bar still draws, with an empty title and no share action.
            DetailNotFound(Modifier.padding(padding))
            return@Scaffold
        }
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            KitCover(kit.previewImageUrl, kit.name, 64.dp, Modifier.fillMaxWidth().aspectRatio(1.5f).clip(RoundedCornerShape(16.dp)))
            Text(kit.name, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 16.dp))
            AuthorRow(kit.author) { openPublicProfile(navController, it) }
            if (kit.description.isNotBlank()) Text(kit.description, style = MaterialTheme.typography.bodyMedium)
            DetailLikeCommentRow(counts, kit.id, "kit") {
                // Taps are ignored when signed out. isLiking is true for the length of the call
                // and is passed to LikeButton.
                if (user != null) scope.launch {
                    counts.isLiking.value = true
                    // The MutableState objects are passed themselves, so the helper changes the
                    // counts this screen shows.
                    toggleKitLikeForUser(viewModel, kit, user, counts.isLiked, counts.likesCount)
                    counts.isLiking.value = false
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                // Disabled when signed out or while the view model reports a save in progress.
                OutlinedButton(
                    onClick = { if (user != null) scope.launch { toggleKitInLibraryForUser(viewModel, kit, user) } },
                    enabled = user != null && !isSavingKit,
                ) {
                    // The label follows savedKitIds, so it flips once the view model's saved set
                    // includes or drops this kit.
                    Text(stringResource(if (kit.id in savedKitIds) R.string.kit_remove_from_library else R.string.kit_save_to_library))
                }
                Button(onClick = { openPlayKit(kit, navController) }, content = kitDetailAccessButtonContent)
            }
        }
    }

    // Composed outside the Scaffold, so it exists even when the kit is missing; the comment then
    // goes to the route's kitId.
    DetailCommentsSheet(viewModel, counts) { text ->
        scope.launch { postKitCommentForUser(viewModel, kit?.id ?: kitId, text, counts.commentsCount) }
    }
}

private fun openPlayKit(kit: PublishedKit, navController: NavController?) {
    // Does nothing when no NavController is provided.
    navController?.navigate(InstrumentDestinations.playKitRoute(kit.id, "COMMUNITY"))
}

// Shared by the kit, recording and post detail screens.

/** The signed-in user, or null (also without an auth repository); the profile screens read it too. */
@Composable
internal fun currentCommunityUser(): User? =
    LocalAuthRepository.current?.authState?.collectAsState(initial = null)?.value

/** What a detail screen shows when the item it was opened for isn't the one the feed stored. */
@Composable
internal fun DetailNotFound(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(stringResource(R.string.detail_not_found), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * A detail screen's like and comment counts, started from its item, and its comments sheet's content id and type
 * (set while the sheet is open).
 */
internal class DetailCounts(isLiked: Boolean, likesCount: Int, commentsCount: Int) {
    /**
     * Each field is Compose state, so any composable that reads it recomposes when it changes.
     */
    val isLiked = mutableStateOf(isLiked)
    val likesCount = mutableStateOf(likesCount)
    val commentsCount = mutableStateOf(commentsCount)
    val isLiking = mutableStateOf(false)
    /**
     * A non-null id means the comments sheet is open.
     */
    val commentsContentId = mutableStateOf<String?>(null)
    val commentsContentType = mutableStateOf<String?>(null)
}

/** The heart with the likes and the comments button, which opens the sheet on [contentId]. */
@Composable
internal fun DetailLikeCommentRow(counts: DetailCounts, contentId: String, contentType: String, onLike: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        LikeButton(counts.isLiked.value, counts.likesCount.value, onLike, counts.isLiking.value)
        CountButton(Icons.Filled.Comment, stringResource(R.string.comments_title), counts.commentsCount.value, {
            // Both values are set together because DetailCommentsSheet keys its loading effect on
            // the pair.
            counts.commentsContentId.value = contentId
            counts.commentsContentType.value = contentType
        })
    }
}

/**
 * The comments sheet of a detail screen: open while the content id is set, its comments loaded by
 * LoadCommentsEffect, and closed (the ids cleared) on dismiss or when an author's profile is opened.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailCommentsSheet(viewModel: CommunityViewModel, counts: DetailCounts, onSend: (String) -> Unit) {
    val navController = LocalNavController.current
    val comments by viewModel.comments.collectAsState()
    val isLoading by viewModel.isLoadingComments.collectAsState()
    val isPosting by viewModel.isPostingComment.collectAsState()
    // Skipping the partial state makes the sheet open fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val contentId = counts.commentsContentId
    val contentType = counts.commentsContentType
    // Restarts on every change of either value, including when both are cleared on close. The
    // state objects themselves are passed, not their current values.
    LaunchedEffect(contentId.value, contentType.value) { LoadCommentsEffect(viewModel, contentId, contentType)() }
    if (contentId.value != null) {
        // Clearing the id hides the sheet on the next recomposition.
        val close = { contentId.value = null; contentType.value = null }
        // Tapping an author closes the sheet before navigating, so it is not still open when the
        // user comes back.
        CommentsSheet(comments, close, onSend, viewModel::toggleCommentLike, { close(); openPublicProfile(navController, it) }, sheetState, isLoading, isPosting)
    }
}

/** Hands [text] to the system's share sheet. */
internal fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity. The
    // chooser has no title.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

private suspend fun toggleKitLikeForUser(
    model: CommunityViewModel,
    kit: PublishedKit,
    user: User,
    isLiked: MutableState<Boolean>,
    likesCount: MutableState<Int>,
) {
    // The current liked state is sent, so the model is told which way the toggle goes.
    val ok = model.toggleKitLike(kit.id, user.id, isLiked.value)

    // The local counts change only after success. For example, not liked with 4 likes becomes
    // liked with 5, and liked with 5 becomes not liked with 4.
    if (ok) {
        isLiked.value = !isLiked.value
        likesCount.value = if (isLiked.value) {
            likesCount.value + 1
        } else {
            likesCount.value - 1
        }
    }
}

private suspend fun toggleKitInLibraryForUser(
    model: CommunityViewModel,
    kit: PublishedKit,
    user: User,
) {
    // Nothing local changes here; the button's label and enabled state come from the model's
    // savedKitIds and isSavingKit.
    model.toggleKitInLibrary(kit.id, user.id)
}

private suspend fun postKitCommentForUser(
    model: CommunityViewModel,
    kitId: String,
    text: String,
    commentsCount: MutableState<Int>,
) {
    // "kit" matches the content type that DetailLikeCommentRow sets for this screen.
    val ok = model.postComment(kitId, "kit", text)

    if (ok) {
        // The count goes up by one only on success, and the sheet's comments are then reloaded for
        // this kit.
        commentsCount.value += 1
        model.loadComments(kitId, "kit")
    }
}
