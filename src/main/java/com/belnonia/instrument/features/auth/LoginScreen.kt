/*
 * Handles Google sign-in and shows the login screen. LoginScreen keeps two remembered states, a
 * loading flag and an error message, and passes the state objects themselves to
 * onLoginButtonClicked. That function launches in the screen's coroutine scope, gets a Google ID
 * token through Credential Manager and exchanges it with supabase auth for a session. The flag and
 * the message are set before the launch and reset when it ends, so the button and the error text
 * follow each attempt. The shorter LoginScreen overload only renames its callbacks, and
 * AuthLoadingScreen is a separate spinner view.
 */
package com.belnonia.instrument.features.auth

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.belnonia.instrument.R
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val TAG = "LoginScreen"

/**
 * Sign-in with Google: Credential Manager hands over a Google ID token for the app's server client id
 * (InstrumentConfig.googleServerClientId) and supabase auth exchanges it for a session, which
 * SupabaseAuthRepository.authState then reports. A failure goes to [onError] and shows under the button.
 */
@Composable
fun LoginScreen(
    supabaseClient: SupabaseClient,
    onLoginSuccess: () -> Unit,
    onError: (Throwable) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A missing config gives an empty string here, and that string is still passed into the
    // credential request.
    val serverClientId = LocalInstrumentConfig.current?.googleServerClientId.orEmpty()
    // This scope is cancelled when LoginScreen leaves composition, which also ends a sign-in that
    // is still running.
    val scope = rememberCoroutineScope()
    // The MutableState objects are passed as they are, so onLoginButtonClicked can write to them
    // and trigger recomposition here.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.login_title), style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.login_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // While loading, the button is disabled, so a second tap cannot start a parallel sign-in.
        GoogleSignInButton(
            text = stringResource(if (isLoading.value) R.string.login_signing_in else R.string.login_google_button),
            enabled = !isLoading.value,
            onClick = {
                onLoginButtonClicked(scope, context, supabaseClient, serverClientId, isLoading, errorMessage, onLoginSuccess, onError)
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // The message is only shown when it is non-null, and each new attempt clears it before it
        // starts.
        errorMessage.value?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        }
    }
}

/** The form ProfileScreen calls: the same screen, reporting through its view model's callbacks. */
@Composable
fun LoginScreen(
    supabaseClient: SupabaseClient,
    onSignInSuccess: () -> Unit,
    onSignInError: (Throwable) -> Unit,
) = LoginScreen(supabaseClient, onLoginSuccess = onSignInSuccess, onError = onSignInError)

/** Shown while a sign-in or sign-out runs. */
@Composable
fun AuthLoadingScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.auth_loading), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun GoogleSignInButton(text: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(onClick = onClick, enabled = enabled, modifier = modifier) {
        // Disabled only happens while loading, so the small spinner stands for a sign-in that is
        // running.
        if (!enabled) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(Modifier.size(8.dp))
        }
        Text(text)
    }
}

private fun onLoginButtonClicked(
    scope: CoroutineScope,
    context: Context,
    supabaseClient: SupabaseClient,
    serverClientId: String,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    onLoginSuccess: () -> Unit,
    onError: (Throwable) -> Unit,
) {
    // These are set before the launch, so the button is disabled and any old error is gone on the
    // same frame as the tap.
    isLoading.value = true
    errorMessage.value = null
    scope.launch {
        try {
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(GetGoogleIdOption.Builder().setServerClientId(serverClientId).build())
                .build()
            // This suspends while Credential Manager shows its account picker. A cancelled picker
            // or no usable account throws, and the catch below handles it.
            val credential = CredentialManager.create(context).getCredential(context, request).credential
            // createFrom fails if the credential data is not a Google ID token, and that failure
            // also goes to the catch.
            val googleIdToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
            supabaseClient.auth.signInWith(IDToken) {
                idToken = googleIdToken
                provider = Google
            }
            // This is reached only if signInWith returned without throwing.
            onLoginSuccess()
        } catch (e: Exception) {
            Log.e(TAG, "Google sign-in failed", e)
            // context.getString is used because this code is outside composition. The user sees a
            // generic text, while onError gets the real exception.
            errorMessage.value = context.getString(R.string.login_error)
            onError(e)
        } finally {
            // The finally block re-enables the button after success and after failure alike.
            isLoading.value = false
        }
    }
}
