/*
 * Lets a freshly signed-in user fill in their profile before entering the app, then hands the
 * finish step to completeProfile. Until currentCommunityUser() yields a user, only a centred
 * spinner shows. After that, an EditProfileViewModel built for that user holds the form state that
 * EditProfileForm edits and completeProfile reads. The Continuar tap sets a local flag that
 * disables the button and swaps its label for a spinner, then launches completeProfile on the
 * composition's coroutine scope.
 */
package com.belnonia.instrument.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.features.community.currentCommunityUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Opened by RequireAuth on a first sign-in: the user's name, bio, avatar and links, then "Continuar" saves them
 * all and moves on (completeProfile: to the suggestions, or to the app when they were seen already).
 */
@Composable
fun ProfileCompletionScreen() {
    val context = LocalContext.current
    // Composing this screen where no InstrumentConfig is provided throws here, because the view
    // model factory below cannot be built without one.
    val config = LocalInstrumentConfig.current ?: error("InstrumentConfig não foi provido")
    val navController = LocalNavController.current
    val user = currentCommunityUser()
    // Returning early keeps the view model and remembered values below from being created until a
    // user exists, since the factory needs that user.
    if (user == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Keying by user id, for example complete_42, gives each signed-in account its own view model
    // instead of reusing another account's form state.
    val viewModel: EditProfileViewModel = viewModel(key = "complete_${user.id}", factory = EditProfileViewModel.Factory(user, config))
    val onboardingPreferences = remember { UserOnboardingPreferences(context) }
    val scope = rememberCoroutineScope()
    // Set only by the button below, which reads it both to disable itself and to pick its label.
    var isCompleting by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Complete seu perfil", style = MaterialTheme.typography.headlineSmall)
        Text("Conte um pouco sobre você para a comunidade.", style = MaterialTheme.typography.bodyMedium)
        // The form's own save buttons are turned off, so the Continuar button below is the only
        // way to submit from this screen.
        EditProfileForm(viewModel, fallbackName = user.displayName, showSaveButtons = false)
        Button(
            onClick = {
                isCompleting = true
                // On the main thread, which completeProfile's navigation needs after its waits.
                scope.launch(Dispatchers.Main) { completeProfile(viewModel, onboardingPreferences, navController) }
            },
            enabled = !isCompleting,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (isCompleting) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) else Text("Continuar")
        }
    }
}
