/*
 * Exercises PublicProfileViewModel and ProfileDiscoveryViewModel directly, without UI. It covers
 * loading a profile for a viewer, toggling follows with their results and counts, search paging
 * and debounce, and following suggestions with rollback. The view models publish StateFlows that
 * awaitMain polls while the main looper runs. The two private extensions reduce uiState to the
 * loaded profile or the list of names, giving null or empty outside a success state. Effects on
 * the server are read back through a separate ProfileRepository.
 */
package com.belnonia.instrument.features.profile

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.BRUNO
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.freshBackend
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendStub
import java.time.Duration

/** The public profile's and the discovery screens' view models against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = ProfileRepository()

    @Before
    fun backend() = freshBackend(context)

    private fun PublicProfileViewModel.profile() = (uiState.value as? PublicProfileUiState.Success)?.profile

    private fun ProfileDiscoveryViewModel.names() =
        (uiState.value as? ProfileDiscoveryUiState.Success)?.profiles.orEmpty().map { it.displayName }

    @Test
    fun followingFromThePublicProfileCountsOnceOnScreenAndOnTheServer() {
        val carla = signInAs("carla@example.com")
        val viewModel = PublicProfileViewModel(BRUNO)
        viewModel.loadProfile(carla)
        awaitMain { viewModel.profile() != null && viewModel.uiState.value !is PublicProfileUiState.Loading }
        // Before Carla follows, Bruno's only follower is Ana.
        assertEquals(1, viewModel.profile()!!.followersCount)
        assertFalse(viewModel.isFollowing.value)

        viewModel.toggleFollow(carla)
        awaitMain { viewModel.followResult.value != null }
        // The result names the followed user and the new state. Both the count on screen and the
        // count on the server now show 2.
        assertEquals(FollowResult.Success(isNowFollowing = true, userName = "Bruno Lima"), viewModel.followResult.value)
        assertEquals(2, viewModel.profile()!!.followersCount)
        assertEquals(2, runBlocking { repository.getProfile(BRUNO, carla)!!.followersCount })

        // Clearing first makes the next wait see the unfollow's own result, not the follow's
        // result that is still set.
        viewModel.clearFollowResult()
        viewModel.toggleFollow(carla)
        awaitMain { viewModel.followResult.value != null }
        assertFalse(viewModel.isFollowing.value)
        assertEquals(1, viewModel.profile()!!.followersCount)
        assertEquals(1, runBlocking { repository.getProfile(BRUNO, carla)!!.followersCount })
    }

    @Test
    fun theLatestViewersLoadDecidesTheFollowState() {
        // init loads for no viewer; the screen then loads for the signed-in one, who follows Ana.
        val viewModel = PublicProfileViewModel(ANA)
        // Bruno follows Ana, so the true flag can only come from this load and not from the
        // viewer-less load.
        viewModel.loadProfile(BRUNO)
        awaitMain { viewModel.profile() != null }
        assertTrue(viewModel.isFollowing.value)
        assertTrue(viewModel.profile()!!.isFollowing)
    }

    @Test
    fun aViewerCannotFollowThemselvesNorFollowSignedOut() {
        val viewModel = PublicProfileViewModel(ANA)
        viewModel.toggleFollow(ANA)
        // Checked without waiting: a self-follow is refused at once with this message, and a null
        // viewer also gets an Error.
        assertEquals(FollowResult.Error("Você não pode seguir a si mesmo"), viewModel.followResult.value)
        viewModel.toggleFollow(null)
        assertTrue(viewModel.followResult.value is FollowResult.Error)
    }

    @Test
    fun searchStartsWithOtherProfilesThenPagesThroughMatches() {
        signInAs("ana@example.com")
        runBlocking {
            // Adds 55 profiles named Baterista 01 to Baterista 55. The two-digit padding makes
            // name order match number order.
            SupabaseClientProvider.instance.from("profiles")
                .insert((1..55).map { mapOf("id" to "drummer-$it", "display_name" to "Baterista %02d".format(it)) })
        }
        val viewModel = ProfileDiscoveryViewModel(ProfileDiscoveryMode.SEARCH, ANA)
        awaitMain { viewModel.names().isNotEmpty() }
        // Before any query, the list is a first page of 20 other profiles, and the viewer is not
        // among them.
        assertEquals(20, viewModel.names().size)
        assertFalse("Ana Souza" in viewModel.names())
        // Ana follows Bruno already.
        awaitMain { viewModel.isFollowing(BRUNO) }

        viewModel.updateSearchQuery("baterista")
        // Of the 55 matches, the first page holds 50, starting from Baterista 01; loadMore then
        // adds the last 5.
        awaitMain { viewModel.names().size == 50 }
        assertEquals("Baterista 01", viewModel.names().first())

        viewModel.loadMore()
        awaitMain { viewModel.names().size == 55 }
        assertEquals((1..55).map { "Baterista %02d".format(it) }, viewModel.names())
        // The last page was short: there is nothing more to ask for.
        viewModel.loadMore()
        // Checked at once: the last page held 5, fewer than 50, so this loadMore started no load.
        assertFalse(viewModel.isLoadingMore.value)

        viewModel.updateSearchQuery("ninguém")
        awaitMain { viewModel.uiState.value is ProfileDiscoveryUiState.Empty }
    }

    @Test
    fun aQueryChangedWhileItsSearchRunsShowsNoneOfItsMatches() {
        signInAs("ana@example.com")
        val viewModel = ProfileDiscoveryViewModel(ProfileDiscoveryMode.SEARCH, ANA)
        awaitMain { viewModel.names().isNotEmpty() }
        viewModel.updateSearchQuery("bruno")
        // Past the debounce: the search for "bruno" is on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val shown = mutableListOf<String>()
        val watch = CoroutineScope(Dispatchers.Unconfined)
        // drop(1) skips the state that is current at subscription. The Unconfined dispatcher
        // collects each later state as soon as it is set and records the names shown with it.
        watch.launch { viewModel.uiState.drop(1).collect { shown += viewModel.names() } }

        viewModel.updateSearchQuery("ninguém")
        awaitMain { viewModel.uiState.value is ProfileDiscoveryUiState.Empty }
        watch.cancel()
        // No state after the query change showed any names, so the "bruno" results never reached
        // the screen.
        assertEquals(emptyList<String>(), shown)
    }

    @Test
    fun followingASuggestionWritesTheFollowAndAFailureRollsItBack() {
        val carla = signInAs("carla@example.com")
        val viewModel = ProfileDiscoveryViewModel(ProfileDiscoveryMode.SUGGESTIONS, carla)
        // Carla follows Ana: only Bruno is suggested.
        awaitMain { viewModel.names() == listOf("Bruno Lima") }

        viewModel.toggleFollow(BRUNO)
        // True immediately, before the write finishes: the follow is shown first and written
        // afterwards.
        assertTrue(viewModel.isFollowing(BRUNO))
        awaitMain { runBlocking { repository.getFollowingIds(carla) }.contains(BRUNO) }

        // An unfollow that fails (the backend is down) is taken back.
        BackendStub.down = true
        try {
            viewModel.toggleFollow(BRUNO)
            // The unfollow shows at once; the failed write then returns the state to following.
            assertFalse(viewModel.isFollowing(BRUNO))
            awaitMain { viewModel.isFollowing(BRUNO) }
        } finally {
            // Reset in finally so that a failed assertion cannot leave the flag set.
            BackendStub.down = false
        }

        viewModel.refreshSuggestions()
        // isRefreshing is already true when the call returns. Once it clears, Carla follows both
        // other seed users, so no suggestion remains.
        assertTrue(viewModel.isRefreshing.value)
        awaitMain { !viewModel.isRefreshing.value }
        assertEquals(ProfileDiscoveryUiState.Empty("Nenhuma sugestão disponível no momento"), viewModel.uiState.value)
    }
}
