/*
 * Checks CommunityViewModel against the backend with no UI: each test builds a view model, waits
 * with awaitMain until its state settles, and reads the feed out of CommunityUiState.Success.
 * freshBackend runs before every test, so the baseline is a feed of four items (post-ana-1,
 * post-bruno-1, rec-bruno-samba, kit-ana-groove, newest first). A separate CommunityRepository
 * confirms what was stored.
 */
package com.belnonia.instrument.features.community

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.freshBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = CommunityRepository()

    @Before
    fun backend() = freshBackend(context)

    /**
     * Returns an empty list while the state is not Success, so a wait such as feed().size == 4
     * keeps polling instead of failing.
     */
    private fun CommunityViewModel.feed(): List<FeedItem> =
        (uiState.value as? CommunityUiState.Success)?.feedItems.orEmpty()

    /**
     * single fails if the id is absent or listed twice.
     */
    private fun CommunityViewModel.item(id: String) = feed().single { it.id == id }

    @Test
    fun theFeedLoadedBeforeSignInIsReloadedWithTheUsersOwnLikes() {
        val viewModel = CommunityViewModel()
        // Loaded with no user, the recording that Ana likes in the seed shows as not liked.
        // Setting the user must reload the feed with her likes.
        awaitMain { viewModel.feed().size == 4 }
        assertFalse(viewModel.item("rec-bruno-samba").isLiked)

        viewModel.setCurrentUserId(signInAs("ana@example.com"))

        awaitMain { viewModel.item("rec-bruno-samba").isLiked }
    }

    @Test
    fun pagesFollowOneAnotherWithNoItemSkippedOrRepeated() {
        val ana = signInAs("ana@example.com")
        // 25 new posts plus the 4 seed items make 29. The first page holds 20 and the second the
        // remaining 9, after which no more items remain.
        runBlocking { repeat(25) { assertTrue(repository.createPost(ana, "Post número $it") != null) } }
        val viewModel = CommunityViewModel()
        awaitMain { viewModel.feed().size == 20 }
        assertTrue(viewModel.hasMoreItems.value)

        viewModel.loadMoreItems()
        awaitMain { viewModel.feed().size > 20 }

        val feed = viewModel.feed()
        assertEquals(29, feed.size)
        // The two lists are equal only when no id repeats where the pages join.
        assertEquals(feed.map { it.id }.distinct(), feed.map { it.id })
        // The seed items are older than every new post, so they close the feed.
        assertEquals(listOf("post-ana-1", "post-bruno-1", "rec-bruno-samba", "kit-ana-groove"), feed.takeLast(4).map { it.id })
        assertFalse(viewModel.hasMoreItems.value)
    }

    @Test
    fun likesAndUnlikesMoveEachCountOnceAndSurviveOtherUpdates() = runBlocking {
        val ana = signInAs("ana@example.com")
        val viewModel = CommunityViewModel().apply { setCurrentUserId(ana) }
        awaitMain { viewModel.feed().any { it.id == "rec-bruno-samba" && it.isLiked } }

        // The last argument is the current liked state: false adds a like and true removes one.
        // Traced: post 0 to 1, kit 1 to 2, recording 1 to 0.
        assertTrue(viewModel.togglePostLike("post-bruno-1", ana, false))
        assertTrue(viewModel.toggleKitLike("kit-ana-groove", ana, false))
        assertTrue(viewModel.toggleRecordingLike("rec-bruno-samba", ana, true))

        assertEquals(1, viewModel.item("post-bruno-1").likesCount)
        assertTrue(viewModel.item("post-bruno-1").isLiked)
        assertEquals(2, viewModel.item("kit-ana-groove").likesCount)
        assertEquals(0, viewModel.item("rec-bruno-samba").likesCount)
        assertFalse(viewModel.item("rec-bruno-samba").isLiked)

        // A refresh reloads from the backend, so the same counts afterwards show that the toggles
        // were stored and not only applied locally.
        viewModel.refresh()
        awaitMain { !viewModel.isRefreshing.value }
        assertEquals(listOf(1, 2, 0), listOf("post-bruno-1", "kit-ana-groove", "rec-bruno-samba").map { viewModel.item(it).likesCount })

        // Toggling from liked takes Bruno's post back from 1 to 0.
        assertTrue(viewModel.togglePostLike("post-bruno-1", ana, true))
        assertEquals(0, viewModel.item("post-bruno-1").likesCount)
    }

    @Test
    fun aCommentNeedsASignedInUserAndThenReloadsTheComments() = runBlocking {
        val viewModel = CommunityViewModel()
        // With no user set, posting is refused and no comment reaches the backend.
        assertFalse(viewModel.postComment("post-bruno-1", "post", "Sem conta"))
        assertTrue(repository.getComments("post-bruno-1", "post").isEmpty())

        viewModel.setCurrentUserId(signInAs("ana@example.com"))
        viewModel.loadComments("post-bruno-1", "post")
        // The count is bumped on the feed's card, so the feed (the user's reload) is shown first.
        awaitMain { !viewModel.isLoadingComments.value && viewModel.feed().isNotEmpty() }
        // Invokes the action as a function. The test then waits for the reloaded comment list and
        // checks the card's count of 1.
        PostCommentAction(viewModel, "post-bruno-1", "post", "Parabéns!")()

        awaitMain { viewModel.comments.value.map { it.text } == listOf("Parabéns!") }
        assertEquals(1, viewModel.item("post-bruno-1").commentsCount)
    }

    @Test
    fun aKitIsSavedToTheLibraryAndRemovedAgainByToggling() = runBlocking {
        val bruno = signInAs("bruno@example.com")
        // In the seed, Bruno's library already holds Ana's kit, so the first toggle removes it and
        // the second adds it back.
        val viewModel = CommunityViewModel().apply { loadSavedKitIds(bruno) }
        awaitMain { viewModel.isKitSaved("kit-ana-groove") }

        assertTrue(viewModel.toggleKitInLibrary("kit-ana-groove", bruno))
        // isKitSaved is already false when the toggle returns, with no wait.
        assertFalse(viewModel.isKitSaved("kit-ana-groove"))
        assertEquals(emptySet<String>(), repository.getSavedKitIds(bruno))

        assertTrue(viewModel.toggleKitInLibrary("kit-ana-groove", bruno))
        assertEquals(setOf("kit-ana-groove"), repository.getSavedKitIds(bruno))
    }
}
