/*
 * App-wide constants and mutable flags; PACKAGE_NAME starts null until something assigns it.
 */
package com.belnonia.percussao.other

object Globals {
    var FIRST_APP_START_MODE = false
    const val TAG = "belnonia-logs"
    const val FCM_CHANNEL_ID = "FCM_CHANNEL_ID"
    var PACKAGE_NAME: String? = null
}
