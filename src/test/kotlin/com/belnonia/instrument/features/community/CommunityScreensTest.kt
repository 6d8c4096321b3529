/*
 * Drives the community screens as Compose UI tests under Robolectric, each inside the app shell
 * that showInApp builds from the "start" route plus two extra destinations. Before each test
 * freshBackend prepares the backend, the profile is marked completed and Ana is signed in, so
 * every screen renders for a signed-in user. Each test acts through the UI with clicks and text
 * input, then reads the result back through a separate CommunityRepository or the shared
 * preferences, so it checks stored data and not only the screen. Loads finish asynchronously, so
 * every check waits with waitUntil for up to 30 seconds.
 */
package com.belnonia.instrument.features.community

import android.app.Application
import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.showInApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The community's screens as the app composes them, signed in as Ana, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityScreensTest {
    /**
     * Hosts the composition; each test sets its content once through show.
     */
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Reads data straight from the backend, apart from the screens under test, to confirm that a
     * UI action was stored.
     */
    private val repository = CommunityRepository()

    /**
     * Runs before every test. markProfileCompleted runs inside runBlocking, so the preference is
     * written before any screen is shown.
     */
    @Before
    fun signedIn() {
        freshBackend(context)
        runBlocking { UserOnboardingPreferences(context).markProfileCompleted() }
        signInAs("ana@example.com")
    }

    /**
     * Adds two routes next to the content. kit_detail shows the real KitDetailScreen with the
     * kitId argument, or an empty string if it is missing. play_kit is replaced by a plain Text
     * "tocar <kitId>", so a test confirms navigation to the player by finding that text.
     */
    private fun show(content: @Composable () -> Unit) = compose.showInApp("start", {
        composable("kit_detail/{kitId}") { KitDetailScreen(it.arguments?.getString("kitId").orEmpty()) }
        composable("play_kit/{kitId}/{kitType}") { Text("tocar ${it.arguments?.getString("kitId")}") }
    }, content = content)

    private fun string(id: Int) = context.getString(id)

    /**
     * Polls until at least one node shows exactly this text. waitUntil throws after 30 seconds,
     * which fails the test.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads the first page (20 items, offset 0) as Ana and picks the item with this id. single
     * throws if the id is absent or appears twice, so only first-page items can be found.
     */
    private fun feedItem(id: String) = runBlocking { repository.getFeed(20, 0, ANA).single { it.id == id } }

    @Test
    fun theFeedShowsItsCardsInOneOrTwoColumnsAndACardOpensItsDetail() {
        show { CommunityScreen() }
        awaitText("Alguém quer tocar junto no sábado?")

        // Switching to two columns must write 2 under column_count in community_prefs. The default
        // passed to getInt is 1, so a missing write also fails the assertion.
        compose.onNodeWithContentDescription("Exibir em 2 colunas").performClick()
        assertEquals(2, context.getSharedPreferences("community_prefs", Context.MODE_PRIVATE).getInt("column_count", 1))
        awaitText("Groove da Ana")
        // Tapping the kit card navigates to kit_detail. The save button's text shows the detail
        // screen rendered, and the selected-kit holder must then hold the tapped kit.
        compose.onNodeWithText("Groove da Ana").performClick()

        awaitText(string(R.string.kit_save_to_library))
        assertEquals("kit-ana-groove", SelectedPublishedKitManager.getSelectedKit()?.id)
    }

    @Test
    fun aCommentPostedFromTheFeedsSheetListsAndCountsOnItsCard() {
        show { CommunityScreen() }
        awaitText("Alguém quer tocar junto no sábado?")

        // Index 0 is the comments button of the first card, post-ana-1, the post awaited above.
        // Its only comment in the seed is "Eu topo!".
        compose.onAllNodesWithContentDescription(string(R.string.comments_title))[0].performClick()
        awaitText("Eu topo!")
        compose.onNode(hasSetTextAction()).performTextInput("Também vou")
        compose.onNodeWithContentDescription(string(R.string.comment_send)).performClick()

        awaitText("Também vou")
        val card = compose.onNodeWithText("Alguém quer tocar junto no sábado?")
        // The card's Text semantics list its strings in order. Dropping the first, the post text,
        // leaves the two counters. Both must read 2, and one of them is the comment count going
        // from 1 to 2.
        compose.waitUntil(30_000) { card.fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }.drop(1) == listOf("2", "2") }
        assertEquals(2, feedItem("post-ana-1").commentsCount)
    }

    @Test
    fun aCommentsHeartInTheSheetTakesTheLikeBackAndGivesItAgain() {
        show { CommunityScreen() }
        awaitText("Alguém quer tocar junto no sábado?")
        compose.onAllNodesWithContentDescription(string(R.string.comments_title))[0].performClick()
        awaitText("Eu topo!")
        // Matches a heart only when it sits beside the "Eu topo!" text, so the comment's heart is
        // picked and not the post's.
        fun heart(description: Int) = hasContentDescription(string(description)) and hasAnySibling(hasText("Eu topo!"))
        // post-ana-1 has exactly one comment, so single returns it.
        fun comment() = runBlocking { repository.getComments("post-ana-1", "post", ANA) }.single()

        compose.onNode(heart(R.string.action_unlike)).performClick() // Ana's like in the seed
        compose.waitUntil(30_000) { compose.onAllNodes(heart(R.string.action_like)).fetchSemanticsNodes().isNotEmpty() }
        // The stored comment must now be unliked with 0 likes. The seed's single like traces 1 to
        // 0 here, and the next click brings it back to 1.
        assertEquals(false to 0, comment().let { it.isLiked to it.likesCount })

        compose.onNode(heart(R.string.action_like)).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(heart(R.string.action_unlike)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(true to 1, comment().let { it.isLiked to it.likesCount })
    }

    @Test
    fun aLikeOnAFeedCardIsSavedAndCounted() {
        show { CommunityScreen() }
        awaitText("Novo kit de cajón saindo!")

        // Hearts still labelled "like" come in feed order. post-ana-1 is first, then post-bruno-1,
        // while the recording is already liked, so index 1 is Bruno's post.
        compose.onAllNodesWithContentDescription(string(R.string.action_like))[1].performClick()

        // Ana's own like on the recording shows too.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription(string(R.string.action_unlike)).fetchSemanticsNodes().size == 2 }
        // Both reads go to the repository, so they check the stored like. The count moves from 0
        // to 1.
        assertTrue(feedItem("post-bruno-1").isLiked)
        assertEquals(1, feedItem("post-bruno-1").likesCount)
    }

    @Test
    fun aKitsDetailLikesSavesToTheLibraryAndOpensThePlayer() {
        // Sets the selected kit from the feed before showing the detail, as a tap on its feed card
        // does in the first test.
        SelectedPublishedKitManager.setSelectedKit(feedItem("kit-ana-groove").kit!!)
        show { KitDetailScreen("kit-ana-groove") }
        awaitText("Kit criado e publicado pela Ana")
        val save = hasText(string(R.string.kit_save_to_library)) and isEnabled() // once the signed-in user is known
        // Clicks wait for this matcher so they are not lost while the save button is still
        // disabled.
        compose.waitUntil(30_000) { compose.onAllNodes(save).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription(string(R.string.action_like)).performClick()
        compose.onNodeWithText(string(R.string.kit_save_to_library)).performClick()

        awaitText(string(R.string.kit_remove_from_library))
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription(string(R.string.action_unlike)).fetchSemanticsNodes().isNotEmpty() }
        // Another user's like was already counted, so Ana's like makes 2. Saving must leave
        // exactly this kit in her library.
        assertEquals(2, feedItem("kit-ana-groove").likesCount)
        assertEquals(setOf("kit-ana-groove"), runBlocking { repository.getSavedKitIds(ANA) })
        // The access button navigates to play_kit, which show renders as "tocar <kitId>".
        compose.onNodeWithText(string(R.string.access_button)).performClick()
        awaitText("tocar kit-ana-groove")
    }

    @Test
    fun aRecordingsDetailPlaysItsAudioFromTheBackend() {
        // Robolectric's shadow MediaPlayer needs media info for each data source. This provider
        // gives every source a 2000 ms duration and no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        SelectedPublishedRecordingManager.setSelectedRecording(feedItem("rec-bruno-samba").recording!!)
        show { RecordingDetailScreen("rec-bruno-samba") }
        awaitText("Samba na conga")

        compose.onNodeWithContentDescription(string(R.string.recording_play)).performClick()
        // Waiting for the pause button confirms the screen switched to its playing state.
        compose.waitUntil(30_000) {
            compose.onAllNodesWithContentDescription(string(R.string.recording_pause)).fetchSemanticsNodes().isNotEmpty()
        }

        compose.onNodeWithContentDescription(string(R.string.recording_pause)).performClick()
        // After pausing, the play button is expected back at once, with no wait.
        compose.onNodeWithContentDescription(string(R.string.recording_play)).assertExists()
    }

    @Test
    fun aPostsDetailTakesACommentAndCountsIt() {
        // Selects Bruno's post from the feed before showing its details, as the feed would.
        SelectedPublishedPostManager.setSelectedPost(feedItem("post-bruno-1").post!!)
        show { PostDetailsScreen("post-bruno-1") }
        awaitText("Novo kit de cajón saindo!")

        compose.onNodeWithContentDescription(string(R.string.comments_title)).performClick()
        // post-bruno-1 has no comments, so the empty-state text shows first and the stored count
        // goes from 0 to 1.
        awaitText(string(R.string.comments_empty))
        compose.onNode(hasSetTextAction()).performTextInput("Quando sai?")
        compose.onNodeWithContentDescription(string(R.string.comment_send)).performClick()

        awaitText("Quando sai?")
        assertEquals(1, feedItem("post-bruno-1").commentsCount)
    }

    @Test
    fun aPostWrittenOnTheCreateScreenIsPublished() {
        show { CreatePostScreen() }
        awaitText(string(R.string.create_post_submit))

        compose.onNode(hasSetTextAction()).performTextInput("Roda de samba no domingo")
        compose.onNodeWithText(string(R.string.create_post_submit)).performClick()

        // The new post must head the first page, so the feed is newest first. The wait ends only
        // when that holds or 30 seconds pass.
        compose.waitUntil(30_000) { runBlocking { repository.getFeed(20, 0, ANA) }.first().post?.text == "Roda de samba no domingo" }
    }
}
