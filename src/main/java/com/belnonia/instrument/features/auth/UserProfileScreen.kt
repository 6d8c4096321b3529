package com.belnonia.instrument.features.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording
import com.belnonia.instrument.features.profile.AvatarDialog
import com.belnonia.instrument.features.profile.ProfileContentGrid
import com.belnonia.instrument.features.profile.ProfileHeaderCard
import com.belnonia.instrument.features.profile.ProfileScreenLayout

/**
 * Public profile for [user]: header card with stats and a pager
 * switching between published kits and recordings.
 * The edit and share buttons are only shown when [isOwner] is true.
 */

@Composable
fun UserProfileScreen(
    user: User,
    isOwner: Boolean = true,
    onBack: () -> Unit,
    onSignOut: () -> Unit = {},
    onShare: () -> Unit = {},
    onEdit: () -> Unit = {},
    stats: Map<String, String> = emptyMap(),
    followers: Int = 0,
    following: Int = 0,
    kits: List<PublishedKit> = emptyList(),
    recordings: List<PublishedRecording> = emptyList(),
    modifier: Modifier = Modifier
) {
    // Local flag for the avatar dialog at the end of this function: avatar clicks set it to true
    // and dismissing the dialog sets it back to false.
    var showAvatar by remember { mutableStateOf(false) }
    // Order matters: index 0 is kits and index 1 is recordings, matching the pager's when branches
    // below, and the same list becomes the header's tab titles.
    val tabs = listOf("Kits", "Gravações")
    // The page count comes from tabs.size, so it is 2. The same state goes to the header card and
    // to the HorizontalPager, so both read one current page.
    val pagerState = rememberPagerState(pageCount = { tabs.size })

    // Handed to the header card; coroutines launched in this scope are cancelled when the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    val navController = LocalNavController.current
    // The content block adds two items in order: the header card first, then the pager.
    ProfileScreenLayout(
        onBack = onBack,
        modifier = modifier.background(MaterialTheme.colorScheme.background)
    ) {
        item {
            // onAvatarClick is null when the user has no avatarUrl. Otherwise a click logs the
            // enlargement with user.id and then opens the dialog.
            ProfileHeaderCard(
                avatarUrl = user.avatarUrl,
                displayName = user.displayName,
                bio = user.bio,
                followersCount = followers,
                followingCount = following,
                pagerState = pagerState,
                tabTitles = tabs,
                coroutineScope = coroutineScope,
                socialLinks = stats,
                onAvatarClick = if (user.avatarUrl != null) {{ EventLog.avatarEnlarged(user.id); showAvatar = true }} else null,
                actionContent = {
                    if (isOwner) {
                        // The edit, share and sign-out buttons are composed only when isOwner is
                        // true; otherwise actionContent draws nothing.
                        IconButton(onClick = onEdit) {
                            Icon(Icons.Default.Edit, "Editar perfil",
                                tint     = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(32.dp))
                        }
                        IconButton(onClick = onShare) {
                            Icon(Icons.Default.Share, "Compartilhar",
                                modifier = Modifier.size(24.dp))
                        }
                        // The logout icon has no description of its own: the button carries it.
                        IconButton(onClick = onSignOut, modifier = Modifier.semantics { contentDescription = "Sair" }) {
                            Icon_Logout()
                        }
                    }
                }
            )
        }
        item {
            // The height is fixed at 600.dp whatever the number of kits or recordings.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().height(600.dp)
            ) { page ->
                when (page) {
                    // Page 0 shows kits; the two string resources are the kit empty-state emoji
                    // and message given to the grid.
                    0 -> ProfileContentGrid(
                        kits,
                        stringResource(R.string.empty_state_emoji_kit),
                        stringResource(R.string.no_published_kits)
                    ) { kit -> KitCardItem(kit) }
                    // Page 1 shows recordings. The else branch draws nothing and is not reached
                    // while there are only two tabs.
                    1 -> ProfileContentGrid(
                        recordings,
                        stringResource(R.string.empty_state_emoji_recording),
                        stringResource(R.string.no_published_recordings)
                    ) { recording -> RecordingCardItem(recording) }
                    else -> {}
                }
            }
        }
    }

    // Both conditions are needed. If avatarUrl turns null while the dialog is open, the dialog
    // disappears but showAvatar stays true, so it reappears if a URL comes back before a dismiss.
    if (showAvatar && user.avatarUrl != null) {
        // Dismissing only resets the flag; the dialog gets the same avatarUrl and displayName as
        // the header.
        AvatarDialog(avatarUrl = user.avatarUrl, displayName = user.displayName, onDismiss = { showAvatar = false })
    }
}
