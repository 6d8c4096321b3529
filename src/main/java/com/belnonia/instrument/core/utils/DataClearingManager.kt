package com.belnonia.instrument.core.utils

import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.auth.AuthRepository
import com.belnonia.instrument.features.settings.SettingsRepository
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears what the app keeps on the device, and deletes the user's account.
 */
class DataClearingManager(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository,
) {

    /**
     * Signs out, resets the settings and deletes the downloaded and cached files (kits, loops,
     * covers, recordings, exports). The DataStore files stay, as their stores are open; of those,
     * the settings are reset here. Returns false if any step failed; the others still run.
     */
    suspend fun clearAllData(): Boolean = withContext(Dispatchers.IO) {
        var success = authRepository.signOut().isSuccess
        success = runCatching { settingsRepository.clearAllSettings() }.isSuccess && success
        listOf(context.cacheDir, context.filesDir).forEach { dir ->
            dir.listFiles()?.filter { it.name != DATASTORE_DIR }?.forEach { file ->
                success = file.deleteRecursively() && success
            }
        }
        if (!success) Log.w(TAG, "Clearing data left something behind")
        success
    }

    /**
     * Deletes the signed-in user's profile row, then clears all local data, which signs out.
     * False when nobody is signed in or the deletion failed.
     */
    suspend fun deleteAccount(): Boolean {
        val user = authRepository.getCurrentUser() ?: return false
        val deleted = try {
            SupabaseClientProvider.getInstance().from("profiles").delete {
                filter { eq("id", user.id) }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Account deletion failed", e)
            false
        }
        return deleted && clearAllData()
    }

    private companion object {
        const val TAG = "DataClearingManager"
        const val DATASTORE_DIR = "datastore"
    }
}
