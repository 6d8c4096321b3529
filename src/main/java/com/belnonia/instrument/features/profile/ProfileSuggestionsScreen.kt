/*
 * Shows suggested profiles once the profile is completed, letting the user follow some, refresh
 * the list or move on. It shares ProfileDiscoveryContent with the search page but runs in
 * suggestion mode. It adds a retry button under messages and has no paging footer. It logs views,
 * refreshes and new follows to EventLog.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.currentCommunityUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Route "profile_suggestions", after the profile completion: profiles to follow (not followed yet), a refresh,
 * and "Continuar", which marks the suggestions seen and opens the app's start with nothing to go back to.
 */
@Composable
fun ProfileSuggestionsScreen() {
    val context = LocalContext.current
    val navController = LocalNavController.current
    val userId = currentCommunityUser()?.id
    // Same per-user key pattern as the search page, under its own prefix, so the two pages never
    // share a view model.
    val viewModel: ProfileDiscoveryViewModel = viewModel(
        key = "profile_suggestions_$userId",
        factory = ProfileDiscoveryViewModel.Factory(ProfileDiscoveryMode.SUGGESTIONS, userId.orEmpty()),
    )
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val onboardingPreferences = remember { UserOnboardingPreferences(context) }
    val scope = rememberCoroutineScope()
    // One refresh action serves both the bottom refresh button and the retry under an empty or
    // error message, so each logs the same event before refreshing.
    val refresh = {
        EventLog.profileSuggestionsRefreshed()
        viewModel.refreshSuggestions()
    }

    // Keyed on Unit, so the view is logged once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { EventLog.profileSuggestionsViewed() }

    Scaffold(
        topBar = { topAppBar() },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Disabled while isRefreshing is true, so taps cannot queue extra refreshes. Its
                // label becomes an 18dp spinner in the meantime.
                OutlinedButton(onClick = refresh, enabled = !isRefreshing) {
                    if (isRefreshing) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else retryButton()
                }
                Button(
                    onClick = {
                        // Back on the main thread for the navigation, whichever thread the preferences resume on.
                        scope.launch(Dispatchers.Main) {
                            // Awaited before navigating, so the app opens only after this call has
                            // returned.
                            onboardingPreferences.markSuggestionsSeen()
                            navController?.navigate("kit_center") { buildPopToRootRouteOptions(this) }
                        }
                    },
                    modifier = Modifier.weight(1f),
                ) { continueLabel() }
            }
        },
    ) { padding ->
        ProfileDiscoveryContent(
            viewModel, userId, rememberLazyGridState(), Modifier.padding(padding),
            retry = { Button(onClick = refresh) { retryRowButton() } },
            onFollowed = { EventLog.profileSuggestionFollowed(it) },
        )
    }
}
