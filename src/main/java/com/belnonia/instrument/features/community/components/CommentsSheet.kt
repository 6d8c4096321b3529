/*
 * Presents a list of comments in a modal bottom sheet, with a text field and send button beneath.
 * The caller owns the comments, the loading and posting flags and the sheet state. The sheet keeps
 * only the draft text, which send trims and passes to onSend before clearing it. The list area
 * shows a spinner while loading, a message when there are no comments, and otherwise a lazy list
 * of CommentItem rows. Each row reports like and author taps back through the callbacks.
 */
package com.belnonia.instrument.features.community.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.features.community.models.Comment
import com.belnonia.instrument.features.community.models.CommunityUser

/**
 * The comments of one kit, recording or post in a bottom sheet, newest first, each with its author and likes, and a
 * field to write one. Blank text is not sent; the field clears once the text is handed to [onSend].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentsSheet(
    comments: List<Comment>,
    onDismiss: () -> Unit,
    onSend: (String) -> Unit,
    onCommentLikeClick: (Comment) -> Unit,
    onUserClick: (CommunityUser) -> Unit,
    sheetState: SheetState,
    isLoading: Boolean,
    isPosting: Boolean,
) {
    // The draft is local to the sheet, so the caller sees only the trimmed text at send time.
    var input by remember { mutableStateOf("") }
    // Shared by the keyboard's Send action and the icon button. Whitespace-only text, or a send
    // while posting, does nothing. "  hi " is sent as "hi". The draft clears right after the
    // hand-off, before any result, so a failed post does not bring it back.
    val send = {
        if (input.isNotBlank() && !isPosting) {
            onSend(input.trim())
            input = ""
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            Text(stringResource(R.string.comments_title), style = MaterialTheme.typography.titleMedium)
            // Height is held between 120 and 420 dp. The spinner and empty message get room, and
            // longer lists scroll inside the box.
            Box(Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 420.dp), contentAlignment = Alignment.Center) {
                when {
                    isLoading -> CircularProgressIndicator()
                    comments.isEmpty() -> Text(stringResource(R.string.comments_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    else -> LazyColumn(Modifier.fillMaxWidth()) {
                        // Rows are keyed by comment id, so they keep their state when the list
                        // changes order. LazyColumn rejects duplicate keys.
                        items(comments, key = { it.id }) { comment ->
                            CommentItem(comment, { onCommentLikeClick(comment) }, onUserClick)
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    placeholder = { Text(stringResource(R.string.comment_placeholder)) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(onSend = { send() }),
                    modifier = Modifier.weight(1f),
                )
                // Uses the same condition as send, so the button's enabled state always matches
                // what a tap would do.
                IconButton(onClick = send, enabled = input.isNotBlank() && !isPosting) {
                    if (isPosting) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.comment_send))
                    }
                }
            }
        }
    }
}

/**
 * One comment: the author and text in a column that takes the spare width, with the like button on
 * the right. The caller binds the comment into the like callback.
 */
@Composable
private fun CommentItem(comment: Comment, onLikeClick: () -> Unit, onUserClick: (CommunityUser) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            AuthorRow(comment.author, onUserClick)
            Text(comment.text, style = MaterialTheme.typography.bodyMedium)
        }
        LikeButton(comment.isLiked, comment.likesCount, onLikeClick)
    }
}
