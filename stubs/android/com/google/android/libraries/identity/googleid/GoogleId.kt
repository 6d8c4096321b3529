// Stand-in for Google's googleid library (the Google ID token option and credential of Credential Manager), which is
// Google's and not served here: only the members LoginScreen calls; see androidx/credentials/CredentialManager.kt.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.Credential
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor(val serverClientId: String) : CredentialOption() {
    class Builder {
        private var serverClientId = ""
        fun setServerClientId(id: String) = apply { serverClientId = id }
        fun build() = GetGoogleIdOption(serverClientId)
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) :
    Credential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply { putString(KEY_ID_TOKEN, idToken) }) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KEY_ID_TOKEN = "id_token"

        fun createFrom(data: Bundle) = GoogleIdTokenCredential(requireNotNull(data.getString(KEY_ID_TOKEN)) { "no ID token" })

        internal fun standIn(idToken: String) = GoogleIdTokenCredential(idToken)
    }
}
