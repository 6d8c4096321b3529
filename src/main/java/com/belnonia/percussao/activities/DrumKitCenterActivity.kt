/*
 * Hosts a screen for choosing a drum kit: a three-item menu swaps default, user and import
 * fragments into one content area, and a chosen kit is handed back to the caller through
 * returnDrumKit. onCreate stores the instance in the companion so fragments can reach it
 * statically, sets up the status bar, ad banner and ad switch, and for non-premium users starts a
 * rewarded-ad load whose callbacks hide the progress view. selectDrumKitFile opens a file picker,
 * and onActivityResult unpacks the picked zip next to itself. The shared mutable state is the
 * companion's activity and rewardedAd.
 */
package com.belnonia.percussao.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import c.e.b.a.a.m
import c.e.b.a.a.c0.b_2
import c.e.b.a.a.c0.d_2
import c.e.b.a.e.a.bo2
import c.e.b.a.e.a.eo2
import c.e.b.a.e.a.pi
import c.e.b.a.e.a.yk2

import app.drums.data.model.DrumKit
import app.drums.ui.fragments.DefaultDrumKitsFragment
import app.drums.ui.fragments.ImportDrumKitsFragment
import app.drums.ui.fragments.UserDrumKitsFragment
import app.drums.ui.status.PremiumStatus

import com.google.firebase.analytics.FirebaseAnalytics
import com.belnonia.percussao.R

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class DrumKitCenterActivity : FragmentActivity() {

    val fm = supportFragmentManager
    val requestCode = 10

    /**
     * Picks the fragment from the clicked view's tag, falling back to the default list for unknown
     * tags, then resets all three menu children to inactive before marking the clicked one active,
     * so exactly one item looks selected.
     */
    fun handleMenuClick(v: View) {
        fm.beginTransaction().replace(R.id.drumKitCenterContent, when (v.tag) {
            "default" -> DefaultDrumKitsFragment()
            "user" -> UserDrumKitsFragment()
            "import" -> ImportDrumKitsFragment()
            else -> DefaultDrumKitsFragment()
        }).commit()
        val llDrumKitCenterMenuContainer = findViewById<LinearLayout>(R.id.llDrumKitCenterMenuContainer)
        styleMenuItem(llDrumKitCenterMenuContainer.getChildAt(0), false)
        styleMenuItem(llDrumKitCenterMenuContainer.getChildAt(1), false)
        styleMenuItem(llDrumKitCenterMenuContainer.getChildAt(2), false)
        styleMenuItem(v, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drum_kit_center)

        // After recreation the fragment manager restores the existing fragment itself, so adding
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.drumKitCenterContent, DefaultDrumKitsFragment()).commit()
            val llDrumKitCenterMenuContainer = findViewById<LinearLayout>(R.id.llDrumKitCenterMenuContainer)
            styleMenuItem(llDrumKitCenterMenuContainer.getChildAt(0), true)
        }

        // remove FLAG_TRANSLUCENT_STATUS (0x04000000) / apply FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (0x80000000)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // The color takes effect only because the flags above clear translucency and let the
        // window draw the bar background.
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        // remove fullscreen flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<TextView>(R.id.fakeToolbarTitle).text = title
        findViewById<ImageButton>(R.id.fakeToolbarBack).setOnClickListener { finish() }

        c.e.b.b.a_2.J(R.string.admob_banner_drumkit_center_activity, this, R.id.fakeToolbarAdviewContainer)

        val swShowAdsDrumkitCenter = findViewById<SwitchCompat>(R.id.swShowAdsDrumkitCenter)
        // A height of 0 collapses the banner container and WRAP_CONTENT restores it; reassigning
        // layoutParams makes the view lay out again with the new height.
        swShowAdsDrumkitCenter.setOnCheckedChangeListener { _, isChecked ->
            val lpAdViewContainer = (findViewById<LinearLayout>(R.id.fakeToolbarAdviewContainer)).layoutParams

            if (isChecked) {
                lpAdViewContainer.height = LinearLayout.LayoutParams.WRAP_CONTENT
            } else {
                lpAdViewContainer.height = 0
            }

            findViewById<LinearLayout>(R.id.fakeToolbarAdviewContainer).layoutParams = lpAdViewContainer
        }

        if (PremiumStatus.premium) {
            findViewById<LinearLayout>(R.id.llShowAdsContainer).visibility = View.GONE
        }

        // Must run before anything calls returnDrumKit, since reading the lateinit field earlier
        // throws UninitializedPropertyAccessException.
        activity = this

        // For non-premium users the progress view stays as the layout sets it until a load
        // callback calls showProgress(false).
        if (!PremiumStatus.premium) {
            loadRewardedAd()
        } else {
            showProgress(false)
        }
    }

    companion object {
        lateinit var activity: DrumKitCenterActivity

        /**
         * Logs the selection, returns the kit's path to the caller under the "drumKitPath" extra
         * with RESULT_OK, and closes this screen; it acts on whichever instance onCreate stored
         * last.
         */
        fun returnDrumKit(drumKit: DrumKit) {
            FirebaseAnalytics.getInstance(activity).logEvent("select_drumkit", Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "drumkit")
                putString(FirebaseAnalytics.Param.ITEM_NAME, drumKit.name)
            })

            val it = Intent(activity, DrumActivity::class.java)
            it.putExtra("drumKitPath", drumKit.path)

            activity.setResult(Activity.RESULT_OK, it)
            activity.finish()
        }

        var rewardLoaded = false
        /**
         * Set by loadRewardedAd to the ad it creates.
         */
        var rewardedAd: b_2? = null
    }

    /**
     * Shows exactly one of the progress view and the main container: true gives progress, false
     * gives content.
     */
    fun showProgress(v: Boolean) {
        (findViewById<LinearLayout>(R.id.progressDrumKitCenter)).visibility = if (v) View.VISIBLE else View.GONE
        (findViewById<LinearLayout>(R.id.drumKitCenterMasterContainer)).visibility = if (v) View.GONE else View.VISIBLE
    }

    fun selectDrumKitFile(v: View) {
        // Without read permission on Android M or later, it only asks for it (code 123) and
        // returns; the picker opens only on a later call once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 123)
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
            return
        }

        val it = Intent(Intent.ACTION_GET_CONTENT)
        it.type = "*/*"
        startActivityForResult(it, requestCode)
    }

    /**
     * The parameter requestCode shadows the field, hence the explicit this.requestCode in the
     * check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A missing intent, data Uri or path ends handling silently.
            val uri = data?.data ?: return
            val fileSrc = (uri.path ?: return).split("/")
            // Example: path "/storage/kits/rock.zip" splits into ["", "storage", "kits",
            // "rock.zip"], giving directory "/storage/kits/" and name "rock.zip".
            val fileDirectoryWithoutFileName = fileSrc.subList(0, fileSrc.size-1).joinToString("/") + "/"
            val fileName = fileSrc[fileSrc.size-1]

            // open zip file
            try {
                val fis = FileInputStream(fileDirectoryWithoutFileName + fileName)

                ZipInputStream(BufferedInputStream(fis)).use { zis ->
                val buffer = ByteArray(1024)

                // entries must stay inside the zip file's directory
                val targetDir = File(fileDirectoryWithoutFileName).canonicalPath + File.separator

                while (true) {
                    val ze = zis.nextEntry ?: break

                    val entryPath = ze.name

                    // Canonical paths resolve "..": with target "/storage/kits/", entry
                    // "rock/kick.wav" stays inside and is kept, while "../x" resolves to
                    // "/storage/x" and is skipped.
                    if (!File(fileDirectoryWithoutFileName + entryPath).canonicalPath.startsWith(targetDir)) {
                        continue
                    }

                    // No parent folders are created for file entries, so a directory entry has to
                    // come before its files; otherwise opening the output throws an IOException
                    // that ends the whole extraction.
                    if (ze.isDirectory) {
                        // create folder
                        val newDir = File(fileDirectoryWithoutFileName + entryPath)
                        newDir.mkdirs()
                        continue
                    }

                    // write unzipped file next to the zip file
                    FileOutputStream(fileDirectoryWithoutFileName + entryPath).use { fos ->
                    var count: Int = zis.read(buffer)

                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while (count != -1) {
                        fos.write(buffer, 0, count)
                        count = zis.read(buffer)
                    }

                    fos.close()
                    }
                    zis.closeEntry()
                }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates the rewarded ad, stores it in rewardedAd, and requests it with a callback whose two
     * overrides both hide the progress view; the first also logs "ad_failed_to_load" with its
     * argument's value as errorCode.
     */
    fun loadRewardedAd() {
        val ad = b_2(this, resources.getString(R.string.admob_rewarded_drumkit))
        rewardedAd = ad

        val callback = object : d_2() {
            override fun a(adError: m) {
                showProgress(false)

                FirebaseAnalytics.getInstance(activity).logEvent("ad_failed_to_load", Bundle().apply {
                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, "error")
                    putString("errorCode", "" + adError.b)
                })
            }

            override fun b() {
                showProgress(false)
            }
        }

        // ad request with a registered test device
        val request = eo2()
        request.d.add("B3EEABB8EE11C2BE770B684D95219ECB")
        val builtRequest = bo2(request)

        val loader = ad.a
        // When the ad's a field is null, no request is made and neither callback runs, so nothing
        // on this path hides the progress view.
        if (loader != null) {
            try {
                loader.b.M2(yk2.a(loader.c_4, builtRequest), pi(callback, loader))
            } catch (e: RemoteException) {
                c.e.b.a.a.w.a_2.R2("#007 Could not call remote method.", e)
            }
        }
    }

    /**
     * Requires view to be a ViewGroup whose child 0 is an ImageView and child 1 a TextView, or the
     * casts throw ClassCastException.
     */
    fun styleMenuItem(view: View, active: Boolean) {
        if (active) {
            view.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }

        val resColor = if (active) R.color.white else R.color.default_text

        (view as ViewGroup).getChildAt(0).let {
            (it as ImageView).setColorFilter(ContextCompat.getColor(this, resColor), PorterDuff.Mode.MULTIPLY)
        }

        (view as ViewGroup).getChildAt(1).let {
            (it as TextView).setTextColor(resources.getColor(resColor))
        }
    }
}
