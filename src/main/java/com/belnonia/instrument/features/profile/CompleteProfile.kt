package com.belnonia.instrument.features.profile

import android.util.Log
import androidx.navigation.NavController
import com.belnonia.instrument.core.analytics.EventLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll

/**
 * Função para salvar e completar o perfil
 */
internal suspend fun completeProfile(
    viewModel: EditProfileViewModel,
    onboardingPreferences: UserOnboardingPreferences,
    navController: NavController?
) {
    // Salvar todos os campos
    // All three saves end before the profile is marked completed and before navigation leaves the screen, whose
    // view model scope (and any save still running in it) ends with it.
    joinAll(viewModel.saveDisplayName(), viewModel.saveBio(), viewModel.saveSocialLinks())
    
    // Aguardar um pouco
    delay(500)
    
    // Marcar perfil como completado
    onboardingPreferences.markProfileCompleted()
    
    // Log analytics
    EventLog.profileCompleted()
    // Both events are logged on every call, not only the first time.
    EventLog.firstLoginCompleted()
    
    Log.d("ProfileCompletionScreen", "🎯 Perfil marcado como completado")
    
    // Se ainda não viu as sugestões, mostrá-las, senão voltar para o app
    val hasSeenSuggestions = onboardingPreferences.hasSeenSuggestions()
    Log.d("ProfileCompletionScreen", "🔍 hasSeenSuggestions: $hasSeenSuggestions")
    
    // With a null navController, the profile is still marked completed but no screen change
    // happens.
    if (!hasSeenSuggestions) {
        Log.d("ProfileCompletionScreen", "🚀 Navegando para ProfileSuggestionsScreen")
        // profile_completion is popped off the back stack, so Back from the suggestions does not
        // return to it.
        navController?.navigate("profile_suggestions") { buildProfileCompletionRouteOptions(this) }
    } else {
        Log.d("ProfileCompletionScreen", "🏠 Voltando para app principal")
        // The back stack is cleared before kit_center is shown.
        navController?.navigate("kit_center") { buildPopToRootRouteOptions(this) }
    }
}
