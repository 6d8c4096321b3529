/*
 * Shows another user's public profile by id. The signed-in user comes from the auth repository and
 * is passed to a per-profile view model. The screen then switches between loading, error and
 * success layouts based on the view model's state. The entry composable also collects follow
 * status, toggle progress and follow results. It reloads the profile whenever the viewing user
 * changes, and shows each non-null follow result as a snackbar before clearing it. In the success
 * case, the content composable builds a header card with a follow button and a two-page pager of
 * kits and recordings. It also opens an avatar dialog driven by local state.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.navigation.InstrumentDestinations
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.community.models.PublishedKit
import java.util.Collections

// ---------------------------------------------------------------------------
// Screen entry point
// ---------------------------------------------------------------------------

@Composable
fun PublicProfileScreen(
    profileId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val authRepository = LocalAuthRepository.current
    val navController = LocalNavController.current
    // With no auth repository provided, authState is null and currentUser falls back to a
    // remembered null state. The screen then acts as signed out: loadProfile receives null and no
    // follow button is drawn.
    val currentUserFlow = authRepository?.authState
    val currentUser by currentUserFlow?.collectAsState(initial = null) ?: remember { mutableStateOf<User?>(null) }

    // The factory is rebuilt on each recomposition. Because viewModel is keyed by profileId, an
    // existing instance for that key is returned and the factory is only used to create the first
    // one.
    val factory = PublicProfileViewModel.Factory(profileId)
    val viewModel: PublicProfileViewModel = viewModel(key = profileId, factory = factory)

    // Keyed on currentUser, this runs on first composition and again whenever the auth state
    // yields a different user, such as after sign-in. The profile is then reloaded with the new
    // viewer id.
    LaunchedEffect(currentUser) {
        Log.d("PublicProfileScreen", "currentUser changed: ${currentUser?.id}")
        viewModel.loadProfile(currentUser?.id)
    }

    // Keyed only on profileId, so the view is logged once per profile shown, not on recompositions
    // or user changes.
    LaunchedEffect(profileId) {
        EventLog.viewedScreen(
            "public_profile",
            Collections.singletonMap("profile_id", profileId)
        )
    }

    val uiState by viewModel.uiState.collectAsState()
    val isFollowing by viewModel.isFollowing.collectAsState()
    val isTogglingFollow by viewModel.isTogglingFollow.collectAsState()
    val followResult by viewModel.followResult.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // Show follow/unfollow feedback as a snackbar.
    LaunchedEffect(followResult) {
        // A success result becomes a follow or unfollow message with the user's name, an error
        // uses its own text, and null produces no snackbar.
        val message = when (val r = followResult) {
            is FollowResult.Success -> if (r.isNowFollowing)
                "Seguindo ${r.userName}"
            else
                "Deixou de seguir ${r.userName}"
            is FollowResult.Error -> r.message
            null -> null
        }
        if (message != null) {
            // showSnackbar suspends until the short snackbar is dismissed or times out, so
            // clearFollowResult runs only afterwards. If followResult changes first, this effect
            // is cancelled and that clear call never happens.
            snackbarHostState.showSnackbar(message = message, duration = SnackbarDuration.Short)
            viewModel.clearFollowResult()
        }
    }

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { scaffoldPadding ->
        when (val state = uiState) {
            is PublicProfileUiState.Loading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(scaffoldPadding),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }

            is PublicProfileUiState.Error -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(scaffoldPadding),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = state.message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(16.dp))
                        // Retry reuses the current viewer id, the same argument the auth-state
                        // effect passes.
                        Button(onClick = { viewModel.loadProfile(currentUser?.id) }) {
                            Text(stringResource(R.string.retry))
                        }
                    }
                }
            }

            is PublicProfileUiState.Success -> {
                // Both callbacks read currentUser and navController at click time from this
                // composition. When LocalNavController yields null, selecting a kit does nothing.
                val onFollowClick = { viewModel.toggleFollow(currentUser?.id) }
                val onKitSelected: (PublishedKit) -> Unit = { kit -> navController?.navigate(InstrumentDestinations.playKitRoute(kit.id, "COMMUNITY")) }
                PublicProfileContent(
                    profile = state.profile,
                    isFollowing = isFollowing,
                    isToggling = isTogglingFollow,
                    currentUserId = currentUser?.id,
                    onBack = onBack,
                    onFollowClick = onFollowClick,
                    onKitSelected = onKitSelected,
                    modifier = Modifier.padding(scaffoldPadding),
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Content layout
// ---------------------------------------------------------------------------

@Composable
private fun PublicProfileContent(
    profile: PublicProfile,
    isFollowing: Boolean,
    isToggling: Boolean,
    currentUserId: String?,
    onBack: () -> Unit,
    onFollowClick: () -> Unit,
    onKitSelected: (PublishedKit) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Titles carry live counts. For example, 3 kits and 0 recordings give "Kits (3)" and
    // "Gravações (0)". The list's size also sets the pager's page count.
    val tabTitles = listOf(
        "Kits (${profile.publishedKits.size})",
        "Gravações (${profile.publishedRecordings.size})",
    )

    // The pageCount lambda returns tabTitles.size, so there are two pages, and their order must
    // match the when branches in the pager below.
    val pagerState = rememberPagerState(pageCount = { tabTitles.size })
    val coroutineScope = rememberCoroutineScope()

    // The flag lives in a remembered MutableState read and written through .value, so it survives
    // recomposition but is reset when this composable leaves the composition.
    var avatarDialogVisible = remember { mutableStateOf(false) }

    // The lazy list body has exactly two items, the header card and the pager, and is handed to
    // ProfileScreenLayout, which owns the scrolling container.
    val listContent: LazyListScope.() -> Unit = {
        item {
            ProfileHeaderCard(
                avatarUrl = profile.user.avatarUrl,
                displayName = profile.user.displayName,
                bio = profile.user.bio,
                followersCount = profile.followersCount,
                followingCount = profile.followingCount,
                pagerState = pagerState,
                tabTitles = tabTitles,
                coroutineScope = coroutineScope,
                socialLinks = profile.socialLinks,
                onAvatarClick = if (profile.user.avatarUrl != null) {
                    {
                        // This handler is only built when an avatar URL exists; otherwise the
                        // header receives null instead of a click handler.
                        EventLog.avatarEnlarged(profile.user.id)
                        avatarDialogVisible.value = true
                    }
                } else {
                    null
                },
                actionContent = {
                    // Hide the follow button when the user is viewing their own profile.
                    if (currentUserId != null && currentUserId != profile.user.id) {
                        // The button is disabled while a toggle is in flight, so repeated taps
                        // cannot start overlapping requests. Outlined colours mark the
                        // already-following state.
                        Button(
                            onClick = onFollowClick,
                            enabled = !isToggling,
                            colors = if (isFollowing)
                                ButtonDefaults.outlinedButtonColors()
                            else
                                ButtonDefaults.buttonColors(),
                        ) {
                            // While toggling, a small spinner replaces both the icon and the
                            // label.
                            if (isToggling) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Icon(
                                    imageVector = if (isFollowing) Icons.Filled.PersonRemove
                                                  else Icons.Filled.PersonAdd,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = if (isFollowing)
                                        stringResource(R.string.following_button)
                                    else
                                        stringResource(R.string.follow_button),
                                )
                            }
                        }
                    }
                },
            )
        }

        item {
            // The pager gets a fixed 600 dp height inside its list item instead of sizing itself
            // from its pages.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(600.dp),
            ) { page ->
                when (page) {
                    // Page 0 shows kits and page 1 shows recordings, matching the tabTitles order.
                    // The grid receives an emoji and text for its empty case.
                    0 -> ProfileContentGrid(
                        items = profile.publishedKits,
                        emoji = stringResource(R.string.empty_state_emoji_kit),
                        text = stringResource(R.string.no_published_kits),
                    ) { kit: PublishedKit ->
                        val onKitClick = remember(onKitSelected, kit) { { onKitSelected(kit) } }
                        ProfileKitCard(kit = kit, onClick = onKitClick)
                    }
                    1 -> ProfileContentGrid(
                        items = profile.publishedRecordings,
                        emoji = stringResource(R.string.empty_state_emoji_recording),
                        text = stringResource(R.string.no_published_recordings),
                    ) { recording: com.belnonia.instrument.features.community.models.PublishedRecording ->
                        ProfileRecordingCard(recording = recording)
                    }
                }
            }
        }
    }

    // The dialog below is emitted after the layout, so it is composed on top of the profile
    // content.
    ProfileScreenLayout(onBack = onBack, modifier = modifier, listContent = listContent)

    // The dialog needs both the flag and a non-null avatar URL. If a reload drops the avatar while
    // the flag is true, the dialog disappears but the flag stays set until dismissed.
    if (avatarDialogVisible.value && profile.user.avatarUrl != null) {
        AvatarDialog(
            avatarUrl = profile.user.avatarUrl,
            displayName = profile.user.displayName,
            onDismiss = { avatarDialogVisible.value = false }
        )
    }
}
