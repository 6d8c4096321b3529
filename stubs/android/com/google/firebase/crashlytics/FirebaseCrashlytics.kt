// Stand-in for Firebase Crashlytics, which cannot start without the Crashlytics Gradle plugin's build id (this build
// has no Gradle) and has nowhere to send reports here: only the members the app calls; reports go to logcat.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    @Volatile
    private var collectionEnabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun log(message: String) = report("log: $message")

    fun setCustomKey(key: String, value: String) = report("key $key=$value")

    fun setUserId(identifier: String) = report("user id: $identifier")

    fun recordException(throwable: Throwable) {
        if (collectionEnabled) Log.w(TAG, "non-fatal exception", throwable)
    }

    private fun report(line: String) {
        if (collectionEnabled) Log.d(TAG, line)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
