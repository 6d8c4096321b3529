package com.belnonia.instrument.features.splash

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.features.premium.PremiumRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "SplashViewModel"

private const val MIN_SPLASH_DURATION_MS = 1000L // Mínimo 1 segundo

class SplashViewModel(
    private val premiumRepository: PremiumRepository
) : ViewModel() {

    private val _splashState = MutableStateFlow<SplashState>(SplashState.Loading)
    val splashState: StateFlow<SplashState> = _splashState.asStateFlow()

    /**
     * Inicializa todas as dependências necessárias para o app.
     *
     * Ordem de execução:
     * 1. Verificar status premium
     * 2. Carregar App Open Ad (apenas se não for premium) - FUTURO
     * 3. Outras inicializações necessárias - FUTURO
     *
     * O splash garante um tempo mínimo de exibição.
     */
    fun initialize() {
        // This runs in viewModelScope, so clearing the ViewModel cancels the run. Each call to
        // initialize() launches another run.
        viewModelScope.launch {
            Log.d(TAG, "=== APP INITIALIZATION STARTED ===")
            val startTime = System.currentTimeMillis()

            try {
                // Step 1: Verificar status premium
                Log.d(TAG, "Step 1: Checking premium status...")
                // The returned flag is only logged and never blocks Ready. isPremium is read after
                // the check so it reflects that check.
                val premiumCheckSuccess = premiumRepository.initializeAndCheckPremiumStatus()
                val isPremium = premiumRepository.isPremiumValue()

                Log.d(TAG, "Step 1 Complete: premiumCheckSuccess=$premiumCheckSuccess, isPremium=$isPremium")

                // Step 2: Carregar App Open Ad (futuro)
                // Apenas usuários não-premium receberão o App Open Ad
                if (!isPremium) {
                    Log.d(TAG, "Step 2: User is NOT premium - App Open Ad would be loaded here (future)")
                } else {
                    Log.d(TAG, "Step 2: User IS premium - Skipping ads")
                }

                // Step 3: Outras inicializações necessárias (futuro)
                Log.d(TAG, "Step 3: Other initializations (future)")

                // Aguarda o tempo mínimo de splash
                val elapsedTime = System.currentTimeMillis() - startTime
                // For example, a 300 ms check waits 700 ms more, while a check over 1000 ms adds
                // no wait.
                if (elapsedTime < MIN_SPLASH_DURATION_MS) {
                    val remainingTime = MIN_SPLASH_DURATION_MS - elapsedTime
                    Log.d(TAG, "Waiting ${remainingTime}ms to complete minimum splash duration")
                    delay(remainingTime)
                }

                // This includes the delay, so it is at least 1000 ms when the run gets here.
                val totalTime = System.currentTimeMillis() - startTime
                Log.d(TAG, "=== APP INITIALIZATION COMPLETE (${totalTime}ms) ===")
                Log.d(TAG, "Final state: isPremium=$isPremium")

                // Ready is set only after the minimum splash time, so observers never see it
                // earlier.
                _splashState.value = SplashState.Ready

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "=== APP INITIALIZATION FAILED ===", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "module" to "splash",
                    "operation" to "initialize"
                ))
                // A null message becomes "Unknown error", so Error always carries text.
                _splashState.value = SplashState.Error(e.message ?: "Unknown error")
            }
        }
    }
}
