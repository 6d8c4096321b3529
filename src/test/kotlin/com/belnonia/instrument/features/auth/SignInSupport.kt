package com.belnonia.instrument.features.auth

import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken
import kotlinx.coroutines.runBlocking

/** Seeded accounts of the backend stand-in (stubs/backend/seed/seed.json), by profile id. */
const val ANA = "5b1f2c3a-0a11-4e5f-9a01-000000000001"
const val BRUNO = "5b1f2c3a-0a11-4e5f-9a01-000000000002"

/** Signs a seeded account in through the app's client (the sign-in stand-in's id_token is the e-mail); its id. */
fun signInAs(email: String): String = runBlocking {
    val auth = SupabaseClientProvider.instance.auth
    auth.signInWith(IDToken) { idToken = email; provider = Google }
    auth.currentUserOrNull()!!.id
}
