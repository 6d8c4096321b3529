/*
 * Tests CreatePostViewModel's validation and publishing. post enters the text, calls createPost
 * and waits until the state leaves Posting, then returns the final CreatePostUiState.
 * BackendStub.down is a static switch shared by all tests, so it is reset after each one to keep a
 * failure from leaking into the next.
 */
package com.belnonia.instrument.features.community

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.freshBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreatePostViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new test instance for every test, so each test gets its own view model.
     */
    private val viewModel = CreatePostViewModel()

    @Before
    fun backend() = freshBackend(context)

    @After
    fun backendUp() {
        BackendStub.down = false
    }

    private fun post(text: String, profileId: String): CreatePostUiState {
        viewModel.onTextChange(text)
        viewModel.createPost(profileId)
        awaitMain { viewModel.uiState.value !is CreatePostUiState.Posting }
        return viewModel.uiState.value
    }

    @Test
    fun aPostIsPublishedTrimmedAndHeadsTheFeed() = runBlocking {
        val ana = signInAs("ana@example.com")

        val state = post("  Ensaio aberto amanhã  ", ana)

        // The cast fails the test if the state is not Success.
        val postId = (state as CreatePostUiState.Success).postId
        val first = CommunityRepository().getFeed(20, 0, ana).first()
        assertEquals(postId, first.id)
        // The stored text has its leading and trailing spaces removed.
        assertEquals("Ensaio aberto amanhã", first.post!!.text)
    }

    @Test
    fun textOutsideThreeToFiveThousandCharactersIsRefusedWithoutARequest() = runBlocking {
        val ana = signInAs("ana@example.com")

        // The limits apply to the trimmed text. "  ab  " is 6 characters raw but 2 after trimming,
        // so it is under 3. 5001 characters are refused and exactly 5000 pass.
        assertEquals(CreatePostUiState.Error("O texto não pode estar vazio"), post("   ", ana))
        assertEquals(CreatePostUiState.Error("O texto deve ter pelo menos 3 caracteres"), post("  ab  ", ana))
        assertEquals(CreatePostUiState.Error("O texto não pode ter mais de 5000 caracteres"), post("a".repeat(5001), ana))
        // The feed still holds only the four seed items, so none of the refused texts was sent.
        assertEquals(4, CommunityRepository().getFeed(20, 0, ana).size)
        assert(post("a".repeat(5000), ana) is CreatePostUiState.Success)
    }

    @Test
    fun aFailedPublishIsAnError() {
        val ana = signInAs("ana@example.com")
        // Switching the backend off makes the publish fail. The After method switches it back on.
        BackendStub.down = true

        assertEquals(CreatePostUiState.Error("Erro ao criar postagem. Tente novamente."), post("Sem conexão", ana))
    }
}
