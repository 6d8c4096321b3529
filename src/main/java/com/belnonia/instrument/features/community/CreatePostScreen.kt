/*
 * Shows a post editor whose text lives in the view model: each edit goes to onTextChange and comes
 * back through the postText flow. The submit button passes the signed-in userId from RequireAuth
 * to createPost. The view model's uiState drives the rest of the screen: a spinner while posting,
 * an error line when the state is Error, and leaving the screen on Success.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions

/** Most characters a post may have (CreatePostViewModel refuses more). */
private const val MAX_POST_LENGTH = 5000

/**
 * Writes a post to the community, behind sign-in: the text (3 to 5000 characters once trimmed, as the view model
 * checks), its count, the view model's error, and tips. A published post closes the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatePostScreen() {
    val navController = LocalNavController.current
    val viewModel: CreatePostViewModel = viewModel(factory = CreatePostViewModel.Factory())
    val uiState by viewModel.uiState.collectAsState()
    val text by viewModel.postText.collectAsState()
    // Posting disables both the submit button and the text field, and puts a spinner in place of
    // the button label.
    val isPosting = uiState is CreatePostUiState.Posting

    // The effect restarts each time uiState changes, but it only acts on Success. It resets the
    // view model's state and then pops the back stack. If navController is null, the safe call
    // skips the pop and the screen stays.
    LaunchedEffect(uiState) {
        if (uiState is CreatePostUiState.Success) {
            viewModel.resetState()
            navController?.popBackStack()
        }
    }

    RequireAuth { userId ->
        Scaffold(
            topBar = {
                TopAppBar(
                    title = createPostTitle,
                    navigationIcon = { IconButton(onClick = { navController?.popBackStack() }, content = createPostBackIcon) },
                    actions = {
                        TextButton(onClick = { viewModel.createPost(userId) }, enabled = !isPosting && text.isNotBlank()) {
                            // A one-character text still enables the button, since isNotBlank is
                            // its only text check. Any length rule is left to createPost, and any
                            // Error state it sets shows below the counter.
                            if (isPosting) {
                                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                            } else {
                                Text(stringResource(R.string.create_post_submit))
                            }
                        }
                        // Leaves room for MainScaffold's ad banner, which sits over the top-end corner.
                        Spacer(Modifier.width(LocalBannerDimensions.current.width))
                    },
                )
            },
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize().padding(16.dp)) {
                // The text field is disabled while posting, so the text can't change during a
                // submit.
                OutlinedTextField(
                    value = text,
                    onValueChange = viewModel::onTextChange,
                    placeholder = createPostPlaceholder,
                    enabled = !isPosting,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
                )
                // The counter uses the trimmed length, so "  hi  " shows 2/5000. It turns to the
                // error color only above 5000; exactly 5000 keeps the normal color.
                Text(
                    "${text.trim().length}/$MAX_POST_LENGTH",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (text.trim().length > MAX_POST_LENGTH) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.align(Alignment.End).padding(top = 4.dp),
                )
                (uiState as? CreatePostUiState.Error)?.let {
                    // This line is shown only while uiState is Error, and it disappears as soon as
                    // the state changes.
                    Text(it.message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 8.dp))
                }
                Card(Modifier.fillMaxWidth().padding(top = 16.dp), content = createPostTipsContent)
            }
        }
    }
}
