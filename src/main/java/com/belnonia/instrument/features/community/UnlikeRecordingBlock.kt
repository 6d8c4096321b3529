package com.belnonia.instrument.features.community

import android.util.Log

import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.supabase.SupabaseClientProvider

import io.github.jan.supabase.postgrest.from

internal suspend fun CommunityRepository.unlikeRecordingBlock(
    recordingId: String,
    profileId: String,
): Boolean {
    // Failures never propagate: any exception is logged, reported with its ids, and turned into
    // false.
    return try {
        Log.d("CommunityRepository", "Removendo curtida da gravação $recordingId...")
        SupabaseClientProvider.getInstance().from("recording_likes").delete {
            // Both filters are needed so only this profile's like on this recording is deleted;
            // dropping profile_id would remove every user's like on the recording.
            filter {
                eq("recording_id", recordingId)
                eq("profile_id", profileId)
            }
        }
        Log.d("CommunityRepository", "Curtida removida com sucesso")
        true
    } catch (e: Exception) {
        Log.e("CommunityRepository", "Erro ao remover curtida", e)
        CrashlyticsHelper.recordException(
            e,
            mapOf(
                "operation" to "unlike_recording",
                "recording_id" to recordingId,
                "profile_id" to profileId,
            ),
        )
        false
    }
}
