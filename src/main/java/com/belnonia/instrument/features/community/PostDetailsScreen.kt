/*
 * Shows one community post taken from the shared selection, but only if its id matches postId;
 * otherwise a not-found message appears. Like and comment counts are seeded once per post into a
 * DetailCounts holder. After that they change locally, and only when a view-model call reports
 * success; they are not fetched again. Liking and commenting run in the screen's coroutine scope.
 * The signed-in user's id is handed to the view model whenever it changes.
 */
package com.belnonia.instrument.features.community

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.components.AuthorRow
import kotlinx.coroutines.launch

/**
 * A community post, opened from the feed: its author and date, its text, likes and comments. The post is the one
 * the feed stored in SelectedPublishedPostManager before navigating here with its id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailsScreen(postId: String) {
    val navController = LocalNavController.current
    val viewModel: CommunityViewModel = viewModel(factory = CommunityViewModel.Factory())
    // Keyed on postId, so the selection is read once per id. If the selection holds no post, or a
    // post with another id, post is null and the not-found view shows.
    val post = remember(postId) { SelectedPublishedPostManager.getSelectedPost()?.takeIf { it.id == postId } }
    val user = currentCommunityUser()
    val scope = rememberCoroutineScope()
    // Reseeded only when a different post is picked. With no post, the counts start as not liked,
    // 0 likes and 0 comments.
    val counts = remember(post) { DetailCounts(post?.isLiked == true, post?.likesCount ?: 0, post?.commentsCount ?: 0) }

    // Runs again each time the user id changes. Nothing is sent while signed out.
    LaunchedEffect(user?.id) { user?.let { viewModel.setCurrentUserId(it.id) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = postDetailsTitle,
                navigationIcon = { IconButton(onClick = { navController?.popBackStack() }, content = postDetailsBackIcon) },
            )
        },
    ) { padding ->
        if (post == null) {
            DetailNotFound(Modifier.padding(padding))
            // This return ends only the Scaffold's content lambda. The comments sheet below the
            // Scaffold is still composed.
            return@Scaffold
        }
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            AuthorRow(post.author) { openPublicProfile(navController, it) }
            Text(
                DateUtils.getRelativeTimeSpanString(post.publishedAt).toString(),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(post.text, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(vertical = 16.dp))
            DetailLikeCommentRow(counts, post.id, "post") {
                // Taps while signed out do nothing. isLiking stays raised for the whole call, and
                // the liked value from before the tap is passed in. Only on success are the flag
                // and count flipped: liked with 5 likes becomes not liked with 4.
                if (user != null) scope.launch {
                    counts.isLiking.value = true
                    val ok = viewModel.togglePostLike(post.id, user.id, counts.isLiked.value)
                    counts.isLiking.value = false
                    if (ok) {
                        counts.isLiked.value = !counts.isLiked.value
                        counts.likesCount.value += if (counts.isLiked.value) 1 else -1
                    }
                }
            }
        }
    }

    // The comment count grows by one only when postComment returns true. It uses the route's
    // postId with the type "post".
    DetailCommentsSheet(viewModel, counts) { text ->
        scope.launch { if (viewModel.postComment(postId, "post", text)) counts.commentsCount.value += 1 }
    }
}
