/*
 * Exercises ListUserKitsViewModel and UserKitsRepositoryImpl against the backend, reading rows
 * back through SupabaseClientProvider to check what was stored. View models come from a
 * ViewModelStore under a fresh key each time, so every kitList call builds a new instance. Editor
 * navigations are recorded in editorNavigations. The seed has Ana owning the published
 * kit-ana-groove, which Bruno has saved to his library. After each test the backend switch, the
 * store, the offline kits and the Compose state are reset, since they outlive a single test.
 */
package com.belnonia.instrument.features.create

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.R
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.BRUNO
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.play.kits.OfflineKitData
import com.belnonia.instrument.features.play.kits.OfflineKitManager
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.testConfig
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

/** The user's kits (route "criar") through its view model, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListUserKitsViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val config = testConfig()
    /**
     * Cleared after each test, which calls onCleared on every view model it holds.
     */
    private val viewModels = ViewModelStore()
    /**
     * Records each kit id passed to the editor callback, with null for a new kit.
     */
    private val editorNavigations = mutableListOf<String?>()

    @Before
    fun backend() = freshBackend(context)

    @After
    fun clear() {
        BackendStub.down = false
        viewModels.clear()
        runBlocking { OfflineKitManager(context).clearAll() }
        settleComposeState()
    }

    /**
     * System.nanoTime gives a new key on each call, so the provider never returns an earlier view
     * model.
     */
    private fun kitList(userId: String) = ViewModelProvider(
        viewModels, ListUserKitsViewModelFactory(context, config, userId) { editorNavigations += it },
    )["${System.nanoTime()}", ListUserKitsViewModel::class.java]

    /**
     * Null unless the state is Success.
     */
    private fun names(vm: ListUserKitsViewModel) = (vm.uiState.value as? ListUserKitsUiState.Success)?.kits?.map { it.name }

    /**
     * The !! makes an Error state fail the test.
     */
    private fun loaded(vm: ListUserKitsViewModel): List<String> {
        awaitMain { vm.uiState.value !is ListUserKitsUiState.Loading }
        return names(vm)!!
    }

    /** A kit made the way the editor makes it (kits row, then its pads), as [userId]. */
    private fun editorKit(userId: String, name: String): String = runBlocking {
        val repository = KitEditorRepositoryImpl(config, FileUploadManager(context, config), userId)
        val id = repository.createKit(name, "")
        // Saves one pad so the kit has content, as an edited kit would.
        repository.saveKit(EditableKit(id, name, "", pads = listOf(EditablePad("pad-$name", "Pad 1", "img", "snd", 10f, 20f, 30f, 45f))))
        id
    }

    private fun kitRow(id: String): KitDto? = runBlocking {
        // Null when no row has this id, which is how the deletion tests check removal.
        SupabaseClientProvider.instance.from("kits").select { filter { eq("id", id) } }.decodeList<KitDto>().firstOrNull()
    }

    @Test
    fun listsOwnAndSavedKitsAndMarksAPublishedKitOthersSavedAsUndeletable() {
        signInAs("ana@example.com")
        val ana = kitList(ANA)
        // Ana lists only her own kit. Since Bruno saved it, its id is marked undeletable for her.
        assertEquals(listOf("Groove da Ana"), loaded(ana))
        awaitMain { ana.undeletableKitIds.value == setOf("kit-ana-groove") }

        // Bruno saved Ana's kit to his library: it is listed as his, and never marked.
        signInAs("bruno@example.com")
        val bruno = kitList(BRUNO)
        assertEquals(listOf("Groove da Ana"), loaded(bruno))
        // For Bruno the same kit counts as a community kit.
        assertTrue((bruno.uiState.value as ListUserKitsUiState.Success).kits.single().isCommunityKit(BRUNO))
    }

    @Test
    fun withTheBackendDownTheKitsKeptOfflineAreListedOrElseAnErrorShows() {
        signInAs("ana@example.com")
        BackendStub.down = true
        val none = kitList(ANA)
        awaitMain { none.uiState.value !is ListUserKitsUiState.Loading }
        // No kit is kept offline yet, so the load ends in this error.
        assertEquals(ListUserKitsUiState.Error("Sem conexão e nenhum kit disponível offline"), none.uiState.value)

        runBlocking {
            // Stores the kit as offline with its name and owner, so a new view model can list it
            // while the backend is down.
            OfflineKitManager(context).markKitAsOffline(
                OfflineKitData("kit-ana-groove", KitType.USER, true, System.currentTimeMillis(), "Groove da Ana", profileId = ANA),
            )
        }
        assertEquals(listOf("Groove da Ana"), loaded(kitList(ANA)))
    }

    @Test
    fun aRefreshShowsAKitTheEditorSavedMeanwhile() {
        signInAs("ana@example.com")
        val vm = kitList(ANA)
        assertEquals(listOf("Groove da Ana"), loaded(vm))

        editorKit(ANA, "Kit Novo")
        // forceRefresh reloads even though this view model has already loaded once.
        vm.forceRefresh()

        awaitMain { names(vm) == listOf("Groove da Ana", "Kit Novo") }
    }

    @Test
    fun createAndEditHandTheEditorNoKitOrTheKitsId() {
        signInAs("ana@example.com")
        val vm = kitList(ANA)
        vm.createNewKit()
        vm.editKit("kit-ana-groove")
        // Callbacks arrive in call order: createNewKit passes null and editKit passes the id.
        assertEquals(listOf(null, "kit-ana-groove"), editorNavigations)
    }

    @Test
    fun duplicatingAKitCopiesItUnpublishedWithItsPadsInPlace() {
        signInAs("ana@example.com")
        val vm = kitList(ANA)
        loaded(vm)

        vm.duplicateKit("kit-ana-groove")

        // The copy gets the " (cópia)" suffix and is listed after the original.
        awaitMain { names(vm) == listOf("Groove da Ana", "Groove da Ana (cópia)") }
        val copy = (vm.uiState.value as ListUserKitsUiState.Success).kits.single { it.name.endsWith("(cópia)") }
        assertEquals(ANA, copy.profileId)
        assertFalse(copy.isPublished)
        val editor = KitEditorRepositoryImpl(config, FileUploadManager(context, config), ANA)
        val original = runBlocking { editor.loadKit("kit-ana-groove")!! }
        val copied = runBlocking { editor.loadKit(copy.id)!! }
        // The seed kit has 4 pads. The copy must carry the same pads and background.
        assertEquals(4, copied.pads.size)
        assertEquals(original.pads, copied.pads)
        assertEquals(original.backgroundUrl, copied.backgroundUrl)
    }

    @Test
    fun aKitCreatedThroughTheRepositoryIsStoredAsTheUsersAndListed() {
        signInAs("ana@example.com")
        val repository = UserKitsRepositoryImpl(config)

        // Creates the kit directly with a description, without going through the editor.
        val id = runBlocking { repository.createKit(ANA, "Kit Novo", "Só caixa") }

        assertEquals(ANA to "Só caixa", kitRow(id)!!.let { it.profileId to it.description })
        assertEquals(listOf("Groove da Ana", "Kit Novo"), runBlocking { repository.getUserKits(ANA) }.map { it.name })
    }

    @Test
    fun aKitDuplicatedAfterTheUsersKitsWereCachedIsListedAtOnce() {
        signInAs("ana@example.com")
        val repository = UserKitsRepositoryImpl(config)
        // This read comes first, so the duplicate must still appear after the earlier read of the
        // list.
        runBlocking { repository.getUserKits(ANA) }

        runBlocking { repository.duplicateKit("kit-ana-groove", ANA) }

        assertEquals(listOf("Groove da Ana", "Groove da Ana (cópia)"), runBlocking { repository.getUserKits(ANA) }.map { it.name })
    }

    @Test
    fun deletingAnOwnKitRemovesItButAPublishedKitOthersSavedIsOnlyUnlinked() {
        signInAs("ana@example.com")
        val mine = editorKit(ANA, "Rascunho")
        val vm = kitList(ANA)
        assertEquals(listOf("Groove da Ana", "Rascunho"), loaded(vm))

        // An unpublished own kit is deleted outright, and its row is gone.
        vm.deleteKit(mine)
        awaitMain { names(vm) == listOf("Groove da Ana") }
        assertNull(kitRow(mine))

        // The kit leaves Ana's list even though its row is kept.
        vm.deleteKit("kit-ana-groove")
        awaitMain { names(vm) == emptyList<String>() }
        // Bruno keeps it in his library: the kit stays, with no author.
        val unlinked = kitRow("kit-ana-groove")!!
        assertNull(unlinked.profileId)
        assertTrue(unlinked.isPublished)
    }

    @Test
    fun removingASavedCommunityKitTakesItOutOfTheLibraryOnly() {
        signInAs("bruno@example.com")
        val vm = kitList(BRUNO)
        assertEquals(listOf("Groove da Ana"), loaded(vm))

        // For a user who only saved the kit, deleting removes just the link to it.
        vm.deleteKit("kit-ana-groove")

        awaitMain { names(vm) == emptyList<String>() }
        val library = runBlocking {
            // Reads all of Bruno's library rows as raw JSON. None may remain, while the kit keeps
            // Ana as its owner.
            SupabaseClientProvider.instance.from("kit_profile").select { filter { eq("profile_id", BRUNO) } }.decodeList<JsonObject>()
        }
        assertEquals(emptyList<JsonObject>(), library)
        assertEquals(ANA, kitRow("kit-ana-groove")!!.profileId)
    }

    @Test
    fun publishingAKitNamesItPublishesItAndSaysSo() {
        signInAs("ana@example.com")
        val id = editorKit(ANA, "Rascunho")
        val vm = kitList(ANA)
        loaded(vm)

        // Publishing renames the kit and sets its description. "Baião" is then listed before
        // "Groove da Ana".
        vm.publishKit(id, "Baião", "Zabumba e triângulo")

        // Waits for both the message and the reloaded list, since they can arrive at different
        // times.
        awaitMain { vm.successMessage.value != null && names(vm) == listOf("Baião", "Groove da Ana") }
        assertEquals(context.getString(R.string.kit_published), vm.successMessage.value)
        val row = kitRow(id)!!
        assertTrue(row.isPublished)
        assertEquals("Zabumba e triângulo", row.description)
    }
}
