package com.belnonia.percussao

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import coil.imageLoader
import com.belnonia.instrument.R
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.ads.AdManager
import com.belnonia.instrument.core.ads.InterstitialAdPlacement
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.KitPadDto
import com.belnonia.instrument.core.remote.dto.PadDto
import com.belnonia.instrument.core.remote.dto.RecordingDto
import com.belnonia.instrument.features.auth.ANA
import com.belnonia.instrument.features.auth.signInAs
import com.belnonia.instrument.features.create.FileUploadManager
import com.belnonia.instrument.features.create.KitEditorRepositoryImpl
import com.belnonia.instrument.features.play.recordings.RecordingRepositoryImpl
import com.belnonia.instrument.features.play.recordings.WavExporter
import com.belnonia.instrument.features.play.recordings.savedRecording
import com.belnonia.instrument.features.profile.UserOnboardingPreferences
import com.belnonia.instrument.freshBackend
import com.belnonia.instrument.loadNativeAudioEngine
import com.belnonia.instrument.rows
import com.belnonia.instrument.settleComposeState
import com.belnonia.instrument.testConfig
import com.google.android.gms.ads.StandInFullScreenAd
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The screen for the jobs that go through a dialog with text fields: 600dp high, where such a dialog settles under
 * Robolectric. Robolectric gives every window the whole display as its frame and draws none, so each layout pass
 * measures a dialog first at the framework's preferred dialog width (320dp on a screen 400dp high) and then at the
 * display's width. Its text fields, measured anew, write their text layout into snapshot state; the relayout that asks
 * for is left to a draw, so Compose's test host requests a layout, which measures them again, and so on, never idle. On
 * a screen 600dp high both widths give the fields the same constraints. A device sizes the dialog's window to the
 * dialog, and draws.
 */
private const val DIALOG_SCREEN = "w820dp-h600dp-land"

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
    private lateinit var started: ActivityController<MainActivity>
    private val activity get() = started.get()

    @Before
    fun backend() {
        // The app's client is made here, against the stand-in on backend.port; MainActivity's own initialize (from
        // the supabase_url string) then finds it made.
        freshBackend(app)
        loadNativeAudioEngine()
        runBlocking { UserOnboardingPreferences(app).reset() }
    }

    @After
    fun player() = runBlocking {
        // The activity ends here, before the compose rule does, so that the state its compositions write as they end is
        // applied (settleComposeState) and can't keep the next test from getting idle.
        if (::started.isInitialized) started.destroy()
        settleComposeState()
        InstrumentPlayerManager.cleanup()
    }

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
        started = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(hasContentDescription(string(R.string.premium_close)))
        awaitText("Conga Clássica")
    }

    /** Ana, signed in through the app's client, past the profile completion the app asks of a first sign-in. */
    private fun signInAsAna() {
        runBlocking { UserOnboardingPreferences(app).markProfileCompleted() }
        signInAs("ana@example.com")
    }

    private fun inDialog(matcher: SemanticsMatcher) = matcher and hasAnyAncestor(isDialog())

    /** Types [texts] into the open dialog's text fields, in order. */
    private fun typeInDialog(vararg texts: String) {
        await(inDialog(hasSetTextAction()))
        texts.forEachIndexed { i, text -> compose.onAllNodes(inDialog(hasSetTextAction()))[i].performTextReplacement(text) }
    }

    /** The post-recording interstitial that the app's AdManager holds loaded (the ad stand-in's), if any. */
    private fun loadedInterstitial(): StandInFullScreenAd? {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
        val ads = AdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)!!
        return (ads.field("interstitialAds").field("ready") as Map<*, *>)[InterstitialAdPlacement.POST_RECORDING.key] as StandInFullScreenAd?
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

    @Test
    @Config(qualifiers = DIALOG_SCREEN)
    fun aNewKitIsSavedThroughItsInfoDialogWhichRefusesABlankNameAndTheListShowsIt() {
        signInAsAna()
        start()
        menu(R.string.nav_create)
        awaitText("Groove da Ana")
        // The list's add button: the only clickable node with neither text nor description.
        click(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription))
        listOf("Conga grave" to "Conga aguda", "Conga aguda" to "Conga grave").forEachIndexed { i, (image, sound) ->
            click(hasContentDescription("Add Pad to Kit"))
            click(hasContentDescription("Pad ${i + 1}"))
            click(hasContentDescription(string(R.string.more_options)))
            click(hasText("Add/Change Image"))
            click(hasText(string(R.string.tab_presets)))
            await(hasContentDescription(image))
            compose.onAllNodes(hasContentDescription(image))[0].performClick()
            click(hasText("Add/Change Sound"))
            click(hasText(string(R.string.tab_presets)))
            await(hasText(sound))
            compose.onAllNodes(hasText(sound))[0].performClick()
            click(hasContentDescription(string(R.string.more_options))) // the menu's items leave it open
        }
        click(hasContentDescription("Complete Changes"))

        val save = inDialog(hasText(string(R.string.action_save)))
        typeInDialog(" ")
        compose.onNode(save).assertIsNotEnabled()
        typeInDialog("Baião", "Zabumba e triângulo")
        compose.onNode(save).performClick()

        await(hasText("Baião") and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText))
        assertEquals("criar", navController().currentDestination?.route)
        val kit = rows<KitDto>("kits", "profile_id", ANA).single { it.name == "Baião" }
        assertEquals("Zabumba e triângulo", kit.description)
        assertTrue(URL(kit.coverUrl).readBytes().isNotEmpty())
        val pads = rows<KitPadDto>("kit_pad", "kit_id", kit.id).map { rows<PadDto>("pads", "id", it.padId).single() }
        val files = "${testConfig().r2WorkerUrl}/files/pads"
        assertEquals(
            setOf("$files/conga-low.png" to "$files/conga-high.wav", "$files/conga-high.png" to "$files/conga-low.wav"),
            pads.map { it.imageUrl to it.soundUrl }.toSet(),
        )
    }

    @Test
    @Config(qualifiers = DIALOG_SCREEN)
    fun anOwnKitIsPublishedWithTheNameAndDescriptionTypedInItsInfoDialog() {
        signInAsAna()
        val draft = runBlocking { KitEditorRepositoryImpl(testConfig(), FileUploadManager(app, testConfig()), ANA).createKit("Rascunho", "") }
        start()
        menu(R.string.nav_create)
        awaitText("Rascunho")

        compose.onAllNodes(hasContentDescription(string(R.string.option_menu)))[1].performClick()
        click(hasText(string(R.string.publish_kit)))
        typeInDialog("Baião", "Zabumba e triângulo")
        compose.onNode(inDialog(hasText(string(R.string.publish_kit)) and hasClickAction())).performClick()

        awaitText(string(R.string.kit_published))
        val kit = rows<KitDto>("kits", "id", draft).single()
        assertEquals(listOf(true, "Baião", "Zabumba e triângulo"), listOf(kit.isPublished, kit.name, kit.description))
    }

    @Test
    @Config(qualifiers = DIALOG_SCREEN)
    fun aRecordingIsPublishedThroughItsDialogAndClosingItShowsTheInterstitial() {
        signInAsAna()
        start()
        open("play_kit/kit-conga/DEFAULT", hasContentDescription("Start Recording"))
        click(hasContentDescription("Start Recording"))
        click(hasContentDescription("Tom"))
        click(hasContentDescription("Stop Recording"))
        awaitText(string(R.string.recording_completed))
        val projectId = navController().currentBackStackEntry!!.arguments!!.getString("projectId")!!
        val wav = WavExporter(app).getExportFileForProject(RecordingRepositoryImpl(app, testConfig()).loadProject(projectId)!!)

        click(hasText(string(R.string.action_publish_to_community)) and isEnabled())
        typeInDialog("Jam da Ana")
        compose.onNode(inDialog(hasText(string(R.string.action_publish)))).performClick()
        awaitText(string(R.string.publish_success_title))
        click(hasText(string(R.string.action_got_it)))

        val row = rows<RecordingDto>("recordings", "id", projectId).single()
        assertEquals(listOf(ANA, "Jam da Ana", true), listOf(row.profileId, row.title, row.isPublished))
        assertArrayEquals(wav.readBytes(), URL(row.audioUrl).readBytes())

        awaitMain { loadedInterstitial() != null }
        val ad = loadedInterstitial()!!
        click(hasText(string(R.string.action_close)))
        awaitMain { StandInFullScreenAd::class.java.getDeclaredField("shown").apply { isAccessible = true }.getBoolean(ad) }
    }
}
