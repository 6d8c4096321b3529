/*
 * Checks where DefaultKitRepository fills kitsState from. The backend is used on an empty cache,
 * kitsCache when it holds kits, and an Error results when there is neither. BackendStub.down is a
 * shared flag that tests set to make the backend fail. The @After step clears it so it cannot leak
 * into later tests, and freshBackend runs before each one. The last test checks
 * PersistentCacheManager's expiry directly.
 */
package com.belnonia.instrument.shared.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.core.cache.PersistentCacheManager
import com.belnonia.instrument.features.play.Kit
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.testConfig
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultKitRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One kit has a priority and one has none; these are written straight into the cache, never
     * fetched.
     */
    private val kits = listOf(Kit("k1", "Conga", "", priority = 1), Kit("k2", "Bongô", ""))

    @Before
    fun backend() = freshBackend(context)

    @After
    fun backendUp() {
        BackendStub.down = false
    }

    @Test
    fun theDefaultKitsLoadFromTheBackendByPriorityThenName() = runBlocking {
        val repository = DefaultKitRepository(context, testConfig())
        // The cache is cleared first so refreshKits cannot answer with kits left by another test
        // and has to ask the backend.
        repository.clearCache()

        repository.refreshKits()

        val loaded = (repository.kitsState.value as DefaultKitRepository.KitsState.Success).kits
        // Seeded kits with a priority come first, in priority order.
        assertEquals(listOf("kit-conga", "kit-cajon", "kit-timbal"), loaded.take(3).map { it.id })
        val withoutPriority = loaded.drop(3)
        assertTrue(withoutPriority.any { it.id == "kit-pandeiro" } && withoutPriority.all { it.priority == null })
        // The rest, all without a priority, must already be in name order, checked by comparing
        // them with their own sort.
        assertEquals(withoutPriority.sortedBy { it.name }, withoutPriority)
        // A successful load also writes the same list into kitsCache.
        assertEquals(loaded, repository.kitsCache.get())
    }

    @Test
    fun cachedKitsAreServedWithoutAskingTheBackend() = runBlocking {
        val repository = DefaultKitRepository(context, testConfig())
        repository.kitsCache.set(kits)
        // With the backend down, Success with exactly these kits can only have come from the
        // cache.
        BackendStub.down = true

        repository.refreshKits()

        assertEquals(DefaultKitRepository.KitsState.Success(kits), repository.kitsState.value)
    }

    @Test
    fun withNoCacheAFailedBackendIsAnError() = runBlocking {
        val repository = DefaultKitRepository(context, testConfig())
        repository.clearCache()
        BackendStub.down = true

        repository.refreshKits()

        assertTrue(repository.kitsState.value is DefaultKitRepository.KitsState.Error)
    }

    @Test
    fun anExpiredEntryIsOnlyReadAsAFallback() = runBlocking {
        // An expiry of 1 ms and a 5 ms sleep make the entry stale without a long wait.
        val cache = PersistentCacheManager(context, "expiry_test", ListSerializer(Kit.serializer()), expirationTimeMs = 1)
        cache.set(kits)
        Thread.sleep(5)

        // A plain get treats the stale entry as absent, while includeExpired still returns it.
        assertNull(cache.get())
        assertFalse(cache.hasValidCache())
        assertEquals(kits, cache.get(includeExpired = true))
    }
}
