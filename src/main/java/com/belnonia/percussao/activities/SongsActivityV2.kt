/*
 * Hosts four song screens as fragments in one container, switched by a bottom navigation bar,
 * under a header that shows the activity title, a back button and a banner ad. onCreate sets up
 * navigation first, and selecting the loops tab there loads the first fragment; then it styles the
 * status bar and header. The back button asks for an interstitial ad and finishes at once. When a
 * result comes back as RESULT_OK, onActivityResult replaces the stored background recording with
 * the returned file and hands its URI back to the caller as this activity's result.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.belnonia.percussao.R
import com.belnonia.percussao.ads.AdmobBanner
import com.belnonia.percussao.ads.AdmobInterstitial
import com.belnonia.percussao.fragments.SongsLoops
import com.belnonia.percussao.fragments.SongsMetronome
import com.belnonia.percussao.fragments.SongsMusicLibrary
import com.belnonia.percussao.fragments.SongsRecordings
import com.belnonia.percussao.utils.BgRecordingUtils
import com.belnonia.percussao.utils.Utils

class SongsActivityV2 : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_songs_v2)
        Utils.setFullScreen(window)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        /*
        * Bottom Navigation Bar
        * */

        setupBottomNavigation()

        /*
        * Toolbar
        * */

        Utils.setupStatusBar(window, this)
        setupHeader()
    }

    private fun setupBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.bottomNavigationSongs).apply {
            // Returning true marks the tapped item as selected in the bar.
            setOnItemSelectedListener {
                performBottomNavigationChange(it.itemId)
                true
            }
            // Set after the listener is registered, so the listener runs and loads SongsLoops on
            // start; in the reverse order the container would stay empty.
            selectedItemId = R.id.nav_songs_loops
        }
    }

    private fun performBottomNavigationChange(itemID: Int) {
        try {
            // Null on first start; after recreation it is the fragment the FragmentManager
            // restored.
            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
            // A new instance is built for every tap, even if it is then discarded; unknown ids
            // fall back to loops.
            val newFragment: Fragment = when (itemID) {
                R.id.nav_songs_loops -> SongsLoops.newInstance()
                R.id.nav_songs_library -> SongsMusicLibrary.newInstance()
                R.id.nav_songs_recordings -> SongsRecordings.newInstance()
                R.id.nav_songs_metronome -> SongsMetronome.TapTempo.newInstance()
                else -> SongsLoops.newInstance()
            }
            // Comparing classes keeps an existing fragment: re-tapping Loops, or the first
            // selection after rotation with a restored SongsLoops, makes no transaction and the
            // fragment keeps its state.
            if (currentFragment?.javaClass != newFragment.javaClass) {
                supportFragmentManager.beginTransaction().replace(R.id.container, newFragment).commit()
            }
        } catch (e: Exception) {
            Log.e("belnonia-logs", "performBottomNavigationChange: $e")
            e.printStackTrace()
        }
    }

    private fun setupHeader() {
        // Clears FLAG_FULLSCREEN so the header is laid out in a window that is no longer in legacy
        // fullscreen mode.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<TextView>(R.id.fakeToolbarTitle).text = title
        findViewById<ImageButton>(R.id.fakeToolbarBack).setOnClickListener {
            // finish() runs right after this call, whether or not an ad is shown.
            AdmobInterstitial.verifyAndShow(this)
            finish()
        }
        loadBannerAd()
    }

    private fun loadBannerAd() {
        // Passes resource ids, a string id for the ad unit and a view id for the container, not
        // resolved values.
        AdmobBanner.verifyAndShow(
            R.string.admob_banner_songs_activity,
            this,
            R.id.fakeToolbarAdviewContainer
        )
    }

    /**
     * requestCode is not checked, so any RESULT_OK is treated as a picked music file.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Log.d("belnonia-logs", "onActivityResult")
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with no data URI throws NullPointerException here.
            val selectedFile = data?.data!!
            val bgRecordings = BgRecordingUtils(this)
            // Removes the old background before the new URI is saved.
            bgRecordings.deletePreviousBg()
            bgRecordings.saveFile(selectedFile)
            val goBackActivity = Intent(
                this, InstrumentActivity::class.java
            )
            goBackActivity.putExtra(
                "musicURI", selectedFile.toString()
            )
            Log.d("belnonia-logs", "Extras > Extras.MUSIC_URI -> $selectedFile")
            goBackActivity.putExtra("songFileType", "songFileTypeMusic")
            // The Intent names InstrumentActivity but is only delivered as result data to whoever
            // started this activity; it starts nothing.
            setResult(Activity.RESULT_OK, goBackActivity)
            finish()
        }
        // Non-OK results skip straight to here, and OK results reach it after finish() has been
        // called.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
