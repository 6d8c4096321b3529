package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

/**
 * A found or suggested profile: avatar, name, follower count and, for a signed-in viewer, the follow button.
 */
@Composable
fun ProfileCardCompact(
    profile: ProfileSearchResult,
    isFollowing: Boolean,
    onClick: (ProfileSearchResult) -> Unit,
    onFollowClick: (ProfileSearchResult) -> Unit,
    showFollowButton: Boolean,
    modifier: Modifier = Modifier,
) {
    Card(onClick = { onClick(profile) }, modifier = modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            ProfileAvatar(profile.avatarUrl, profile.displayName, 64.dp)
            Text(
                profile.displayName + if (profile.isVerified) " ✓" else "",
                style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text("${profile.followersCount} seguidores", style = MaterialTheme.typography.bodySmall)
            if (!profile.bio.isNullOrBlank()) {
                Text(profile.bio, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
            }
            if (showFollowButton) {
                if (isFollowing) {
                    OutlinedButton(onClick = { onFollowClick(profile) }) { Text(stringResource(R.string.following_button)) }
                } else {
                    Button(onClick = { onFollowClick(profile) }) { Text(stringResource(R.string.follow_button)) }
                }
            }
        }
    }
}
