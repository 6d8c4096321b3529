package com.belnonia.instrument.features.profile

/**
 * There are only two modes, so a when over this enum must handle both.
 */
enum class ProfileDiscoveryMode {
    SEARCH,      // Barra de busca aberta
    SUGGESTIONS  // Mostrando sugestões
}
