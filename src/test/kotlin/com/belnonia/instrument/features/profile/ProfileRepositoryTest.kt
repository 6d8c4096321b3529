/*
 * Checks ProfileRepository against the seeded backend: how a profile is built with counts, kits,
 * recordings and the viewer's follow flag, then follow and unfollow, paged search and suggestions.
 * Each test calls the suspend methods inside runBlocking and compares the results with the seed's
 * known rows, so every number asserted here depends on each test starting from that seed.
 */
package com.belnonia.instrument.features.profile

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.BRUNO
import com.belnonia.instrument.features.auth.signInAs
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

/** ProfileRepository against the backend stand-in's seed: Ana, Bruno and Carla, Bruno and Carla follow Ana. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = ProfileRepository()

    /**
     * Runs before each test, whatever order JUnit picks, so that Bruno's single follower and Ana's
     * two hold even after another test has added a follow.
     */
    @Before
    fun backend() = freshBackend(context)

    @Test
    fun aProfileComesWithItsLinksCountsPublishedKitsAndTheViewersFollow() = runBlocking {
        // The second argument is the viewer. Bruno follows Ana, so isFollowing is true for him,
        // while Ana viewing her own profile gets false.
        val profile = repository.getProfile(ANA, BRUNO)!!

        assertEquals("Ana Souza", profile.user.displayName)
        assertEquals("Percussionista de samba", profile.user.bio)
        assertEquals(mapOf("instagram" to "https://www.instagram.com/example"), profile.socialLinks)
        // Bruno and Carla follow Ana, which gives 2 followers; Ana follows only Bruno, which gives
        // 1 following.
        assertEquals(2, profile.followersCount)
        assertEquals(1, profile.followingCount)
        assertEquals(listOf("Groove da Ana"), profile.publishedKits.map { it.name })
        assertEquals("Ana Souza", profile.publishedKits.single().author.displayName)
        // Her only recording is a draft.
        assertTrue(profile.publishedRecordings.isEmpty())
        assertTrue(profile.isFollowing)
        assertFalse(repository.getProfile(ANA, ANA)!!.isFollowing)
    }

    @Test
    fun followAndUnfollowMoveTheFollowedProfilesCountsAndFollowState() = runBlocking {
        val carla = signInAs("carla@example.com")
        // Bruno's one follower is Ana. Carla's follow should raise the count to 2, and her
        // unfollow should bring it back to 1.
        assertEquals(1, repository.getProfile(BRUNO, carla)!!.followersCount)

        assertTrue(repository.followProfile(carla, BRUNO))
        repository.getProfile(BRUNO, carla)!!.let {
            assertEquals(2, it.followersCount)
            assertTrue(it.isFollowing)
        }
        // A null viewer still loads the profile. Carla's following count is Ana plus Bruno, so 2.
        assertEquals(2, repository.getProfile(carla, null)!!.followingCount)
        // Following twice is refused by the follows' key.
        assertFalse(repository.followProfile(carla, BRUNO))

        assertTrue(repository.unfollowProfile(carla, BRUNO))
        repository.getProfile(BRUNO, carla)!!.let {
            assertEquals(1, it.followersCount)
            assertFalse(it.isFollowing)
        }
    }

    @Test
    fun searchMatchesNameOrBioInNameOrderPageByPage() = runBlocking {
        // All three seed names contain "a". In name order, a limit of 2 returns Ana and Bruno, and
        // offset 2 returns the remaining Carla.
        assertEquals(listOf("Ana Souza", "Bruno Lima"), repository.searchProfiles("a", limit = 2, offset = 0).map { it.displayName })
        assertEquals(listOf("Carla Dias"), repository.searchProfiles("a", limit = 2, offset = 2).map { it.displayName })
        // "samba" is only in Ana's bio.
        val bySamba = repository.searchProfiles("SAMBA", limit = 50, offset = 0)
        assertEquals(listOf(ANA), bySamba.map { it.id })
        // The upper-case query still matches "samba", so matching ignores case. Search results
        // also carry follower counts, here Ana's 2.
        assertEquals(2, bySamba.single().followersCount)
    }

    @Test
    fun suggestionsLeaveOutTheUserAndWhoTheyFollow() = runBlocking {
        // Compared as a set because the order is random; Ana herself never appears.
        assertEquals(setOf("Bruno Lima", "Carla Dias"), repository.getRandomProfiles(ANA, 20).map { it.displayName }.toSet())
        // Ana follows Bruno.
        assertEquals(listOf("Carla Dias"), repository.getSuggestedProfiles(ANA, 24).map { it.displayName })
        assertEquals(listOf(BRUNO), repository.getFollowingIds(ANA))
    }
}
