// Stand-in for androidx.credentials (Credential Manager), whose sign-in comes from the device's Google account and
// Google's servers, neither of which is here: only the members LoginScreen calls. getCredential answers a Google ID
// token request with the test account of the backend stand-in (stubs/backend): by that stand-in's convention the ID
// token is the account's e-mail address, ana@example.com (seeded there as Ana Souza). No Google call is made.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

interface CredentialManager {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    companion object {
        fun create(context: Context): CredentialManager = StandInCredentialManager
    }
}

/** The one account on this "device". */
private object StandInCredentialManager : CredentialManager {
    const val TEST_ACCOUNT = "ana@example.com"

    override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
            ?: throw IllegalArgumentException("no credential option this stand-in can answer")
        require(option.serverClientId.isNotBlank()) { "a Google ID token request needs the server client id" }
        return GetCredentialResponse(GoogleIdTokenCredential.standIn(TEST_ACCOUNT))
    }
}

abstract class CredentialOption

class GetCredentialRequest(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()
        fun addCredentialOption(option: CredentialOption) = apply { options += option }
        fun build() = GetCredentialRequest(options.toList())
    }
}

open class Credential(val type: String, val data: Bundle)

class GetCredentialResponse(val credential: Credential)
