/*
 * Opens the older kit center from a started play screen, as the app does, and checks its tabs,
 * paywalls, online-kit unlocking, sharing, deletion and state restore. Setup resets BackendStub,
 * clears the first-start flag both in Globals and in the saved preferences, puts the network
 * online, then starts the play screen. openKitCenter clicks select-kit and builds the kit center
 * from the recorded intent, which it keeps in request for handBack and for the restore test.
 * handBack waits for the kit center to finish and passes its result to the play screen, which
 * loads the chosen kit as it would on return. Row lookups read the list's laid-out children, so
 * each test waits for the three rows before touching them.
 */
package com.belnonia.percussao.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.belnonia.instrument.awaitMain
import com.belnonia.percussao.PercussaoApp
import com.belnonia.percussao.R
import com.belnonia.percussao.dialogs.ShowRewardedAdDialog
import com.belnonia.percussao.dialogs.UserTaskDialog
import com.belnonia.percussao.other.Globals
import com.belnonia.percussao.other.PremiumUser
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStub

/**
 * The older kit center, opened as the code opens it (InstrumentActivity's select-kit button, request code 100) in an
 * app that was started before (no first-start pick), unpaid, with the kit indexes served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class KitCenterActivityV2Test {
    private val app = ApplicationProvider.getApplicationContext<PercussaoApp>()
    /**
     * Set in setup for every test, and reused across kit-center openings so a kit handed back is
     * checked on the same screen.
     */
    private lateinit var instrument: InstrumentActivity
    private lateinit var request: Intent

    @get:Rule
    val playScreen = PlayScreen()

    @Before
    fun startTheInstrument() {
        BackendStub.reset()
        // Both the in-memory flag and the saved one are cleared, so neither sends the screens down
        // the first-start path.
        Globals.FIRST_APP_START_MODE = false // as in a new process
        app.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE).edit().putBoolean("first_app_start", false).commit()
        online(true)
        instrument = playScreen.start()
    }

    /** Robolectric's default network has no internet capability, which the app checks for. */
    private fun online(on: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Changes the active network's capabilities, which the app reads the next time it checks
        // connectivity.
        val capabilities = shadowOf(connectivity.getNetworkCapabilities(connectivity.activeNetwork))
        if (on) capabilities.addCapability(NET_CAPABILITY_INTERNET) else capabilities.removeCapability(NET_CAPABILITY_INTERNET)
    }

    private fun openKitCenter(): KitCenterActivityV2 {
        instrument.findViewById<View>(R.id.selectKit).performClick()
        val started = shadowOf(instrument).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        // Kept so handBack and the restore test use the intent the kit center was actually started
        // with.
        request = started.intent
        return Robolectric.buildActivity(KitCenterActivityV2::class.java, request).setup().get()
    }

    /** The kit center's result goes back to the instrument, which comes to the front again. */
    private fun handBack(kitCenter: KitCenterActivityV2) {
        // The result is only complete once the kit center is finishing.
        awaitMain { kitCenter.isFinishing }
        playScreen.handBack(request, shadowOf(kitCenter).resultCode, shadowOf(kitCenter).resultIntent)
    }

    /**
     * These are the RecyclerView's laid-out children, not the adapter's items, so only rows that
     * are bound count.
     */
    private fun KitCenterActivityV2.rows() = findViewById<RecyclerView>(R.id.rvPresetKits).children.toList()
    private fun View.name() = findViewById<TextView>(R.id.kitName).text.toString()
    /**
     * first() throws when no row has that name.
     */
    private fun KitCenterActivityV2.row(name: String) = rows().first { it.name() == name }
    private fun KitCenterActivityV2.tab(item: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigationKitCenter).selectedItemId = item
        // Runs the fragment swap the tab triggers now, so the next lookup sees the new tab's
        // views.
        supportFragmentManager.executePendingTransactions()
    }
    /**
     * Consumes the most recently started activity; it is null when nothing was started.
     */
    private fun KitCenterActivityV2.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun itsTabsShowThePresetAndOnlineKitsTheImportButtonAndThePremiumPaywall() {
        val kitCenter = openKitCenter()
        awaitMain { kitCenter.rows().size == 3 }
        assertEquals(listOf("Kit Padrão", "Samba Online", "Rock Online"), kitCenter.rows().map { it.name() })

        kitCenter.tab(R.id.nav_user_kits)
        kitCenter.findViewById<View>(R.id.btnImportKit).performClick()
        assertEquals(ImportKitActivity::class.java.name, kitCenter.started())

        kitCenter.tab(R.id.nav_premium_kits)
        assertEquals(View.VISIBLE, kitCenter.findViewById<View>(R.id.paywallKitCenter).visibility)
        // The unpaid user gets an empty premium list behind the paywall.
        assertEquals(0, kitCenter.findViewById<RecyclerView>(R.id.rvPresetKits).adapter!!.itemCount)
        kitCenter.findViewById<View>(R.id.cvBuyPremiumPaywall).performClick()
        assertEquals(BuyPremiumActivity::class.java.name, kitCenter.started())
    }

    @Test
    fun whileOfflineItShowsTheOfflinePaywallUntilTheConnectionComesBack() {
        online(false)
        val kitCenter = openKitCenter()
        val paywall = kitCenter.findViewById<View>(R.id.offlineModePayWallKitCenter)
        assertEquals(View.VISIBLE, paywall.visibility)
        kitCenter.findViewById<View>(R.id.cvOfflineModeDoPurchaseButton).performClick()
        assertEquals(BuyPremiumActivity::class.java.name, kitCenter.started())

        online(true)
        // The broadcast makes the kit center check connectivity again, and it hides the paywall
        // once it is online.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        awaitMain { paywall.visibility == View.GONE }
    }

    @Test
    fun aRewardedAdUnlocksAnOnlineKitForGoodWhichIsDownloadedAndLoadedWhileATaskLocksAnother() {
        var kitCenter = openKitCenter()
        awaitMain { kitCenter.rows().size == 3 }
        // Rock Online waits for a user task: tapping it asks for the task and picks nothing
        val rock = kitCenter.row("Rock Online")
        assertEquals(View.VISIBLE, rock.findViewById<View>(R.id.kitUserTaskLock).visibility)
        rock.performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.taskDialogText) != null }
        // Not finishing shows that the tap picked no kit.
        assertFalse(kitCenter.isFinishing)

        val samba = kitCenter.row("Samba Online")
        assertEquals(View.VISIBLE, samba.findViewById<View>(R.id.adBadge).visibility)
        samba.performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnWatchAdToUnlock) != null }
        // Watching the ad unlocks the kit, which is then downloaded and handed back as the kit
        // center's result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnWatchAdToUnlock).performClick()
        handBack(kitCenter)
        val kitFolder = File(app.filesDir, "kits_online/online_kit_1/megadrumkit")
        assertTrue(File(kitFolder, "kit.json").readText().contains("Samba Online"))
        assertTrue(File(kitFolder, "kick_l.wav").exists())
        // The downloaded archive is unpacked into megadrumkit and then removed.
        assertFalse(File(app.filesDir, "kits_online/online_kit_1/kit.megadrum").exists())
        // The instrument shows the downloaded kit: its background image (64 px wide; the default kit's is 96)
        val background = instrument.findViewById<View>(R.id.instrumentContainer).background as BitmapDrawable
        assertEquals(64, background.bitmap.width)

        // Unlocked for good: no ad badge, and a tap picks it at once
        kitCenter = openKitCenter()
        awaitMain { kitCenter.rows().size == 3 }
        val unlocked = kitCenter.row("Samba Online")
        assertEquals(View.GONE, unlocked.findViewById<View>(R.id.adBadge).visibility)
        unlocked.performClick()
        // Finishing at once means the tap picked the kit with no dialog.
        assertTrue(kitCenter.isFinishing)
    }

    @Test
    fun aDownloadedKitIsSharedAsAZipAndDeleted() {
        // Premium, so the online kit is picked on tap without an ad.
        PremiumUser.setIsPremium(app, true)
        var kitCenter = openKitCenter()
        awaitMain { kitCenter.rows().size == 3 }
        kitCenter.row("Samba Online").performClick()
        handBack(kitCenter)

        kitCenter = openKitCenter()
        awaitMain { kitCenter.rows().size == 3 }
        kitCenter.row("Samba Online").findViewById<View>(R.id.ibShareKit).performClick()
        // The share goes through a chooser, whose wrapped ACTION_SEND intent is taken from
        // EXTRA_INTENT.
        val send = shadowOf(kitCenter).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The archive is named after the kit (Samba Online as sambaonline.megadrum) and exposed
        // through the file provider's shared_kits path.
        assertEquals("content://com.belnonia.percussao.fileprovider/shared_kits/sambaonline.megadrum",
            send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString())
        ZipFile(File(app.filesDir, "shared_kits/sambaonline.megadrum")).use { zip ->
            assertTrue(zip.getEntry("megadrumkit/kit.json") != null)
        }

        kitCenter.row("Samba Online").findViewById<View>(R.id.ibDeleteKit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The list drops to two rows, and the kit's whole folder is gone.
        awaitMain { kitCenter.rows().size == 2 }
        assertFalse(File(app.filesDir, "kits_online/online_kit_1").exists())
    }

    @Test
    fun theTaskAndAdDialogsLeftOpenWhenTheKitCenterIsRecreatedCloseAndTheKitAsksForItsTaskAgain() {
        val kitCenter = openKitCenter()
        awaitMain { kitCenter.rows().size == 3 }
        kitCenter.row("Rock Online").performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.taskDialogText) != null }
        kitCenter.row("Samba Online").performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnWatchAdToUnlock) != null }
        // Android saves the screen with its dialog and restores it in a new one (a rotation, a process restored)
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(kitCenter, it) }
        // setup(state) creates a new kit center from the same intent and restores it from the
        // saved bundle.
        val restored = Robolectric.buildActivity(KitCenterActivityV2::class.java, request).setup(state).get()
        awaitMain { restored.rows().size == 3 }
        assertTrue(restored.supportFragmentManager.fragments.none { it is UserTaskDialog || it is ShowRewardedAdDialog })
        restored.row("Rock Online").performClick()
        // Rock Online is still locked, so a tap opens a fresh task dialog.
        awaitMain { restored.supportFragmentManager.fragments.any { it is UserTaskDialog } }
    }
}
