// Stand-in for Google's User Messaging Platform (consent for ads; user-messaging-platform is not served here): only
// the members the app calls. No consent form is needed where this runs: an update of the consent information
// answers NOT_REQUIRED on the main thread, after which ads may be requested, and the form step closes with no
// error.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var underAge = false
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = apply { this.underAge = underAge }
        fun build() = ConsentRequestParameters(underAge)
    }
}

class FormError(val errorCode: Int, val message: String)

interface ConsentInformation {
    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    )

    fun canRequestAds(): Boolean
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

object UserMessagingPlatform {
    private val main = Handler(Looper.getMainLooper())

    /** The consent status of this process: UNKNOWN until the first update, then NOT_REQUIRED. */
    private object Consent : ConsentInformation {
        @Volatile
        var known = false

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener
        ) {
            main.post {
                known = true
                onSuccess.onConsentInfoUpdateSuccess()
            }
        }

        override fun canRequestAds() = known
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = Consent

    /** Consent is not required, so there is no form to show: the listener is told at once. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        main.post { listener.onConsentFormDismissed(null) }
    }
}
