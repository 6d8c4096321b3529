/*
 * Supplies AuthViewModel instances to ViewModelProvider, passing in the given repository and a
 * UserOnboardingPreferences built from the stored context, and rejects any other requested class.
 */
package com.belnonia.instrument.features.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.features.profile.UserOnboardingPreferences

class AuthViewModelFactory(
    private val repository: AuthRepository,
    private val context: Context
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, which still receive
        // an AuthViewModel.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            // A new preferences object is built on every create call.
            val onboardingPreferences = UserOnboardingPreferences(context)
            return AuthViewModel(
                authRepository = repository,
                onboardingPreferences = onboardingPreferences
            ) as T
        }
        // Reached for any class that AuthViewModel cannot be assigned to.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
