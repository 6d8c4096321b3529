package com.belnonia.percussao.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.belnonia.percussao.R
import es.dmoral.toasty.Toasty
import org.json.JSONArray
import java.io.File
import java.io.IOException
import java.net.URL

/** Helpers the old View screens share: window modes, connectivity, downloads, toasts and the Play Store page. */
object Utils {
    /** Hides the status and navigation bars (sticky immersive), as the play screens want. */
    fun setFullScreen(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /** A solid status bar in colorPrimaryDark, for the screens with a toolbar. */
    fun setupStatusBar(window: Window, ctx: Context) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(ctx, R.color.colorPrimaryDark)
    }

    fun isInternetConnectionAvailable(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** The same entries in a random order. */
    fun shuffleJsonArray(array: JSONArray): JSONArray =
        JSONArray((0 until array.length()).shuffled().map { array.get(it) })

    /**
     * Downloads url into dir/fileName, showing the percentage in progressView; runs off the main thread.
     * Returns the file, or null when the download fails.
     */
    fun downloadFile(url: String, dir: File, fileName: String, act: Activity, progressView: TextView): File? {
        val file = File(dir, fileName)
        return try {
            dir.mkdirs()
            val connection = URL(url).openConnection()
            val total = connection.contentLengthLong
            connection.getInputStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) act.runOnUiThread { progressView.text = "${done * 100 / total}%" }
                    }
                }
            }
            file
        } catch (e: IOException) {
            Log.e("belnonia-logs", "downloadFile $url: $e")
            file.delete()
            null
        }
    }

    /** An info toast kept on screen for about the given seconds (a long toast lasts 3.5 s). */
    fun longToastyInfo(ctx: Context, message: String, seconds: Int) =
        repeat(toastCount(seconds)) { Toasty.info(ctx, message, Toast.LENGTH_LONG, true).show() }

    fun longToastyError(ctx: Context, message: String, seconds: Int) =
        repeat(toastCount(seconds)) { Toasty.error(ctx, message, Toast.LENGTH_LONG, true).show() }

    private fun toastCount(seconds: Int) = maxOf(1, (seconds * 1000 + 3499) / 3500)

    /** The app's page in the Play Store app, or on the web where there is no store app. */
    fun openGooglePlayLegacy(ctx: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${ctx.packageName}"))
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.app_google_play_link))))
        }
    }
}
