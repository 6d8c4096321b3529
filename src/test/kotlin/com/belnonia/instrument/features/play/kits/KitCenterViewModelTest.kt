/*
 * Robolectric tests of KitCenterViewModel against the stub backend and the offline kit store.
 * kitCenter builds a fresh view model through its factory and waits on the main looper until
 * loading has ended. The tests cover three things. The first is kit ordering and search. The
 * second is the fallback to default kits kept offline when the backend is down. The third is
 * adding kits to and removing them from a signed-in user's library. Library changes are checked
 * again through brand-new view models, which can only learn them from the backend.
 */
package com.belnonia.instrument.features.play.kits

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KitCenterViewModelTest {
    /**
     * Robolectric's application context, shared with the offline kit store so both read the same
     * stored records.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private val viewModels = ViewModelStore()

    /** The Kits tab's view model, made by its own factory, once its kits are loaded (or failed). */
    private fun kitCenter(): KitCenterViewModel =
        ViewModelProvider(viewModels, KitCenterViewModelFactory(context, testConfig()))["${System.nanoTime()}", KitCenterViewModel::class.java]
            .also { vm -> awaitMain { vm.uiState.value !is KitCenterUiState.Loading } }

    /**
     * Returns null unless the state is Success, so a list assertion fails by showing null instead
     * of throwing a cast error.
     */
    private fun KitCenterViewModel.kitIds() = (uiState.value as? KitCenterUiState.Success)?.kits?.map { it.id }

    @Before
    fun setUp() {
        freshBackend(context)
        // Offline records from an earlier test would otherwise show up when the backend is down.
        runBlocking { OfflineKitManager(context).clearAll() }
    }

    @After
    fun backendUp() {
        // Leaves the backend up for the next test, even if this one switched it off.
        BackendStub.down = false
        viewModels.clear()
    }

    @Test
    fun theDefaultKitsComeFromTheBackendByPriorityThenNameAndSearchNarrowsThem() {
        val vm = kitCenter()
        // Priority comes first, then name. Conga, cajón, timbal and pandeiro is the seed's result.
        assertEquals(listOf("kit-conga", "kit-cajon", "kit-timbal", "kit-pandeiro"), vm.kitIds())

        // The match ignores case: "CAJ" finds kit-cajon.
        vm.onSearchQueryChange("CAJ")
        assertEquals(listOf("kit-cajon"), vm.kitIds())
        vm.onSearchQueryChange("assinantes") // the description matches too
        assertEquals(listOf("kit-timbal"), vm.kitIds())
    }

    @Test
    fun withTheBackendDownTheTabShowsTheDefaultKitsKeptOfflineOrAnError() {
        // A minimal offline record. lastVerifiedAt of 0 and the name equal to the ID are enough
        // for the tab's list.
        fun offline(id: String, type: KitType) = OfflineKitData(id, type, isAvailableOffline = true, lastVerifiedAt = 0, name = id)
        runBlocking {
            OfflineKitManager(context).markKitAsOffline(offline("kit-pandeiro", KitType.DEFAULT))
            // A USER kit is stored offline as well, to show that the default-kit tab leaves it
            // out.
            OfflineKitManager(context).markKitAsOffline(offline("my-own-kit", KitType.USER))
        }
        BackendStub.down = true

        // Only the DEFAULT kit kept offline is listed while the backend is down.
        assertEquals(listOf("kit-pandeiro"), kitCenter().kitIds())

        runBlocking { OfflineKitManager(context).clearAll() }
        // With neither the backend nor an offline kit, the tab shows this error message.
        assertEquals(KitCenterUiState.Error("Sem conexão e nenhum kit disponível offline"), kitCenter().uiState.value)
    }

    @Test
    fun aSignedInUserSavesAKitInTheLibraryAndTakesItOut() = runBlocking {
        val bruno = signInAs("bruno@example.com")
        val vm = kitCenter()
        vm.loadSavedKitIds(bruno)
        // Saved IDs load asynchronously, so the test waits until the first batch arrives.
        awaitMain { vm.savedKitIds.value.isNotEmpty() }
        // In the seed, bruno has kit-ana-groove saved already.
        assertEquals(setOf("kit-ana-groove"), vm.savedKitIds.value)

        // The toggle returns true when the change succeeded and updates savedKitIds right away.
        assertTrue(vm.toggleKitInLibrary("kit-conga", bruno))
        assertEquals(setOf("kit-ana-groove", "kit-conga"), vm.savedKitIds.value)
        // The saving flag is back to false by the time the toggle returns.
        assertFalse(vm.isSavingKit.value)
        val again = kitCenter().apply { loadSavedKitIds(bruno) }
        awaitMain { "kit-conga" in again.savedKitIds.value } // kept by the backend

        // Toggling a saved kit again removes it.
        assertTrue(vm.toggleKitInLibrary("kit-conga", bruno))
        assertEquals(setOf("kit-ana-groove"), vm.savedKitIds.value)
        // A fresh view model reads only the backend, so this proves the removal reached it.
        val afterRemoval = kitCenter().apply { loadSavedKitIds(bruno) }
        awaitMain { afterRemoval.savedKitIds.value.isNotEmpty() }
        assertEquals(setOf("kit-ana-groove"), afterRemoval.savedKitIds.value)
    }
}
