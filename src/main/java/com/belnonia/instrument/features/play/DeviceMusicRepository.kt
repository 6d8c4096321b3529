/*
 * Keeps track of music chosen from the device: one current track and a short list of recent
 * tracks, both stored in private SharedPreferences as pipe-delimited text. The recent list is also
 * held in a StateFlow so observers see each change, and every change updates the flow first and
 * then rewrites the stored string. Reads of stored tracks go through isUriAccessible, which drops
 * entries whose persisted read permission or content is gone. When there is no usable current
 * track, a bundled asset is copied into internal storage and returned instead.
 */
package com.belnonia.instrument.features.play

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Both stores write these five fields in this order. A null size or duration is written as an
 * empty field and parses back to null.
 */
data class Music(
    val uri: Uri,
    val name: String,
    val size: Long? = null,
    val duration: Long? = null,
    val addedAt: Long = System.currentTimeMillis()
)

class DeviceMusicRepository(private val context: Context) {
    /**
     * Must be declared before _recentMusic, because property initializers run in order and
     * loadRecentMusic reads prefs.
     */
    private val prefs = context.getSharedPreferences("device_music_prefs", Context.MODE_PRIVATE)

    /**
     * Loaded during construction, so creating the repository reads preferences and probes every
     * saved URI through the content resolver.
     */
    private val _recentMusic = MutableStateFlow<List<Music>>(loadRecentMusic())
    val recentMusic: StateFlow<List<Music>> = _recentMusic.asStateFlow()

    fun setCurrentMusic(music: Music) {
        Log.d("DeviceMusicRepository", "Salvando música atual: ${music.name}")
        val value = listOf(
            music.uri.toString(),
            music.name,
            music.size?.toString() ?: "",
            music.duration?.toString() ?: "",
            music.addedAt.toString()
        ).joinToString(DELIMITER)
        // apply writes asynchronously, so getCurrentMusic in this process sees the value at once,
        // but it may reach disk later.
        prefs.edit().putString("current_music", value).apply()
    }

    fun getCurrentMusic(): Music? {
        val musicString = prefs.getString("current_music", null)
        if (musicString != null) {
            try {
                // With the example above, the empty size field goes through toLongOrNull and
                // becomes null rather than throwing. Only the URI and the name are required.
                val parts = musicString.split("|")
                if (parts.size >= 2) {
                    val uri = parts[0].toUri()
                    val name = parts[1]
                    val size = parts.getOrNull(2)?.toLongOrNull()
                    val duration = parts.getOrNull(3)?.toLongOrNull()
                    // If the timestamp is missing or cannot be parsed, the time of this read is
                    // used.
                    val addedAt = parts.getOrNull(4)?.toLongOrNull() ?: System.currentTimeMillis()

                    val music = Music(uri, name, size, duration, addedAt)

                    // Verificar se a URI ainda é acessível
                    if (isUriAccessible(music.uri)) {
                        Log.d("DeviceMusicRepository", "Música salva ainda acessível: ${music.name}")
                        return music
                    } else {
                        Log.i("DeviceMusicRepository", "Música salva não está mais acessível: ${music.name}, limpando e usando padrão")
                        // Clearing the stale entry sends later calls straight to the default
                        // instead of probing the same URI again.
                        clearCurrentMusic()
                    }
                }
            } catch (e: Exception) {
                Log.e("DeviceMusicRepository", "Erro ao carregar música atual", e)
                clearCurrentMusic()
            }
        }
        // Retorna a música padrão se não houver música salva ou se a salva não estiver acessível
        return getDefaultMusic()
    }

    /**
     * Returns null when the asset cannot be copied, so getCurrentMusic can also return null.
     */
    private fun getDefaultMusic(): Music? {
        val defaultMusicFilename = "piseiro2.ogg"
        return try {
            val defaultMusicFile = File(context.filesDir, defaultMusicFilename)
            // The copy happens only once. Later calls reuse the file and only rebuild the Music
            // value, with a new addedAt each time.
            if (!defaultMusicFile.exists()) {
                Log.d("DeviceMusicRepository", "Copiando música padrão dos assets: $defaultMusicFilename")
                // Copying to a temporary name and renaming afterwards means an interrupted copy
                // never leaves a partial file under the final name, which the exists check would
                // otherwise accept.
                val tempMusicFile = File(context.filesDir, "$defaultMusicFilename.tmp")
                context.assets.open(defaultMusicFilename).use { inputStream ->
                    FileOutputStream(tempMusicFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                if (!tempMusicFile.renameTo(defaultMusicFile)) {
                    tempMusicFile.delete()
                    // error throws IllegalStateException, which the catch below turns into a null
                    // result.
                    error("Falha ao mover música padrão para $defaultMusicFilename")
                }
                Log.d("DeviceMusicRepository", "✅ Música padrão copiada com sucesso")
            }

            // This is a file URI pointing into internal storage, not a content URI.
            val defaultMusicUri = defaultMusicFile.toUri()
            Music(
                uri = defaultMusicUri,
                name = "Piseiro (Padrão)",
                size = defaultMusicFile.length(),
                duration = null,
                addedAt = System.currentTimeMillis()
            )
        } catch (e: Exception) {
            Log.e("DeviceMusicRepository", "Erro ao copiar música padrão dos assets", e)
            null
        }
    }

    fun clearCurrentMusic() {
        prefs.edit().remove("current_music").apply()
    }

    /**
     * Duplicates are judged by URI alone. Starting from [A,B,C,D,E], adding C gives [C,A,B,D,E].
     * Adding F then gives [F,C,A,B,D,E], which is trimmed to [F,C,A,B,D].
     */
    fun addRecentMusic(music: Music) {
        val currentList = _recentMusic.value.toMutableList()

        // Remove if already exists (to avoid duplicates)
        currentList.removeAll { it.uri == music.uri }

        // Add to the beginning
        currentList.add(0, music)

        // Keep only the MAX_RECENT_MUSIC most recent items
        val newList = currentList.take(MAX_RECENT_MUSIC)

        _recentMusic.value = newList
        saveRecentMusic(newList)
    }

    /**
     * With the key removed, a later loadRecentMusic returns an empty list at its first check.
     */
    fun clearRecentMusic() {
        _recentMusic.value = emptyList()
        prefs.edit().remove(KEY_RECENT_MUSIC).apply()
    }

    /**
     * Both conditions must hold: a persisted read grant for exactly this URI, and a stream that
     * actually opens. A null stream from the resolver counts as inaccessible. An opened stream is
     * closed by use before true is returned.
     */
    fun isUriAccessible(uri: Uri): Boolean {
        return try {
            // Verificar se temos permissões persistentes para esta URI
            val persistedUris = context.contentResolver.persistedUriPermissions
            val hasPermission = persistedUris.any {
                it.uri == uri && it.isReadPermission
            }

            // Skips the open attempt entirely when the grant is missing.
            if (!hasPermission) {
                Log.d("DeviceMusicRepository", "URI sem permissão persistente: $uri")
                return false
            }

            // Tentar abrir o arquivo para verificar se ainda existe
            context.contentResolver.openInputStream(uri)?.use {
                // Se conseguimos abrir o stream, a URI é acessível
                true
            } ?: false
        } catch (e: SecurityException) {
            Log.w("DeviceMusicRepository", "SecurityException ao acessar URI: $uri", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "check_uri_accessibility", "uri" to uri.toString(), "error_type" to e.javaClass.simpleName))
            false
        } catch (e: Exception) {
            Log.w("DeviceMusicRepository", "Erro ao acessar URI: $uri", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "check_uri_accessibility", "uri" to uri.toString(), "error_type" to e.javaClass.simpleName))
            false
        }
    }

    /**
     * When the URI is not in the list, the list is unchanged and the StateFlow emits nothing new,
     * but the stored string is still rewritten.
     */
    fun removeRecentMusic(uri: Uri) {
        val newList = _recentMusic.value.filterNot { it.uri == uri }
        _recentMusic.value = newList
        saveRecentMusic(newList)
    }

    /**
     * Entries are separated by newlines and fields by the delimiter, matching the parser in
     * loadRecentMusic.
     */
    private fun saveRecentMusic(musicList: List<Music>) {
        val serialized = musicList.joinToString("\n") { music ->
            listOf(
                music.uri.toString(),
                music.name,
                music.size?.toString() ?: "",
                music.duration?.toString() ?: "",
                music.addedAt.toString()
            ).joinToString(DELIMITER)
        }
        prefs.edit().putString(KEY_RECENT_MUSIC, serialized).apply()
    }

    private fun loadRecentMusic(): List<Music> {
        // When no key is stored, an empty list is returned without touching the resolver.
        val serialized = prefs.getString(KEY_RECENT_MUSIC, null) ?: return emptyList()
        return try {
            val loadedMusic = serialized.split("\n")
                .filter { it.isNotBlank() }
                .mapNotNull { line ->
                    val parts = line.split(DELIMITER)
                    // Lines with fewer than two fields are dropped quietly instead of failing the
                    // whole load.
                    if (parts.size >= 2) {
                        Music(
                            uri = parts[0].toUri(),
                            name = parts[1],
                            size = parts.getOrNull(2)?.toLongOrNull(),
                            duration = parts.getOrNull(3)?.toLongOrNull(),
                            addedAt = parts.getOrNull(4)?.toLongOrNull() ?: System.currentTimeMillis()
                        )
                    } else null
                }
            
            // Filtrar URIs inacessíveis
            val accessibleMusic = loadedMusic.filter { music ->
                val accessible = isUriAccessible(music.uri)
                if (!accessible) {
                    Log.i("DeviceMusicRepository", "Removendo música inacessível: ${music.name} (${music.uri})")
                }
                accessible
            }
            
            // Se houver diferença, salvar a lista limpa
            if (accessibleMusic.size < loadedMusic.size) {
                // Saving the pruned list stops dead entries from being probed again the next time
                // the repository is created.
                Log.i("DeviceMusicRepository", "⚠️ Removidas ${loadedMusic.size - accessibleMusic.size} música(s) inacessível(is) da lista de recentes")
                saveRecentMusic(accessibleMusic)
            }
            
            accessibleMusic
        } catch (e: Exception) {
            Log.e("DeviceMusicRepository", "Erro ao carregar músicas recentes", e)
            CrashlyticsHelper.recordException(e, mapOf("operation" to "load_recent_music", "error_type" to e.javaClass.simpleName))
            // Any parse or resolver failure gives an empty list here, but the stored string is
            // left unchanged.
            emptyList()
        }
    }

    companion object {
        private const val PREFS_NAME = "device_music_prefs"
        private const val KEY_RECENT_MUSIC = "recent_music"
        private const val KEY_CURRENT_MUSIC = "current_music"
        private const val MAX_RECENT_MUSIC = 5
        private const val DELIMITER = "|"
        private const val DEFAULT_MUSIC_FILENAME = "piseiro2.ogg"
        private const val TAG = "DeviceMusicRepository"
    }
}
