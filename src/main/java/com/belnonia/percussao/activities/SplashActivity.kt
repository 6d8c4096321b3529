/*
 * Splash screen that asks for notification permission, stores the package name in Globals, then
 * routes the user. Premium users go straight to InstrumentActivity. Others wait through a
 * five-second countdown and the app-open ad flow of MyApplication, then InstrumentActivity is
 * started and the BuyPremiumActivity name is passed to ActUtils.start. startWantedActivity
 * forwards the launching intent's extras and turns notificationType into auto-open flags.
 * onDestroy cancels the timer so onFinish cannot start screens after the activity is gone.
 */
package com.belnonia.percussao.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.belnonia.percussao.R
import com.belnonia.percussao.other.Globals
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.instrument.core.MyApplication
import com.belnonia.instrument.core.OnShowAdCompleteListener

class SplashActivity : ComponentActivity() {

    /**
     * Rounded-up count of seconds left, updated each tick and used only for logging.
     */
    private var secondsRemaining: Long = 0

    /**
     * Null until createTimer runs; kept so onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        askNotificationPermission()
        Globals.PACKAGE_NAME = applicationContext.packageName

        // Premium users skip both the countdown and the ad.
        if (PremiumUser.isPremium(this)) {
            startWantedActivity()
        } else {
            createTimer()
        }
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun startWantedActivity() {
        val notificationType = this.intent.getStringExtra("notificationType")


        val intent = Intent(
            this, InstrumentActivity::class.java
        )

        // For example, "newKit" adds autoOpenKitCenter=true and "newLoop" adds
        // autoOpenLoopsScreen=true; any other value or no extra adds neither flag.
        if (notificationType == "newKit") {
            intent.putExtra("autoOpenKitCenter", true)
        } else if (notificationType == "newLoop") {
            intent.putExtra("autoOpenLoopsScreen", true)
        }

        // Passes all the extras received by this activity on
        this.intent.extras?.let { intent.putExtras(it) }

        startActivity(intent)
    }

    private fun createTimer() {
        // Runs 5000 ms in total, with a tick every 1000 ms.
        countDownTimer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 4990 ms left gives 4 + 1 = 5 and 1200 ms left gives 2.
                secondsRemaining = (millisUntilFinished / 1000) + 1
                Log.d("belnonia-logs", "App is done loading in: $secondsRemaining")
            }

            override fun onFinish() {
                secondsRemaining = 0
                // The safe cast yields null instead of throwing when the Application is another
                // class.
                val application = application as? MyApplication

                if (application == null) {
                    Log.e("belnonia-logs", "Failed to cast application to MyApplication.")

                    // Without MyApplication, no ad is tried and navigation still goes ahead.
                    startBuyPremiumAndInstrument()

                    return
                }

                // Navigation happens only in the completion callback, not directly after this
                // call.
                application.showAdIfAvailable(
                    this@SplashActivity,
                    object : OnShowAdCompleteListener {
                        override fun onShowAdComplete() {
                            startBuyPremiumAndInstrument()
                        }
                    }
                )
            }
        }.start()
    }

    /**
     * InstrumentActivity is started first, and then the premium screen is requested.
     */
    fun startBuyPremiumAndInstrument() {
        startWantedActivity()
        ActUtils.start(this, "activities.BuyPremiumActivity")
    }

    /**
     * Registered in a property initializer, during construction, which meets the rule that
     * registration must happen before the activity is STARTED; the result is only logged.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                Log.d("push", "Notification permission granted")
            } else {
                Log.d("push", "Notification permission denied")
            }
        }

    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 nothing is asked, because the permission is granted at install time
            // there.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("push", "Notification permission granted")
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // In the rationale case, the request is not launched; the branch only logs.
                Log.d(
                    "push",
                    "TODO: display an educational UI explaining to the user the features that will be enabled"
                )
            } else {
                // Directly ask for the permission
                Log.d("push", "Directly ask for the permission")
                // Opens the system dialog; the answer arrives in requestPermissionLauncher's
                // callback.
                requestPermissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            }
        }
    }

}
