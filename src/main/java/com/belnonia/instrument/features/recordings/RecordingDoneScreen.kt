package com.belnonia.instrument.features.recordings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Publish
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

@Composable
fun RowScope.backButton() {
    Text(stringResource(R.string.action_back))
}

@Composable
fun loginRequiredText() {
    Text(stringResource(R.string.login_required))
}

@Composable
fun checkCircleIcon() {
    // Tinted with the theme's primary colour rather than the surrounding content colour.
    Icon(Icons.Default.CheckCircle, null, tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun publishRecordingTitle() {
    Text(stringResource(R.string.publish_recording_title))
}

@Composable
fun loginRequiredToPublishText() {
    Text(stringResource(R.string.login_required_to_publish))
}

/**
 * Icon, 8dp gap and label sit side by side only because the RowScope receiver places them in a
 * row, as in a Button's content slot.
 */
@Composable
fun RowScope.publishToCommunityButton() {
    // A null description marks the icon as decorative; the label next to it carries the meaning
    // for accessibility.
    Icon(Icons.Default.Publish, null)
    Spacer(Modifier.width(8.dp))
    // Centring only shows when the label wraps to more than one line in a narrow button.
    Text(stringResource(R.string.action_publish_to_community), textAlign = TextAlign.Center)
}

@Composable
fun editIcon() {
    // 20dp, smaller than the default 24dp icon size.
    Icon(Icons.Default.Edit, null, Modifier.size(20.dp))
}

@Composable
fun RowScope.cancelPublishButton() {
    Text(stringResource(R.string.action_cancel))
}

@Composable
fun RowScope.shareFileButton() {
    Icon(Icons.Default.IosShare, null)
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_share_file), textAlign = TextAlign.Center)
}

/**
 * Shows the same string as cancelPublishButton.
 */
@Composable
fun RowScope.cancelButton() {
    Text(stringResource(R.string.action_cancel))
}

@Composable
fun titleLabel() {
    Text(stringResource(R.string.title_label))
}

@Composable
fun descriptionLabel() {
    Text(stringResource(R.string.description_label))
}

@Composable
fun RowScope.publishButton() {
    Text(stringResource(R.string.action_publish))
}

@Composable
fun RowScope.gotItButton() {
    Text(stringResource(R.string.action_got_it))
}

@Composable
fun publishSuccessMessage() {
    Text(stringResource(R.string.publish_success_message))
}

@Composable
fun RowScope.goToProfileButton() {
    Text(stringResource(R.string.action_go_to_profile))
}

@Composable
fun RowScope.closeButton() {
    Icon(Icons.Default.Close, null)
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.action_close), textAlign = TextAlign.Center)
}

@Composable
fun publishSuccessTitle() {
    Text(stringResource(R.string.publish_success_title))
}
