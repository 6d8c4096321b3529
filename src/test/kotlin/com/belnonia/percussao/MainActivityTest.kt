package com.belnonia.percussao

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import coil.imageLoader
import com.belnonia.instrument.R
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.features.play.recordings.savedRecording
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.instrument.testConfig
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app from its start: MainActivity with the manifest's PercussaoApp, past the splash and the startup paywall
 * (unpaid), to every route of InstrumentNavHost, against the backend stand-in. Routes are opened from the side menu and
 * the screens' own links where they have one, else through the NavHostController that MainScaffold holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w820dp-h400dp-land")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<PercussaoApp>()
    private lateinit var activity: MainActivity

    @Before
    fun backend() {
        // The app's client is made here, against the stand-in on backend.port; MainActivity's own initialize (from
        // the supabase_url string) then finds it made.
        freshBackend(app)
        loadNativeAudioEngine()
        runBlocking { UserOnboardingPreferences(app).reset() }
    }

    @After
    fun player() = runBlocking { InstrumentPlayerManager.cleanup() }

    private fun string(id: Int) = app.getString(id)

    private fun await(matcher: SemanticsMatcher) = try {
        awaitMain(30_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { dumpTexts(matcher.description); throw e }

    private fun dumpTexts(label: String) {
        val texts = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                listOfNotNull(n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.joinToString(), n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription)?.joinToString()?.let { "[$it]" }) + n.children.flatMap { walk(it) }
            walk(root)
        }
        println("DUMP $label -> route=${runCatching { navController().currentDestination?.route }.getOrNull()} ${texts.take(50)}")
    }

    private fun awaitText(text: String) = await(hasText(text))

    private fun click(matcher: SemanticsMatcher) {
        await(matcher)
        compose.onNode(matcher).performClick()
    }

    private fun menu(label: Int) = compose.onNode(hasContentDescription(string(label))).performClick()

    /** The NavHostController that MainScaffold holds: NavHost hands it the activity's lifecycle, which observes it. */
    @Suppress("UNCHECKED_CAST")
    private fun navController(): NavHostController {
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            .get(activity.lifecycle) as Iterable<Map.Entry<Any, Any>>
        return observers.firstNotNullOf { (observer, _) ->
            observer.javaClass.declaredFields.firstOrNull { NavController::class.java.isAssignableFrom(it.type) }
                ?.apply { isAccessible = true }?.get(observer) as NavHostController?
        }
    }

    private fun open(route: String, shows: SemanticsMatcher) {
        navController().navigate(route)
        await(shows)
    }

    /** MainActivity as the launcher starts it, past the splash and the startup paywall, closed as a user would. */
    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(hasContentDescription(string(R.string.premium_close)))
        awaitText("Conga Clássica")
    }

    /** The start command (README): the kit center with the seeded default kits, saved as target/screens/start.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAppStartsOnTheKitCenterWithTheSeededDefaultKits() {
        start()
        listOf("Conga Clássica", "Cajón", "Timbal", "Pandeiro").forEach(::awaitText)
        awaitMain(30_000) { app.imageLoader.memoryCache!!.keys.size >= 4 } // the covers, fetched from the stand-in

        compose.waitForIdle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens/start.png").apply { parentFile!!.mkdirs() }.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    @Test
    fun signedOutEachRouteShowsItsScreenAndTheSignInScreenGuardsTheOthers() {
        start()
        val signIn = hasText(string(R.string.login_google_button))

        menu(R.string.settings)
        awaitText(string(R.string.settings_color_theme))
        menu(R.string.premium)
        awaitText(string(R.string.premium_title))
        click(hasContentDescription(string(R.string.premium_close)))
        awaitText("Conga Clássica")
        menu(R.string.nav_create)
        await(signIn)
        menu(R.string.nav_community)
        await(signIn)
        assertEquals("comunidade", navController().currentDestination?.route)

        open("kit_center?tab=1", hasText("Samba"))
        open("play_kit/kit-conga/DEFAULT", hasContentDescription("Start Recording"))
        open("recordings", hasText(string(R.string.my_recordings)))
        open("debug_colors", hasText("onPrimary", substring = true))
        open("profile_search", hasText("Buscar por nome ou bio"))
        open("perfil", signIn)
        open("create_post", signIn)
    }

    @Test
    fun aFirstSignInFromCreateGoesThroughProfileCompletionAndSuggestionsToTheSignedInScreens() {
        val recording = savedRecording(RecordingRepositoryImpl(app, testConfig()), app, "77777777-route", "Jam da rota", 1_000)
        start()

        menu(R.string.nav_create)
        click(hasText(string(R.string.login_google_button)))
        awaitText("Complete seu perfil")
        compose.onNode(hasText("Continuar")).performScrollTo().performClick()
        awaitText("Sugestões para você")
        click(hasText("Continuar"))
        awaitText("Conga Clássica")

        menu(R.string.nav_create)
        awaitText("Groove da Ana")

        menu(R.string.nav_community)
        awaitText("Alguém quer tocar junto no sábado?")
        click(hasText("Perfil"))
        awaitText("Buscar por nome ou bio")
        compose.onNode(hasContentDescription("Voltar")).performClick()
        val feed = hasScrollToNodeAction()
        compose.onNode(feed).performScrollToNode(hasText("Groove da Ana"))
        click(hasText("Groove da Ana"))
        awaitText("Kit criado e publicado pela Ana")
        compose.onNode(hasContentDescription("Voltar")).performClick()
        compose.onNode(feed).performScrollToNode(hasText("Samba na conga"))
        click(hasText("Samba na conga"))
        awaitText("Primeira gravação")
        compose.onNode(hasContentDescription("Voltar")).performClick()
        click(hasText("Novo kit de cajón saindo!"))
        awaitText("Bruno Lima")
        click(hasText("Bruno Lima"))
        awaitText("Cajón e groove")

        open("create_post", hasText(string(R.string.create_post_submit)))
        open("perfil", hasContentDescription(string(R.string.action_edit)))
        open("recording_done/${recording.id}", hasText(string(R.string.recording_completed)))
        open("edit_kit?refreshAfter=false", hasContentDescription("Add Pad to Kit"))
    }
}
