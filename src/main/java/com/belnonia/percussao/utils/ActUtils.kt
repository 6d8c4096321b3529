/*
 * Starts activities by class name resolved against the application's package, so
 * "ui.SettingsActivity" becomes "<package>.ui.SettingsActivity"; an unknown name makes
 * Class.forName throw ClassNotFoundException. The overloads add string extras and, in the result
 * variants, pass requestCode to startActivityForResult.
 */
package com.belnonia.percussao.utils

import android.app.Activity
import android.content.Intent

object ActUtils {
    fun start(act: Activity, className: String) {
        Intent(act, Class.forName("${act.applicationContext.packageName}.$className")).apply {
            act.startActivity(this)
        }
    }

    fun startForResult(act: Activity, className: String, requestCode: Int) {
        Intent(act, Class.forName("${act.applicationContext.packageName}.$className")).apply {
            act.startActivityForResult(this, requestCode)
        }
    }

    fun start(act: Activity, className: String, extras: Map<String, String>) {
        Intent(act, Class.forName("${act.applicationContext.packageName}.$className")).apply {
            // Each entry becomes a String extra on the intent; the list that map builds is
            // discarded.
            extras.map { kv ->
                putExtra(kv.key, kv.value)
            }
            act.startActivity(this)
        }
    }

    fun startForResult(
        act: Activity,
        className: String,
        requestCode: Int,
        extras: Map<String, String>
    ) {
        Intent(act, Class.forName("${act.applicationContext.packageName}.$className")).apply {
            extras.map { kv ->
                putExtra(kv.key, kv.value)
            }
            act.startActivityForResult(this, requestCode)
        }
    }
}
