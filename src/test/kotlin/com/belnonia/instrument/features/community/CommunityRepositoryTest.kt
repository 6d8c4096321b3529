/*
 * Runs CommunityRepository against the seeded backend that freshBackend resets before each test,
 * covering the merged feed, likes on posts and kits, comments and a user's kit library. getFeed is
 * called with 20 and 0 throughout. Its third argument is the viewer id, null or ana, and isLiked
 * is computed for that viewer. Counts are read back through the feed or the comment list, so each
 * assertion covers both the write and how the repository counts it.
 */
package com.belnonia.instrument.features.community

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.BRUNO
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.freshBackend
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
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
class CommunityRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = CommunityRepository()

    @Before
    fun backend() = freshBackend(context)

    @Test
    fun theFeedMergesPublishedPostsRecordingsAndKitsNewestFirst() = runBlocking {
        val feed = repository.getFeed(20, 0, null)

        // The four seeded items of three kinds (two posts, one recording and one kit) come newest
        // first.
        assertEquals(listOf("post-ana-1", "post-bruno-1", "rec-bruno-samba", "kit-ana-groove"), feed.map { it.id })
        val post = feed.first().post!!
        assertEquals("Ana Souza", post.author.displayName)
        assertEquals(2, post.likesCount)
        assertEquals(1, post.commentsCount)
        val recording = feed[2].recording!!
        assertEquals("Samba na conga", recording.title)
        assertTrue(recording.audioUrl!!.endsWith("rec-bruno-samba.wav"))
        assertEquals(1, feed[3].kit!!.downloadsCount) // saved to Bruno's library (kit_profile)
    }

    @Test
    fun aLikeAndItsCountInAStatsView() = runBlocking {
        val ana = signInAs("ana@example.com")

        // One like takes post-bruno-1 to 1, so it starts at 0, and unliking must bring it back.
        assertTrue(repository.likePost("post-bruno-1", ana))
        val liked = repository.getFeed(20, 0, ana).single { it.id == "post-bruno-1" }.post!!
        assertEquals(1, liked.likesCount)
        assertTrue(liked.isLiked)

        assertTrue(repository.unlikePost("post-bruno-1", ana))
        val unliked = repository.getFeed(20, 0, ana).single { it.id == "post-bruno-1" }.post!!
        assertEquals(0, unliked.likesCount)
        assertFalse(unliked.isLiked)
    }

    @Test
    fun likingAKitTwiceKeepsOneLikeWhileASecondPostLikeIsRefused() = runBlocking {
        val ana = signInAs("ana@example.com")

        // Both kit likes return true, but a feed count of 2 means one row for ana plus one already
        // there. A repeat post like returns false instead.
        assertTrue(repository.likeKit("kit-ana-groove", ana))
        assertTrue(repository.likeKit("kit-ana-groove", ana))
        assertTrue(repository.likePost("post-bruno-1", ana))
        assertFalse(repository.likePost("post-bruno-1", ana))

        val feed = repository.getFeed(20, 0, ana)
        // The refused second post like adds nothing, so the count stays at 1.
        assertEquals(2, feed.single { it.type == FeedItemType.KIT }.likesCount)
        assertEquals(1, feed.single { it.id == "post-bruno-1" }.likesCount)
    }

    @Test
    fun commentsComeNewestFirstWithTheirLikesAndWithoutDeletedOnes() = runBlocking {
        val ana = signInAs("ana@example.com")
        assertTrue(repository.postComment(ana, "post-ana-1", "post", "Sábado às 15h"))
        assertTrue(repository.postComment(ana, "post-ana-1", "post", "Vou apagar este"))
        // Comments come newest first, so first() is the second of the two just posted.
        val doomed = repository.getComments("post-ana-1", "post", ana).first()
        // Sets deleted_at directly through the client to mark the comment deleted, which
        // getComments must then leave out.
        SupabaseClientProvider.instance.from("comments").update(buildJsonObject { put("deleted_at", JsonPrimitive("2025-03-01T00:00:00Z")) }) {
            filter { eq("id", doomed.id) }
        }

        val comments = repository.getComments("post-ana-1", "post", ana)

        // The newest comment still shown comes first, then the seeded one.
        assertEquals(listOf("Sábado às 15h", "Eu topo!"), comments.map { it.text })
        assertEquals("Ana Souza", comments[0].author.displayName)
        assertEquals(1, comments[1].likesCount)
        assertTrue(comments[1].isLiked) // Ana liked Carla's comment
        // isLiked depends on the viewer: read as BRUNO, the same comment is not liked.
        assertFalse(repository.getComments("post-ana-1", "post", BRUNO)[1].isLiked)
    }

    @Test
    fun savingAKitTwiceKeepsOneLibraryRowAndRemovingClearsIt() = runBlocking {
        val ana = signInAs("ana@example.com")

        assertTrue(repository.saveKitToLibrary("kit-ana-groove", ana))
        // A second save also returns true but must not add a row. The set holds one id, and
        // downloadsCount goes from the seeded 1 to 2.
        assertTrue(repository.saveKitToLibrary("kit-ana-groove", ana))
        assertEquals(setOf("kit-ana-groove"), repository.getSavedKitIds(ana))
        assertTrue(repository.isKitInLibrary("kit-ana-groove", ana))
        assertEquals(2, repository.getFeed(20, 0, ana).single { it.type == FeedItemType.KIT }.kit!!.downloadsCount)

        assertTrue(repository.removeKitFromLibrary("kit-ana-groove", ana))
        assertEquals(emptySet<String>(), repository.getSavedKitIds(ana))
        // Removal touches only the rows for ana, and BRUNO's seeded library row stays.
        assertEquals(setOf("kit-ana-groove"), repository.getSavedKitIds(BRUNO))
    }
}
