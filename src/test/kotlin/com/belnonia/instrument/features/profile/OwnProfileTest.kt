/*
 * Drives the own profile screen, its edit sheet, EditProfileViewModel and ProfileCompletionScreen
 * for signed-in seeded users, on a backend reset before each test. Screens run inside the app
 * shell through showInApp. They use an ActivityResultRegistryOwner whose launches answer at once
 * with pickedImage, so the avatar flow needs no real picker. Outcomes are checked on screen and by
 * reading the stored profile back through ProfileRepository. View models come from a test-owned
 * store, which is cleared after each test.
 */
package com.belnonia.instrument.features.profile

import android.app.Application
import android.net.Uri
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.User
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.showInApp
import com.belnonia.instrument.testConfig
import io.github.jan.supabase.postgrest.from
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The own profile, its edit sheet and rules, and the profile completion, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OwnProfileTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val config = testConfig()
    /**
     * Used here only to read the stored profile back after each change.
     */
    private val repository = ProfileRepository()
    private val viewModels = ViewModelStore()

    /** The system's image picker: whatever is launched answers with [pickedImage]. */
    private var pickedImage: Uri? = null
    /**
     * Every launch, whatever its contract or input, gets pickedImage back at once as its result.
     */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, pickedImage)
            }
        }
    }

    @Before
    fun backend() {
        freshBackend(context)
        // Marks the profile completed before each test; the first-sign-in test resets this itself.
        runBlocking { UserOnboardingPreferences(context).markProfileCompleted() }
    }

    @After
    fun clear() {
        viewModels.clear()
        settleComposeState()
    }

    private fun show(start: String, content: @Composable () -> Unit) =
        compose.showInApp(start, { composable("profile_suggestions") { Text("sugestões") } }, picker, content = content)

    private fun awaitText(text: String) =
        awaitMain(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * !! fails the test if the profile row cannot be read.
     */
    private fun storedProfile(id: String = ANA) = runBlocking { repository.getProfile(id, null)!! }

    private fun editor(user: User) =
        ViewModelProvider(viewModels, EditProfileViewModel.Factory(user, config))["${System.nanoTime()}", EditProfileViewModel::class.java]

    @Test
    fun theOwnProfileShowsTheStoredProfileTakesEditsAndAnAvatarAndSignsOut() {
        signInAs("ana@example.com")
        show("perfil") { ProfileScreen() }
        // The bio is only in the profiles row, not in the signed-in user.
        awaitText("Percussionista de samba")
        awaitText("Kits")

        compose.onNodeWithContentDescription("Editar perfil").performClick()
        awaitText("Trocar foto")
        val nameField = compose.onNode(hasSetTextAction() and hasText("Nome"))
        nameField.performTextClearance()
        nameField.performTextInput("Ana S. Percussão")
        // Several buttons read "Salvar"; the first one saves the name, as the message that follows
        // confirms.
        compose.onAllNodesWithText("Salvar")[0].performClick()
        awaitText("Nome atualizado com sucesso!")
        assertEquals("Ana S. Percussão", storedProfile().user.name)

        // Copies the seeded avatar into a cache file the picker can return as a file URI.
        val image = File(context.cacheDir, "avatar.png").apply { writeBytes(File("stubs/backend/seed/files/avatars/$ANA.png").readBytes()) }
        pickedImage = Uri.fromFile(image)
        compose.onNodeWithText("Trocar foto").performClick()
        awaitText("Avatar atualizado com sucesso!")
        val avatarUrl = storedProfile().user.avatarUrl!!
        // The avatar is stored under avatars/<user id>.png on the worker.
        assertEquals("${config.r2WorkerUrl}/files/avatars/$ANA.png", avatarUrl)
        // The uploaded file must equal the picked image byte for byte.
        assertArrayEquals(image.readBytes(), URL(avatarUrl).readBytes())

        // The profile under the sheet shows the saved name in its header.
        awaitMain(30_000) { compose.onAllNodes(hasText("Ana S. Percussão") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithContentDescription("Sair").performClick()
        // Signing out leads to the login screen's title.
        awaitText(context.getString(R.string.login_title))
    }

    @Test
    fun savedLinksDropBlankAndBaseOnlyOnesAndKeepInstagram() {
        signInAs("ana@example.com")
        runBlocking {
            // Writes the links straight into the profile row: a real instagram link and a blank
            // tiktok value.
            SupabaseClientProvider.instance.from("profiles")
                .update(mapOf("social_links" to mapOf("instagram" to "https://instagram.com/ana", "tiktok" to "  "))) { filter { eq("id", ANA) } }
        }
        // The signed-in user has no links: the editor starts from the stored ones.
        val vm = editor(User(ANA, "ana@example.com", "Ana Souza", null))
        // Both stored platforms come back selected, including the blank one.
        awaitMain { vm.selectedPlatforms.value == setOf("instagram", "tiktok") }

        vm.removePlatform("instagram")
        vm.addPlatform("youtube")
        // A base address with no handle; on save it is dropped together with the blank tiktok.
        vm.updateSocialLinkLocal("youtube", "https://youtube.com/@")
        vm.addPlatform("website")
        vm.updateSocialLinkLocal("website", "https://ana.example.com")
        // Instagram stays selected after removePlatform, and it is kept when saved.
        assertTrue("instagram" in vm.selectedPlatforms.value)

        vm.saveSocialLinks()
        awaitMain { vm.uiState.value is EditProfileUiState.Success }
        // Only the instagram and website links survive the save.
        assertEquals(
            mapOf("instagram" to "https://instagram.com/ana", "website" to "https://ana.example.com"),
            storedProfile().socialLinks,
        )
    }

    @Test
    fun aBioSavedFromTheEditorKeepsTheStoredLinks() {
        signInAs("ana@example.com")
        val vm = editor(User(ANA, "ana@example.com", "Ana Souza", null))
        // The editor loads the seeded bio from the stored profile.
        awaitMain { vm.bio.value == "Percussionista de samba" }
        vm.updateBioLocal("Samba e cajón")
        vm.saveBio()
        vm.saveSocialLinks()
        // Waits until both saves are done and the state is Success, whatever order they finish in.
        awaitMain { !vm.isSavingBio.value && !vm.isSavingSocialLinks.value && vm.uiState.value is EditProfileUiState.Success }
        assertEquals("Samba e cajón", storedProfile().user.bio)
        // The links still hold only the seeded instagram link after the bio save.
        assertEquals(mapOf("instagram" to "https://www.instagram.com/example"), storedProfile().socialLinks)
    }

    @Test
    fun aFirstSignInCompletesTheProfileAndMovesOnToSuggestions() {
        // Clearing the completion flag makes this sign-in go through profile completion.
        runBlocking { UserOnboardingPreferences(context).reset() }
        val dora = signInAs("dora@example.com")
        show("profile_completion") { ProfileCompletionScreen() }
        awaitText("Complete seu perfil")
        awaitText("Trocar foto")

        compose.onNode(hasSetTextAction() and hasText("Bio")).performTextInput("Toco pandeiro")
        // Scrolls first, since the button may lie outside the visible area.
        compose.onNodeWithText("Continuar").performScrollTo().performClick()

        // Continuing navigates to the suggestions screen registered in show.
        awaitText("sugestões")
        assertEquals("Toco pandeiro", storedProfile(dora).user.bio)
        // Completing the profile sets the flag that was reset at the start.
        assertTrue(runBlocking { UserOnboardingPreferences(context).hasCompletedProfile() })
    }
}
