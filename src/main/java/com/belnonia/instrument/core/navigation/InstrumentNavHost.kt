/*
 * Builds the app's single navigation graph, mapping string routes to screen composables and
 * telling the caller whether its bar should be visible on each screen. Each destination calls
 * onBarVisibleChanged before drawing its screen, so the caller's bar state follows whichever entry
 * is being composed. Route arguments are read from each back stack entry's Bundle, with empty
 * strings or declared defaults used when they are missing. Screens move between destinations
 * through the shared NavHostController, mostly through InstrumentDestinations route builders
 * handed to them as callbacks.
 */
package com.belnonia.instrument.core.navigation

import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.belnonia.instrument.core.auth.RequireAuth
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.features.community.CommunityScreen
import com.belnonia.instrument.features.community.CommunityViewModel
import com.belnonia.instrument.features.community.CreatePostScreen
import com.belnonia.instrument.features.community.KitDetailScreen
import com.belnonia.instrument.features.community.PostDetailsScreen
import com.belnonia.instrument.features.community.RecordingDetailScreen
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.create.ListUserKitsScreen
import com.belnonia.instrument.features.create.ListUserKitsViewModel
import com.belnonia.instrument.features.create.ListUserKitsViewModelFactory
import com.belnonia.instrument.features.create.edit.EditKitScreen
import com.belnonia.instrument.features.play.PlayKitScreen
import com.belnonia.instrument.features.play.kits.KitCenterScreen
import com.belnonia.instrument.features.play.recordings.RecordingsListScreen
import com.belnonia.instrument.features.premium.BuyPremiumScreen
import com.belnonia.instrument.features.profile.ProfileCompletionScreen
import com.belnonia.instrument.features.profile.ProfileScreen
import com.belnonia.instrument.features.profile.ProfileSearchScreen
import com.belnonia.instrument.features.profile.ProfileSuggestionsScreen
import com.belnonia.instrument.features.profile.PublicProfileScreen
import com.belnonia.instrument.features.recordings.RecordingDoneScreen
import com.belnonia.instrument.features.settings.SettingsScreen
import com.belnonia.instrument.shared.repository.DefaultKitRepository
import com.belnonia.instrument.utils.ColorsDebug

@Composable
fun InstrumentNavHost(
    navigator: NavHostController,
    config: InstrumentConfig,
    repository: DefaultKitRepository,
    onBarVisibleChanged: (Boolean) -> Unit,
) {
    // The start destination is the plain kit_center route, so the app opens on tab 0 of the kit
    // center.
    NavHost(
        navController = navigator,
        startDestination = "kit_center",
        modifier = Modifier.background(MaterialTheme.colorScheme.background),
    ) {
        // Same screen and callbacks as the tabbed route below but with a fixed tab of 0, so a
        // change to KitCenterScreen's parameters has to be made in both places.
        composable("kit_center") {
            // Runs during composition, so it fires on every recomposition of this entry, not once
            // per visit.
            onBarVisibleChanged(false)
            // Selecting a kit opens the player with the DEFAULT type, the recording callback uses
            // only projectId and ignores its second value, and the premium screen is opened with
            // origin "kit_premium_dialog".
            KitCenterScreen(
                config,
                { kit -> navigator.navigate(InstrumentDestinations.playKitRoute(kit.id, "DEFAULT")) },
                { projectId, _ -> navigator.navigate(InstrumentDestinations.recordingDoneRoute(projectId)) },
                0,
                { navigator.navigate(InstrumentDestinations.premiumRoute("kit_premium_dialog")) },
            )
        }

        composable(
            "kit_center?tab={tabIndex}",
            arguments = listOf(
                navArgument("tabIndex") {
                    type = NavType.IntType
                    // A missing tab query falls back to 0, for example when only "kit_center?" is
                    // navigated to.
                    defaultValue = 0
                    nullable = false
                }
            ),
        ) { navBackStackEntry ->
            onBarVisibleChanged(false)
            // The 0 fallback only applies when the Bundle itself is null, because the declared
            // default already fills a missing tab.
            val tabIndex = navBackStackEntry.arguments?.getInt("tabIndex") ?: 0
            KitCenterScreen(
                config,
                { kit -> navigator.navigate(InstrumentDestinations.playKitRoute(kit.id, "DEFAULT")) },
                { projectId, _ -> navigator.navigate(InstrumentDestinations.recordingDoneRoute(projectId)) },
                tabIndex,
                { navigator.navigate(InstrumentDestinations.premiumRoute("kit_premium_dialog")) },
            )
        }

        composable(
            "play_kit/{kitId}/{kitType}",
            arguments = listOf(
                navArgument("kitId") { type = NavType.StringType },
                navArgument("kitType") { type = NavType.StringType },
            ),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            // A missing id reaches PlayKitScreen as an empty string rather than stopping
            // navigation.
            val kitId = navBackStackEntry.arguments?.getString("kitId") ?: ""
            val type = navBackStackEntry.arguments?.getString("kitType") ?: "DEFAULT"
            // Unknown kit types fall back to the default kit
            val kitType = if (type == "USER") {
                KitType.USER
            } else if (type == "COMMUNITY") {
                KitType.COMMUNITY
            } else {
                KitType.DEFAULT
            }
            PlayKitScreen(kitId, kitType)
        }

        composable(
            "recording_done/{projectId}",
            arguments = listOf(navArgument("projectId") { type = NavType.StringType }),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            val projectId = navBackStackEntry.arguments?.getString("projectId") ?: ""
            // The back callback pops this entry and returns to whichever screen navigated here.
            RecordingDoneScreen(projectId, { navigator.popBackStack() })
        }

        composable("recordings") {
            onBarVisibleChanged(false)
            RecordingsListScreen()
        }

        composable("debug_colors") {
            onBarVisibleChanged(false)
            ColorsDebug()
        }

        composable("comunidade") { navBackStackEntry ->
            onBarVisibleChanged(false)
            // Scoping to the back stack entry keeps one view model for this destination across
            // recompositions and clears it when the entry is popped.
            val communityViewModel: CommunityViewModel = viewModel(
                viewModelStoreOwner = navBackStackEntry,
                factory = CommunityViewModel.Factory(),
            )
            CommunityScreen(communityViewModel)
        }

        composable("criar") {
            onBarVisibleChanged(false)
            val context = LocalContext.current
            // The user-kit view model and list are only built inside this block, with the id
            // RequireAuth provides.
            RequireAuth { userId ->
                val factory = ListUserKitsViewModelFactory(
                    context,
                    config,
                    userId,
                    { kitId -> navigator.navigate(InstrumentDestinations.editKitRoute(kitId)) },
                )
                // With no explicit owner the view model comes from the nearest view model store,
                // which is this back stack entry. The factory is used only when no instance exists
                // yet, so a different userId arriving later in the same entry still gets the first
                // instance.
                val listUserKitsViewModel: ListUserKitsViewModel = viewModel(factory = factory)
                ListUserKitsScreen(listUserKitsViewModel)
            }
        }

        composable("perfil") {
            onBarVisibleChanged(true)
            ProfileScreen()
        }

        composable("profile_completion") {
            onBarVisibleChanged(true)
            ProfileCompletionScreen()
        }

        composable("profile_suggestions") {
            onBarVisibleChanged(true)
            ProfileSuggestionsScreen()
        }

        composable("profile_search") {
            onBarVisibleChanged(false)
            ProfileSearchScreen()
        }

        composable("settings") {
            onBarVisibleChanged(false)
            SettingsScreen()
        }

        // origin records where the premium screen was opened from, such as "kit_premium_dialog"
        // from the kit center, and is "unknown" when the query is left out.
        composable(
            "premium?origin={origin}",
            arguments = listOf(
                navArgument("origin") {
                    type = NavType.StringType
                    defaultValue = "unknown"
                }
            ),
        ) { navBackStackEntry ->
            val origin = navBackStackEntry.arguments?.getString("origin") ?: "unknown"
            onBarVisibleChanged(true)
            // Closing the premium screen pops back to the screen that opened it.
            BuyPremiumScreen(origin, { navigator.popBackStack() })
        }

        composable(
            "public_profile/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.StringType }),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            val userId = navBackStackEntry.arguments?.getString("userId") ?: ""
            // The back callback pops this profile entry. A missing userId reaches the screen as an
            // empty string.
            PublicProfileScreen(userId, { navigator.popBackStack() })
        }

        composable(
            "kit_detail/{kitId}",
            arguments = listOf(navArgument("kitId") { type = NavType.StringType }),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            // As with the other path arguments, a missing id becomes an empty string instead of
            // failing navigation.
            val kitId = navBackStackEntry.arguments?.getString("kitId") ?: ""
            KitDetailScreen(kitId)
        }

        composable(
            "recording_detail/{recordingId}",
            arguments = listOf(navArgument("recordingId") { type = NavType.StringType }),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            val recordingId = navBackStackEntry.arguments?.getString("recordingId") ?: ""
            RecordingDetailScreen(recordingId)
        }

        composable("create_post") {
            onBarVisibleChanged(true)
            CreatePostScreen()
        }

        composable(
            "post_detail/{postId}",
            arguments = listOf(navArgument("postId") { type = NavType.StringType }),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            val postId = navBackStackEntry.arguments?.getString("postId") ?: ""
            PostDetailsScreen(postId)
        }

        // Both arguments are query arguments, so "edit_kit" on its own matches, with kitId null
        // and refreshAfter false.
        composable(
            "edit_kit?kitId={kitId}&refreshAfter={refreshAfter}",
            arguments = listOf(
                navArgument("kitId") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
                navArgument("refreshAfter") {
                    type = NavType.BoolType
                    defaultValue = false
                },
            ),
        ) { navBackStackEntry ->
            onBarVisibleChanged(true)
            // Unlike the path routes, kitId is passed on as read, so it can be null here.
            EditKitScreen(navBackStackEntry.arguments?.getString("kitId"))
        }
    }
}
