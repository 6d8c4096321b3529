/*
 * Picks what the profile tab shows from AuthViewModel's uiState: a spinner while checking, the
 * login form when signed out, a loading screen, an error message, or, for a signed-in user, that
 * user's profile with stats and an edit sheet. Dependencies come from composition locals, and the
 * auth repository and instrument config must be provided. The profile and edit view models are
 * keyed by the user id. OwnProfileViewModel holds both the stats and the sheet's visibility:
 * onEdit opens the sheet, dismissing closes it, and a successful save reloads the stats.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.config.LocalInstrumentConfig
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.AuthEvent
import com.belnonia.instrument.features.auth.AuthUiState
import com.belnonia.instrument.features.auth.AuthViewModel
import com.belnonia.instrument.features.auth.AuthViewModelFactory
import com.belnonia.instrument.features.auth.LoginScreen
import com.belnonia.instrument.features.auth.UserProfileScreen
import com.belnonia.instrument.features.auth.AuthLoadingScreen
import com.belnonia.instrument.features.settings.LocalPremiumRepository

/**
 * Tela de Profile que gerencia autenticação, perfil e edição.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen() {
    // error() throws an IllegalStateException during composition if no provider supplied a
    // repository; the config line below follows the same rule.
    val repository = LocalAuthRepository.current ?: error("AuthRepository não foi provido")
    val config = LocalInstrumentConfig.current ?: error("InstrumentConfig não foi provido")
    val premiumRepository = LocalPremiumRepository.current
    // Falls back to a remembered false state when no premium repository is provided, and reads
    // false until the flow first emits.
    val isPremium = premiumRepository?.isPremium()?.collectAsState(initial = false) ?: remember { mutableStateOf(false) }
    // Nullable, so it is only used through a safe call.
    val navController = LocalNavController.current
    // The factory below is rebuilt on every recomposition, but viewModel() only uses it when no
    // stored instance exists for that key.
    val context = LocalContext.current
    
    // Cria o AuthViewModelFactory com as dependências providas
    val factory = AuthViewModelFactory(
        repository = repository,
        context = context
    )
    
    // ViewModel para autenticação usando o factory
    val viewModel: AuthViewModel = viewModel(factory = factory)
    
    // Estado de autenticação do StateFlow
    val uiState by viewModel.uiState.collectAsState()
    
    // SupabaseClient from provider
    val supabaseClient = SupabaseClientProvider.instance
    
    // Binding uiState to a local val lets each branch smart-cast it, which is how state.user and
    // state.message can be read.
    when (val state = uiState) {
        is AuthUiState.Checking -> {
            // Loading state while checking auth
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Indeterminate indicator, because checking has no progress value to show.
                CircularProgressIndicator()
            }
        }
        
        is AuthUiState.Authenticated -> {
            // The user's id is part of the key for both profile view models, so a different
            // signed-in user gets new instances rather than ones built for the previous id.
            val user = state.user
            
            // ViewModel para dados do perfil
            val ownProfileViewModel: OwnProfileViewModel = viewModel(
                key = user.id,
                factory = OwnProfileViewModel.Factory(user.id)
            )
            
            // State management for profile data
            val profileStats by ownProfileViewModel.stats.collectAsState()
            // Visibility lives in OwnProfileViewModel rather than in local remembered state, so
            // only its openEditSheet and closeEditSheet change it.
            val showEditSheetState by ownProfileViewModel.showEditSheet.collectAsState()
            
            // ViewModel para edição
            val editProfileViewModel: EditProfileViewModel = viewModel(
                key = "edit_${user.id}",
                factory = EditProfileViewModel.Factory(
                    user = user,
                    config = config
                )
            )
            
            // navController may be null, and then back navigation does nothing.
            // The header shows the profiles row once loaded (the auth user never sees the saved edits).
            UserProfileScreen(
                user = profileStats.user ?: user,
                isOwner = true,
                onBack = { 
                    navController?.popBackStack()
                },
                onSignOut = { viewModel.onEvent(AuthEvent.SignOut) },
                onEdit = { ownProfileViewModel.openEditSheet() },
                stats = profileStats.socialLinks,
                followers = profileStats.followersCount,
                following = profileStats.followingCount,
                kits = profileStats.publishedKits,
                recordings = profileStats.publishedRecordings
            )
            
            // Edit Profile Bottom Sheet
            if (showEditSheetState) {
                // The sheet gets the auth user and reads isPremium.value here, so it recomposes
                // when premium status changes; saving reloads the stats, while only onDismiss
                // closes the sheet.
                EditProfileBottomSheet(
                    user = user,
                    editProfileViewModel = editProfileViewModel,
                    isPremium = isPremium.value,
                    onDismiss = {
                        Log.d("ProfileScreen", "\ud83d\udd34 EditSheet dismissed")
                        ownProfileViewModel.closeEditSheet()
                    },
                    onSaveSuccess = {
                        Log.d("ProfileScreen", "\u2705 Perfil salvo com sucesso")
                        // Refresh data after successful save
                        ownProfileViewModel.loadProfileStats()
                    }
                )
            }
        }
        
        is AuthUiState.Unauthenticated -> {
            // Sign-in outcomes go back to AuthViewModel, which updates uiState so this when
            // switches to another branch.
            LoginScreen(
                supabaseClient = supabaseClient,
                onSignInSuccess = { viewModel.onSignInSuccess() },
                onSignInError = { error -> viewModel.onSignInError(error) }
            )
        }
        
        is AuthUiState.Loading -> {
            // Loading is a separate state from Checking and shows its own screen instead of the
            // bare spinner.
            AuthLoadingScreen()
        }
        
        is AuthUiState.Error -> {
            // Error state
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Only the message is shown in the error colour; this branch offers no retry or
                // navigation.
                Text(
                    text = state.message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
