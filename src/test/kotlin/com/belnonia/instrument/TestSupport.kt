package com.belnonia.instrument

import android.content.Context
import android.os.Looper
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.core.content.FileProvider
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.belnonia.instrument.core.ads.BannerAdPlacement
import com.belnonia.instrument.core.ads.InterstitialAdPlacement
import com.belnonia.instrument.core.ads.RewardedAdPlacement
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.AppType
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.config.SubscriptionConfig
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.auth.SupabaseAuthRepository
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub

/**
 * The app's config as MainActivity builds it, against the backend stand-in (stubs/backend), which it starts;
 * no rewarded unit for UNLOCK_LOOP.
 */
fun testConfig(): InstrumentConfig {
    BackendStub.ensureStarted()
    return InstrumentConfig(
        appType = AppType.PERCUSSION,
        appIdentifier = "virtual_percussion",
        adMobBannerIds = mapOf(BannerAdPlacement.MAIN_MENU.key to "test-banner"),
        adMobInterstitialIds = mapOf(InterstitialAdPlacement.POST_RECORDING.key to "test-interstitial"),
        adMobRewardedIds = mapOf(RewardedAdPlacement.UNLOCK_KIT.key to "test-rewarded"),
        supabaseUrl = BackendStub.baseUrl,
        supabaseAnonKey = BackendStub.anonKey,
        r2WorkerUrl = "${BackendStub.baseUrl}/r2",
        googleServerClientId = "test-client",
        subscriptionConfig = SubscriptionConfig("premium_subscription", "monthly", "yearly"),
    )
}

/**
 * The backend stand-in with its seed data again and up, and the app's Supabase client built against it, holding no
 * session (the stand-in's reset ended them all).
 */
fun freshBackend(context: Context) {
    val config = testConfig()
    BackendStub.down = false
    BackendStub.reset()
    SupabaseClientProvider.initialize(context, config)
    runBlocking { SupabaseClientProvider.instance.auth.clearSession() }
}

/**
 * [content] as route [start] of a nav host with [routes] beside it, under the locals the app's scaffold provides
 * ([auth], the app's own by default; nav controller; config; no premium repository, so no ads), against the backend
 * stand-in; [picker], when given, answers the activity results (the system's image picker).
 */
fun ComposeContentTestRule.showInApp(
    start: String,
    routes: NavGraphBuilder.() -> Unit,
    picker: ActivityResultRegistryOwner? = null,
    auth: AuthRepository? = SupabaseAuthRepository(SupabaseClientProvider.instance),
    content: @Composable () -> Unit,
) = setContent {
    val navController = rememberNavController()
    val config = testConfig()
    val locals = listOfNotNull(
        LocalAuthRepository provides auth,
        LocalNavController provides navController,
        LocalInstrumentConfig provides config,
        picker?.let { LocalActivityResultRegistryOwner provides it },
    )
    CompositionLocalProvider(*locals.toTypedArray()) {
        NavHost(navController, startDestination = start) {
            composable(start) { content() }
            routes()
        }
    }
}

/** The rows of [table] whose [column] is [value], read through the app's client from the backend stand-in. */
inline fun <reified T : Any> rows(table: String, column: String, value: String): List<T> = runBlocking {
    SupabaseClientProvider.instance.from(table).select { filter { eq(column, value) } }.decodeList<T>()
}

/** Runs the main looper (and its clock) until [condition] holds. */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Set once this sandbox loaded its own copy (each sandbox's class loader has its own TestSupport). */
private var copyLoaded = false

/**
 * Robolectric turns System.loadLibrary into a no-op inside its sandbox, so the app's own load of the native audio
 * stand-in (target/native/libinstrument.so, on java.library.path) does nothing there. The host loads it instead,
 * once for each sandbox's class loader, which is the one the app's InstrumentPlayer is defined by. A library file
 * loads into one class loader only, and a test in another sandbox (another graphics mode) gets its own copy.
 */
fun loadNativeAudioEngine() {
    val dir = System.getProperty("java.library.path").split(File.pathSeparator).first()
    val library = File(dir, System.mapLibraryName("instrument"))
    try {
        System.load(library.absolutePath)
    } catch (e: UnsatisfiedLinkError) {
        if (copyLoaded) return
        val copy = File.createTempFile("instrument", ".so").apply { deleteOnExit() }
        library.copyTo(copy, overwrite = true)
        System.load(copy.absolutePath)
        copyLoaded = true
    }
}

/** Whether the native audio stand-in plays pad [index]: triggered, and not stopped since (stubs/native/instrument.c). */
external fun padSounding(index: Int): Boolean

/**
 * Lets Compose apply the snapshot-state writes a test made outside any composition (view models keep their state in
 * mutableStateOf): the apply runs on the main looper, which Robolectric empties after each test, and a write left
 * unapplied there would keep a later Compose test from ever getting idle.
 */
fun settleComposeState() {
    Snapshot.sendApplyNotifications()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * FileProvider keeps each authority's roots in a static cache, read from the files dir of the first test that shares a
 * file; Robolectric gives each test another one, so a test that shares files empties the cache first (and, for the
 * tests after it, last).
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>
    synchronized(cache) { cache.clear() }
}
