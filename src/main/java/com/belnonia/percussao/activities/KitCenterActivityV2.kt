/*
 * Lets the user pick a kit from three tabbed fragments and hands the chosen kit back to the
 * calling screen as an activity result. onCreate builds the UI and loads a rewarded ad unless the
 * user is premium or Globals.FIRST_APP_START_MODE is set. openOrNotRewardedPopupThenSelectKit is
 * the selection entry point: it either shows a dialog that plays the ad and records the unlock in
 * shared preferences, or goes straight to startInstrumentActivity. Online kits that are not yet on
 * disk are downloaded and unpacked on an IO coroutine before startInstrumentLocal sets the result
 * and finishes. mRewardedAd and earnedReward are shared between the ad callbacks, and a
 * connectivity receiver, registered only while resumed, toggles the offline pay wall.
 */
package com.belnonia.percussao.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.belnonia.percussao.R
import com.belnonia.percussao.ads.AdmobBanner
import com.belnonia.percussao.dialogs.ShowRewardedAdDialog
import com.belnonia.percussao.fragments.KitCenterDefault
import com.belnonia.percussao.fragments.KitCenterPremium
import com.belnonia.percussao.fragments.KitCenterUser
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.Globals
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.Events
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.KitUtils
import com.belnonia.percussao.utils.Utils

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.IOException
import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KitCenterActivityV2 : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics;
    /**
     * Null until a load succeeds and set back to null when showing fails; showRewardedAndSelectKit
     * reads it to choose between the ad path and the no-ad fallback.
     */
    var mRewardedAd: RewardedAd? = null;
    /**
     * Reset to false on each successful load and set true only by the reward callback, so the
     * dismissal callback can tell a watched ad from one closed early.
     */
    private var earnedReward = false;
    /**
     * Re-runs the pay wall check on each connectivity broadcast while the activity is resumed.
     */
    private val networkChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("app", "Network connectivity change");
            setupOfflinePayWall()
        }
    };

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kit_center_v2)
        Utils.setFullScreen(window)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setupBottomNavigation()

        addBadgeIfUserIsPremium()
        setupStatusBar();
        setupHeader()
        // Sets the pay wall once at creation; after that the receiver keeps it current.
        setupOfflinePayWall()
        findViewById<CardView>(R.id.cvOfflineModeDoPurchaseButton).setOnClickListener {
            ActUtils.start(this, "activities.BuyPremiumActivity", mapOf(
                Pair("highlighted", this.getString(R.string.offline_mode))
            ));
        }


        if (Globals.FIRST_APP_START_MODE) {
            setTitle(getString(R.string.select_a_kit))
        }
        // Example: premium user or first start means no ad request, so the overlay is hidden
        // directly because no load callback will hide it.
        if (!PremiumUser.isPremium(this) && !Globals.FIRST_APP_START_MODE) {
            loadRewardedAd();
        } else {
            loadingScreenUI(false);
        }
    }

    private fun setupBottomNavigation() {
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigationKitCenter);
        // Returning true tells the view to mark the tapped item as selected.
        bottomNavigation.setOnItemSelectedListener { item ->
            performBottomNavigationChange(item.itemId);
            true;
        }
        // Assigning selectedItemId fires the listener above, so this is what puts the preset
        // fragment into the container on first display.
        bottomNavigation.selectedItemId = (R.id.nav_preset_kits); // default
    }

    private fun performBottomNavigationChange(itemId: Int) {
        try {
        // Get the currently visible fragment before performing the switch
        val fh = this.supportFragmentManager.findFragmentById(R.id.container);
        
        // Determine the next fragment based on the selected bottom navigation item

        val nextFragment: Fragment = when (itemId) {
            R.id.nav_preset_kits -> KitCenterDefault.newInstance();
            R.id.nav_user_kits -> KitCenterUser.newInstance();
            R.id.nav_premium_kits -> KitCenterPremium.newInstance();
            else -> KitCenterDefault.newInstance(); // Default to KitCenterDefault if no match
        }
        
        // Only perform the transaction if the next fragment is different from the current one
            if (fh?.javaClass != nextFragment.javaClass) {
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction();
                transaction.replace(R.id.container, nextFragment);
                transaction.commit();
            }
        } catch (e: Exception) {
            // Any failure is only logged, so the container keeps whatever fragment it had.
            Log.e("belnonia-logs", "performBottomNavigationChange: ${e}");
            e.printStackTrace();
        }
    }

    private fun setupOfflinePayWall() {
        val payWall = findViewById<LinearLayout>(R.id.offlineModePayWallKitCenter);
        // The pay wall shows only for a non-premium user with no connection; either condition
        // alone hides it.
        if (Utils.isInternetConnectionAvailable(this) || PremiumUser.isPremium(this))
            payWall.visibility = View.GONE;
        else
            payWall.visibility = View.VISIBLE;
    }

    private fun loadRewardedAd() {
        // The overlay stays up until one of the two load callbacks below hides it.
        loadingScreenUI(true)
        var adRequest = AdRequest.Builder().build()
        RewardedAd.load(this,getString(R.string.admob_rewarded_kit), adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("belnonia-logs", adError.message);
                    mRewardedAd = null;
                    loadingScreenUI(false);
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d("belnonia-logs", "Ad was loaded.");
                    mRewardedAd = rewardedAd;
                    earnedReward = false;
                    loadingScreenUI(false);
                }
            })
    }

    /**
     * Public so other code can toggle the progress overlay; false uses GONE, so the overlay takes
     * no layout space.
     */
    fun loadingScreenUI(status: Boolean) {
        Log.d("belnonia-logs", "loadingScreenUI($status)");
        val flag = if (status) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.progressKitCenter).visibility = flag;
    }

    override fun onResume() {
        super.onResume();
        val filter = IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onPause, so each resume registers exactly once.
        registerReceiver(networkChangeReceiver, filter);
    }

    private fun setupHeader() {
        // Runs after Utils.setFullScreen in onCreate, so this clear is the last change made to
        // FLAG_FULLSCREEN during setup.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The title text is copied once here; later title changes are not picked up by this view.
        findViewById<TextView>(R.id.fakeToolbarTitle).text = this.title;

        findViewById<ImageButton>(R.id.fakeToolbarBack).setOnClickListener{
            finish();
        }

        // No banner is requested during first-start mode, matching the skipped rewarded ad.
        if (!Globals.FIRST_APP_START_MODE)
            loadBannerAd();
    }

    private fun loadBannerAd() {
        AdmobBanner.verifyAndShow(R.string.admob_banner_kit_center_activity,
            this, R.id.fakeToolbarAdviewContainer);
    }

    private fun setupStatusBar() {
        // Let the window draw the system bar background so the status bar color can be changed
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Change the color (using our colorPrimaryDark in colors.xml)
        // "ContextCompat.getColor" is used to get the exact color using the ID
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
    }

    private fun addBadgeIfUserIsPremium() {
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkChangeReceiver);
    }
    fun openOrNotRewardedPopupThenSelectKit(kit: Kit) {
        // The dialog appears only when all three hold: not premium, kit path not in the unlocked
        // set, and not first start; any one failing opens the kit directly.
        if (!PremiumUser.isPremium(this) && !isKitUnlocked(kit) && !Globals.FIRST_APP_START_MODE) {
            val dialog = ShowRewardedAdDialog { showRewardedAndSelectKit(kit) };
            dialog.show(supportFragmentManager, ShowRewardedAdDialog::class.java.canonicalName);
        } else {
            // Clearing the global flag means later selections go through the ad gate again.
            Globals.FIRST_APP_START_MODE = false;
            startInstrumentActivity(kit)
        }
    }

    private fun showRewardedAndSelectKit(kit: Kit) {
        if (mRewardedAd != null) {
            // The callback is attached before show so dismissal and failure are observed for this
            // showing.
            mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("belnonia-logs", "Ad was dismissed.");

                    // Opens the kit only if the reward callback ran; closing the ad without a
                    // reward leaves the user on this screen with the kit still locked.
                    if (earnedReward)
                        startInstrumentActivity(kit)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d("belnonia-logs", "Ad failed to show.");
                    // Dropping the ad makes the next selection take the no-ad fallback.
                    mRewardedAd = null;
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("belnonia-logs", "Ad showed fullscreen content.");
                }
            }
            mRewardedAd?.show(this) { rewardItem ->
                Log.d("belnonia-logs", ">>>>>>> User rewarded item");
                // Persisting the path makes isKitUnlocked true for this kit, so future selections
                // skip the dialog; a null path throws here.
                upsertUnlockedKit(kit.path!!);
                Toasty.success(this, getString(R.string.kit_unlocked), Toast.LENGTH_LONG, true).show();
                earnedReward = true;
            }
        } else {
            // Without a loaded ad the kit opens anyway but no unlock is stored, so selecting it
            // again prompts again.
            val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_sentiment_very_dissatisfied_24, null);
            Toasty.normal(this, getString(R.string.ad_not_available_the_kit_has_not_been_unlocked), Toast.LENGTH_LONG, icon, true).show();
            this.finish();
            startInstrumentActivity(kit) // start anyways
        }
    }

    /**
     * Writes back the union of the stored set and the new path, e.g. {"a"} plus "b" gives {"a",
     * "b"} and adding "a" again leaves the set unchanged; commit writes synchronously before
     * returning.
     */
    private fun upsertUnlockedKit(kittPath: String) {
        val shared = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE) ?: return;
        val unlockedKits = shared.getStringSet("unlocked_kits_key", mutableSetOf());
        val editor = shared.edit();
        editor.putStringSet("unlocked_kits_key",
            unlockedKits?.union(mutableSetOf(kittPath))
        );
        editor.commit();
    }

    private fun isKitUnlocked(kit: Kit): Boolean {
        val sharedPref = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE) ?: return false
        val unlockedKits = sharedPref.getStringSet("unlocked_kits_key", mutableSetOf<String>()) ?: return false
        // Membership is by kit path only, so two kits sharing a path share their unlocked state.
        return unlockedKits.contains(kit.path);
    }

    private fun startInstrumentActivity(kit: Kit) {
        // Only online kits missing on disk take the download path; local kits and already
        // downloaded online kits go straight to the result.
        if (kit.type == KitType.ONLINE && !KitUtils.isDownloaded(kit, this)) {
            downloadConfigAndStartInstrument(kit);
        } else {
            startInstrumentLocal(kit);
        }
    }

    private fun downloadConfigAndStartInstrument(kit: Kit) {
        Log.d("belnonia-logs", "kit path >>> ${kit.path}");
        // The overlay stays visible through the download and is hidden only on failure, since
        // success ends by finishing the activity.
        loadingScreenUI(true);
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Each online kit gets its own folder under the app files directory, named by its
                // path.
                val kitDir = this@KitCenterActivityV2.filesDir?.path + "/kits_online/${kit.path}"
                val kitFileHome = File(kitDir)
                val kitFileType = "kit." + getString(R.string.kit_filetype);
                Events.log(firebaseAnalytics, "download_kit", kit.path!!);

                val loadingTextView = findViewById<TextView>(R.id.loadingKitCenterText);

                if (kit.zipUrl == null) {
                    Events.log(firebaseAnalytics, "zip_url_null", "--");
                    // The catch below ends the coroutine without opening the kit.
                    throw IOException("Kit has no zip address")
                }
                // A null return from downloadFile is turned into an IOException so it reaches the
                // same catch as the other failures.
                val downloadedZipFile = Utils.downloadFile(kit.zipUrl.toString(), kitFileHome, kitFileType,
                    this@KitCenterActivityV2, loadingTextView!!
                ) ?: throw IOException("Kit zip could not be downloaded")

                // A false result from unpacking is handled like a failed download.
                if (!FileUtils.unpackZip(getString(R.string.kit_subfolder), kitFileHome.path + "/", kitFileType)) {
                    throw IOException("Kit zip could not be unpacked")
                }

                // Only the downloaded archive is removed; the unpacked kit files stay in kitHome
                // for later runs.
                downloadedZipFile.delete()
                downloadedZipFile.deleteOnExit()
            } catch (e: IOException) {
                e.printStackTrace()
                runOnUiThread {
                    loadingScreenUI(false)
                    Toast.makeText(this@KitCenterActivityV2, "Erro ao baixar kit...", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            // setResult and finish must run on the main thread.
            withContext(Dispatchers.Main) {
                startInstrumentLocal(kit)
            }
        }
    }

    fun startInstrumentLocal(kit: Kit) {
        // The target class is looked up by name at run time, so a missing class throws
        // ClassNotFoundException here.
        val i = Intent(this, Class.forName("${applicationContext.packageName}.activities.InstrumentActivity"));
        i.putExtra("selectedKit", kit as Serializable);
        // The kit travels back under the "selectedKit" extra in the result intent rather than
        // being launched from this activity.
        setResult(RESULT_OK, i);
        finish();
    }
}
