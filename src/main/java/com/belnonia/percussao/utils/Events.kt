/*
 * Sends a Firebase Analytics event whose bundle carries the given String or Boolean under "value";
 * both overloads pass through genericLog, which adds Globals.PACKAGE_NAME as "origin" before
 * logEvent.
 */
package com.belnonia.percussao.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.belnonia.percussao.other.Globals

object Events {
    private fun genericLog(
        eventName: String,
        bundle: Bundle,
        firebaseAnalytics: FirebaseAnalytics
    ) {
        // Set here so that every event carries it, whichever overload built the bundle.
        bundle.putString("origin", Globals.PACKAGE_NAME)

        firebaseAnalytics.logEvent(eventName, bundle)
    }

    fun log(firebaseAnalytics: FirebaseAnalytics, eventName: String, eventValue: String) {
        val bundle = Bundle()
        bundle.putString("value", eventValue)

        genericLog(eventName, bundle, firebaseAnalytics)
    }

    fun log(firebaseAnalytics: FirebaseAnalytics, eventName: String, eventValue: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("value", eventValue)

        genericLog(eventName, bundle, firebaseAnalytics)
    }
}
