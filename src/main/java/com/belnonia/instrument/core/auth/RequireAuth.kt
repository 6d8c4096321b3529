/*
 * Gates composable content behind authentication. It reads the repository from LocalAuthRepository
 * and shows an error panel when none is provided; otherwise it collects the signed-in user's id
 * from authState. With no user it renders LoginScreen. With a user, it either sends a first login
 * with an incomplete profile to "profile_completion" or calls content with the id. The login
 * callbacks are empty, so leaving the login screen depends only on authState emitting a user and
 * triggering recomposition.
 */
package com.belnonia.instrument.core.auth

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.LoginScreen
import com.belnonia.instrument.features.profile.UserOnboardingPreferences

@Composable
fun RequireAuth(
    modifier:
            androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
    content: @Composable (userId: String) -> Unit
) {
    val authRepository = LocalAuthRepository.current

    // The local defaults to null, so any tree that does not provide a repository ends up on this
    // error panel instead of crashing.
    if (authRepository == null) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.error_loading_auth),
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(id = R.string.restart_app),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
            }
        }
        // Returning here skips the auth, navigation and preference reads below, which all need a
        // repository.
        return
    }

    // Obtém o NavController do composition local
    val navController = LocalNavController.current

    // The initial value is null, so the login screen is composed until authState emits, even when
    // a session already exists.
    val currentUser = authRepository.authState.collectAsState(initial = null).value?.id


    // Verifica se é o primeiro login (perfil não completo)
    val context = LocalContext.current
    val userPrefs = remember { UserOnboardingPreferences(context) }
    // Starting at true keeps a signed-in user out of the redirect until the stored preference
    // actually reports an incomplete profile.
    val hasCompletedProfile = userPrefs.observeHasCompletedProfile().collectAsState(initial = true).value

    // Verifica se é a primeira renderização após autenticação (para detectar primeiro login)
    val isFirstRenderAfterLogin = remember { mutableStateOf(currentUser == null) }

    if (currentUser == null) {
        // Marking the flag on every logged-out composition makes the next sign-in count as a first
        // login.
        isFirstRenderAfterLogin.value = true
        LoginScreen(
            supabaseClient = SupabaseClientProvider.instance,
            onLoginSuccess = { /* Automático via authState. */ },
            onError = { },
            modifier = modifier
        )
    } else {
        // Se é o primeiro login detectado e o perfil não está completo, redirecionar para completar perfil
        if (isFirstRenderAfterLogin.value && !hasCompletedProfile) {
            Log.d("RequireAuth", "🚀 Redirecionando para ProfileCompletionScreen (primeiro login)")
            // The Unit key launches the navigation once while this branch stays composed; with a
            // null navController nothing navigates and the spinner remains.
            LaunchedEffect(Unit) {
                navController?.navigate("profile_completion") {
                    // Popping to 0 inclusively clears the whole back stack, so Back cannot return
                    // to this gate.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
            // Mostrar loading enquanto redireciona
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // Here currentUser is non-null, so content always receives a real id.
            content(currentUser)
        }
    }
}
