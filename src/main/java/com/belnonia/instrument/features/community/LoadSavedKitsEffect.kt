/*
 * When a user is signed in, stores their id on the view model and then loads that user's saved kit
 * ids. With no user it does nothing.
 */
package com.belnonia.instrument.features.community

import android.util.Log
import androidx.compose.runtime.State
import com.belnonia.instrument.features.auth.User

class LoadSavedKitsEffect(
    private val currentUser: State<User?>,
    private val viewModel: CommunityViewModel
) {
    suspend operator fun invoke() {
        // The state is read once, so the null check and both view model calls use the same user.
        val currentUserSnapshot = currentUser.value
        val resolvedUserId = currentUserSnapshot?.id
        if (resolvedUserId != null) {
            Log.d("CommunityScreen", "🔵 LaunchedEffect: Carregando kits para userId=$resolvedUserId")
            // The user id is set before the saved kits are loaded.
            viewModel.setCurrentUserId(resolvedUserId)
            viewModel.loadSavedKitIds(resolvedUserId)
        }
    }
}
