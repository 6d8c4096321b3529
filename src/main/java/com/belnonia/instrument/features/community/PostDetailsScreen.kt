package com.belnonia.instrument.features.community

import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.components.AuthorRow
import com.belnonia.instrument.features.community.components.CountButton
import com.belnonia.instrument.features.community.components.LikeButton
import com.belnonia.instrument.features.community.models.CommunityUser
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
    val post = remember(postId) { SelectedPublishedPostManager.getSelectedPost()?.takeIf { it.id == postId } }
    val user = currentCommunityUser()
    val scope = rememberCoroutineScope()
    val isLiked = remember(post) { mutableStateOf(post?.isLiked == true) }
    val likesCount = remember(post) { mutableStateOf(post?.likesCount ?: 0) }
    val commentsCount = remember(post) { mutableStateOf(post?.commentsCount ?: 0) }
    val isLiking = remember { mutableStateOf(false) }
    val commentsContentId = remember { mutableStateOf<String?>(null) }
    val commentsContentType = remember { mutableStateOf<String?>(null) }
    val onAuthorClick: (CommunityUser) -> Unit = { author ->
        navController?.navigate(InstrumentDestinations.publicProfileRoute(author.id))
    }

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
            return@Scaffold
        }
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            AuthorRow(post.author) { onAuthorClick(it) }
            Text(
                DateUtils.getRelativeTimeSpanString(post.publishedAt).toString(),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(post.text, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(vertical = 16.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LikeButton(isLiked.value, likesCount.value, {
                    if (user != null) scope.launch {
                        isLiking.value = true
                        val ok = viewModel.togglePostLike(post.id, user.id, isLiked.value)
                        isLiking.value = false
                        if (ok) {
                            isLiked.value = !isLiked.value
                            likesCount.value += if (isLiked.value) 1 else -1
                        }
                    }
                }, isLiking.value)
                CountButton(Icons.Filled.Comment, stringResource(R.string.comments_title), commentsCount.value, {
                    commentsContentId.value = post.id
                    commentsContentType.value = "post"
                })
            }
        }
    }

    DetailCommentsSheet(viewModel, commentsContentId, commentsContentType,
        onSend = { text -> scope.launch { if (viewModel.postComment(postId, "post", text)) commentsCount.value += 1 } },
        onUserClick = onAuthorClick,
    )
}
