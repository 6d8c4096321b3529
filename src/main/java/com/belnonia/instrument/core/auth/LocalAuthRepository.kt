package com.belnonia.instrument.core.auth

import androidx.compose.runtime.compositionLocalOf
import com.belnonia.instrument.features.auth.AuthRepository

/**
 * Fornecedor global do [AuthRepository] para toda a árvore Compose. Evita passar o repositório
 * pelas rotas. Por padrão é nulo e pode ser sobrescrito em @Previews ou módulo específico.
 */
val LocalAuthRepository = compositionLocalOf<AuthRepository?> {
    // Null default sends any tree without a provider to RequireAuth's error screen instead of
    // crashing.
    null
}
