package com.belnonia.instrument.core.config

/**
 * Configurações principais da biblioteca.
 * Os mapas de IDs do AdMob e a configuração de assinatura são opcionais;
 * os demais parâmetros são obrigatórios e não podem ser vazios.
 */
data class InstrumentConfig(
    val appType: AppType,
    val appIdentifier: String,
    val adMobBannerIds: Map<String, String> = emptyMap(),
    val adMobInterstitialIds: Map<String, String> = emptyMap(),
    val adMobRewardedIds: Map<String, String> = emptyMap(),
    val supabaseUrl: String,
    val supabaseAnonKey: String,
    val r2WorkerUrl: String,
    val googleServerClientId: String,
    val subscriptionConfig: SubscriptionConfig? = null
) {
    /**
     * Runs on every construction, including copy(), so a blank required value always throws
     * IllegalArgumentException with the message shown.
     */
    init {
        // isNotBlank also rejects whitespace-only values such as "  "; the AdMob maps and
        // subscriptionConfig are never checked.
        require(appIdentifier.isNotBlank()) { "appIdentifier não pode ser vazio" }
        require(supabaseUrl.isNotBlank()) { "supabaseUrl não pode ser vazio" }
        require(supabaseAnonKey.isNotBlank()) { "supabaseAnonKey não pode ser vazio" }
        require(r2WorkerUrl.isNotBlank()) { "r2WorkerUrl não pode ser vazio" }
        require(googleServerClientId.isNotBlank()) { "googleServerClientId não pode ser vazio" }
    }

    /**
     * App Type em minúsculas usado como nome do banco de dados local.
     */
    val appTypeForDatabase: String get() = appType.name.lowercase()
}
