package com.belnonia.percussao.activities

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.percussao.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/**
 * Hands [activity]'s oldest pending request a file of the device as the system's file picker does: a content URI
 * (content://picker/<type>/...) whose provider names its MIME [type] and serves [bytes].
 */
fun pick(activity: Activity, type: String, bytes: ByteArray) {
    val uri = Uri.parse("content://picker/$type/${System.nanoTime()}")
    ShadowContentResolver.registerProviderInternal("picker", object : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = uri.pathSegments.take(2).joinToString("/")
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    })
    shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver)
        .registerInputStreamSupplier(uri) { bytes.inputStream() }
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** Opens the kit center's user tab and gives the names of the kits it lists. */
fun KitCenterActivityV2.userKitNames(): List<String> {
    findViewById<BottomNavigationView>(R.id.bottomNavigationKitCenter).selectedItemId = R.id.nav_user_kits
    shadowOf(Looper.getMainLooper()).idle()
    val list = findViewById<RecyclerView>(R.id.rvUserKits)
    awaitMain { list.childCount == list.adapter!!.itemCount }
    return list.descendants.filterIsInstance<TextView>().filter { it.id == R.id.kitName }.map { "${it.text}" }.toList()
}
