/*
 * Drives MenuActivity under Robolectric the way a user reaches it: each test starts
 * InstrumentActivity through the PlayScreen rule, taps its menu button, and starts the menu from
 * the intent the play screen recorded. Helpers click tabs found by tag, single views or
 * RecyclerView rows, and idle the main looper after each click so posted work and dialogs have run
 * before any assertion. Unpaid features are checked through the paywall intent and its
 * "highlighted" extra. Premium features are checked through keys written to the shared preferences
 * file or through the intents they start.
 */
package com.belnonia.percussao.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.MenuOtherAppsAdapter
import com.belnonia.percussao.dialogs.OptionMetronomeSoundDialog
import com.belnonia.percussao.dialogs.OptionTouchPointsDialog
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.views.MultitouchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AlertDialog as CompatAlertDialog

/** The older menu, opened by the play screen's menu button; its tabs are picked by the views handleMenuClick reads. */
@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {
    @get:Rule
    val playScreen = PlayScreen()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Same preferences file the app writes; assertions read it with a -1 default, so a key that
     * was never written fails the check.
     */
    private val prefs = app.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)

    /**
     * Robolectric's main looper runs posted work only when idled, so every click helper calls this
     * afterwards.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A test that still needs the play screen later passes its own; otherwise a fresh one is
     * started here.
     */
    private fun openMenu(play: InstrumentActivity = playScreen.start()): MenuActivity {
        play.findViewById<View>(R.id.ibOpenMenu).performClick()
        // startedBy pops the play screen's recorded intent, asserts that it targets MenuActivity
        // and runs it through setup(); idling then runs what the menu posted while it was created.
        return startedBy<MenuActivity>(play).also { idle() }
    }

    /**
     * apply returns the same menu so a tab call chains onto openMenu; a tag that matches no view
     * makes performClick fail with a NullPointerException.
     */
    private fun MenuActivity.tab(tag: String) = apply {
        findViewById<View>(R.id.llMenuMenuContainer).findViewWithTag<View>(tag).performClick()
        idle()
    }

    /**
     * The value returned is performClick's Boolean: true only if a click listener ran.
     */
    private fun MenuActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** Row [position] of [list], clicked. */
    private fun clickRow(list: RecyclerView, position: Int) {
        // Scrolling first lays the row out; for a row that is off screen,
        // findViewHolderForAdapterPosition gives null and the !! below throws.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Pops one recorded started intent, so each intent is read once and the next call sees the
     * following one.
     */
    private fun MenuActivity.started(): Intent = shadowOf(this).nextStartedActivity

    private fun MenuActivity.paywallHighlight(): String? {
        val paywall = started()
        // Any other target fails here, before the extra is read.
        assertEquals(BuyPremiumActivity::class.java.name, paywall.component?.className)
        return paywall.getStringExtra("highlighted")
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // A single-pointer event whose down time and event time are both now, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun otherAppsListsThePartnerAppsAndOneOpensItsStorePage() {
        val menu = openMenu()

        val list = menu.findViewById<RecyclerView>(R.id.rvMenuOtherApps)
        // Assumes every row is laid out without scrolling; a row with no view holder fails the
        // cast.
        val names = (0 until list.adapter!!.itemCount).map {
            (list.findViewHolderForAdapterPosition(it) as MenuOtherAppsAdapter.ViewHolder).name.text.toString()
        }
        assertEquals(listOf(app.getString(R.string.app_virtual_megapiano), app.getString(R.string.app_megadrum)), names)
        // Row 0 is the first app listed, and its click should start a view intent for its store
        // page.
        clickRow(list, 0)
        val store = menu.started()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.belnonia.megapiano", store.dataString)
    }

    @Test
    fun preferencesSaveTheMediaVolumeTheBarTouchedOpensThePaywallWhenUnpaid() {
        val menu = openMenu().tab("preferences")
        val bar = menu.findViewById<SeekBar>(R.id.sbMediaVolume)
        // Expected starting progress before any touch.
        assertEquals(50, bar.progress)

        // Puts x 20% along the track between the paddings: with a width of 200 and paddings of 10,
        // x = 10 + 0.2 × 180 = 46, which the bar turns into the progress of 20 asserted below.
        val x = bar.paddingLeft + 0.2f * (bar.width - bar.paddingLeft - bar.paddingRight)
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.height / 2f)
        touch(bar, MotionEvent.ACTION_UP, x, bar.height / 2f)
        idle()

        assertEquals(20, bar.progress)
        assertEquals(20, prefs.getInt("media_volume_key", -1))
        // The volume is saved even while unpaid, and the paywall opens on top of that.
        assertEquals(app.getString(R.string.tmp_text), menu.paywallHighlight())
    }

    @Test
    fun touchPointsMetronomeSoundAndWhatsappGetThePaywallUnpaidAndOpenAndSaveForPremium() {
        // Kept so that, after the menu work, the test can check drawing on this same play screen.
        val play = playScreen.start()
        val menu = openMenu(play).tab("preferences")

        menu.click(R.id.cvOptionTouchPoints)
        assertEquals(app.getString(R.string.customizable_drumsticks), menu.paywallHighlight())
        menu.click(R.id.cvOptionMetronomeSound)
        assertEquals(app.getString(R.string.metronome_with_different_sound_options), menu.paywallHighlight())
        menu.click(R.id.cvOptionWhatsapp)
        // This card first shows a confirmation dialog, and only its positive button goes on to the
        // paywall or the chat link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.chat_with_app_creator), menu.paywallHighlight())

        // Premium is switched on partway through, so the same cards now skip the paywall.
        PremiumUser.setIsPremium(app, true)
        menu.click(R.id.cvOptionWhatsapp)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val chat = menu.started()
        assertEquals("https://wa.me/${app.getString(R.string.contact_whatsapp_phone_number)}", chat.dataString)

        menu.click(R.id.cvOptionMetronomeSound)
        val sounds = (ShadowDialog.getLatestDialog() as CompatAlertDialog).listView
        // Clicks the third row (position 2, id 2), and 2 is the index expected in
        // "metronome_sound".
        sounds.performItemClick(sounds.getChildAt(2), 2, 2L)
        assertEquals(2, prefs.getInt("metronome_sound", -1))

        menu.click(R.id.cvOptionTouchPoints)
        // The row position and the saved value are both the circle's index in touchPointImages'
        // key order.
        val circle = MultitouchView.touchPointImages.keys.indexOf(R.string.touch_point_type_circle)
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rvTPImages), circle)
        assertEquals(circle, prefs.getInt("touch_point_image", -1))

        // Back on the play screen, a finger on the snare (mid-screen) gets the chosen point drawn where it lands
        val screen = play.window.decorView
        // Draws the whole window into a bitmap; Robolectric's shadow bitmap description records
        // which drawables were drawn, so the resource name can be searched for.
        fun drawn() = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            .also { screen.draw(Canvas(it)) }.let { shadowOf(it).description }
        assertFalse(drawn().contains("drawable/ic_touch_circle"))
        touch(screen, MotionEvent.ACTION_DOWN, screen.width / 2f, screen.height / 2f)
        assertTrue(drawn().contains("drawable/ic_touch_circle"))
    }

    @Test
    fun whatsappOnADeviceWithNoAppForTheLinkShowsTheFallbackText() {
        val menu = openMenu().tab("preferences")
        PremiumUser.setIsPremium(app, true)
        // With checkActivities on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, as on a device without the app, and the menu then shows the
        // fallback toast.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).checkActivities(true)

        menu.click(R.id.cvOptionWhatsapp)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.quick_support_text_fallback), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutItemsEachStartTheirIntent() {
        val menu = openMenu().tab("about")
        val list = menu.findViewById<RecyclerView>(R.id.rvMenuAbout)

        // Each row's intent is popped right after its click, so started[i] belongs to row i.
        val started = (0 until list.adapter!!.itemCount).map { clickRow(list, it); menu.started() }

        assertEquals(BuyPremiumActivity::class.java.name, started[0].component?.className)
        assertEquals(
            listOf(
                app.getString(R.string.oliveira_labs_google_play_link),
                "https://www.youtube.com/c/ExampleChannel?sub_confirmation=1",
                "https://www.instagram.com/examplestudio/",
                "market://details?id=${app.packageName}",
            ),
            started.subList(1, 5).map { it.dataString },
        )
        // Row 3 is pinned to a package as well as a URI.
        assertEquals("com.instagram.android", started[3].`package`)
        // The last row, row 5, is a plain-text share.
        assertEquals(Intent.ACTION_SEND, started[5].action)
        assertEquals(app.getString(R.string.text_share), started[5].getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theMetronomeSoundAndTouchPointDialogsLeftOpenWhenTheMenuIsRecreatedShowAgain() {
        // Premium is set so that both cards open their dialogs rather than the paywall.
        PremiumUser.setIsPremium(app, true)
        val menu = openMenu().tab("preferences")
        menu.click(R.id.cvOptionMetronomeSound)
        menu.click(R.id.cvOptionTouchPoints)
        // Android saves the screen with its dialogs and restores it in a new one (a rotation, a process restored)
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(menu, it) }
        // setup(state) creates the new activity from the saved bundle, which makes its fragment
        // manager re-create the dialogs.
        val restored = Robolectric.buildActivity(MenuActivity::class.java, menu.intent).setup(state).get()
        idle()
        val dialogs = restored.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
        // The order expected is the order in which the cards were clicked.
        assertEquals(listOf(OptionMetronomeSoundDialog::class.java, OptionTouchPointsDialog::class.java), dialogs.map { it.javaClass })
        assertTrue(dialogs.all { it.dialog!!.isShowing })
    }
}
