package com.belnonia.instrument.features.auth

/**
 * Dados do usuário autenticado
 */
data class User(
    val id: String,
    val email: String,
    val name: String?,
    val avatarUrl: String?,
    val provider: String? = null,
    val bio: String? = null
) {
    /**
     * Nome de exibição - usa o nome se disponível, senão usa parte do email
     */
    val displayName: String
        get() = name ?: email.substringBefore("@")

    /**
     * Verifica se há uma URL de avatar preenchida
     */
    fun hasAvatar(): Boolean = !avatarUrl.isNullOrBlank()
}
