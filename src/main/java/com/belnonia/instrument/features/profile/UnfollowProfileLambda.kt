/*
 * Deletes the follow row linking one follower to one followed profile in the profile_follows
 * table, and reports the outcome as a Boolean instead of throwing.
 */
package com.belnonia.instrument.features.profile

import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from

suspend fun unfollowProfileLambda(
    followerId: String,
    followingId: String,
): Boolean =
    try {
        Log.d("ProfileRepository", "Deixando de seguir perfil: $followingId")
        SupabaseClientProvider.getInstance()
            .from("profile_follows")
            .delete {
                // Both eq conditions must hold together, so only the row for this exact follower
                // and following pair is targeted.
                filter {
                    eq("follower_id", followerId)
                    eq("following_id", followingId)
                }
            }
        Log.d("ProfileRepository", "Deixou de seguir com sucesso")
        true
    } catch (e: Exception) {
        Log.e("ProfileRepository", "Erro ao deixar de seguir perfil", e)
        false
    }
