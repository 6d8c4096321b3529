package com.belnonia.instrument.core.config

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal para fornecer InstrumentConfig em toda a árvore de Compose.
 * Use LocalInstrumentConfig.current dentro de composables para acessar as configurações.
 * 
 * ATENÇÃO: O consumer app DEVE fornecer configurações válidas.
 * O valor padrão é null quando nenhuma configuração é fornecida.
 */
val LocalInstrumentConfig = staticCompositionLocalOf<InstrumentConfig?> { 
    // Without a provider, current returns null; being static, changing the value recomposes the
    // whole subtree.
    null 
}
