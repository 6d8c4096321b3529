package com.belnonia.instrument.features.create

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gerenciador de cache de imagens (cover e background) de kits
 *
 * Estrutura de armazenamento:
 * filesDirectory/
 *   {user_kits|default_kits|community_kits}/images/{kitId}/cover.{ext}
 *   {user_kits|default_kits|community_kits}/images/{kitId}/background.{ext}
 */
class KitImageCacheManager(private val context: Context, private val kitType: KitType = KitType.DEFAULT) {


    //region authorized
    /**
     * Baixa imagem de background
     *
     * @param kitId ID do kit
     * @param backgroundUrl URL da imagem de background
     * @return Caminho local da imagem ou null se erro
     */
    suspend fun downloadBackground(
        kitId: String,
        backgroundUrl: String
    ): String? {
        return withContext(Dispatchers.IO) {
            try {
                // Verificar se já existe
                val existingBg = getBackgroundFile(kitId)
                // The URL is not compared. Any file named background.* counts as cached, so a
                // changed backgroundUrl still returns the earlier file.
                if (existingBg?.exists() == true) {
                    Log.d(TAG, "📦 Background do kit $kitId já existe localmente")
                    return@withContext existingBg.absolutePath
                }

                Log.d(TAG, "⬇️ Baixando background do kit $kitId de $backgroundUrl")

                // Criar diretório do kit
                val kitImagesDir = getKitImagesDirectory(kitId)
                // Example: ".../bg.webp?v=3" gives "webp". ".../bg" takes the text after the
                // host's last dot, which holds a slash, so it falls back to "jpg"; so does an
                // extension longer than 5 characters.
                val extension = backgroundUrl.getFileExtension() ?: "jpg"
                val coverFile = File(kitImagesDir, "${BACKGROUND_FILENAME}.$extension")

                // Download usando HttpURLConnection
                downloadFile(backgroundUrl, coverFile)

                Log.d(TAG, "✅ Background do kit $kitId baixado: ${coverFile.absolutePath}")
                coverFile.absolutePath
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao baixar background do kit $kitId: ${e.message}", e)
                null
            }
        }
    }


    /**
     * Baixa imagem de capa
     */
    suspend fun downloadCover(kitId: String, coverUrl: String): String? {
        return withContext(Dispatchers.IO) {
            try {
                // Verificar se já existe
                val existingCover = getCoverFile(kitId)
                // This matches any extension, so a cover saved from an earlier URL is returned
                // unchanged.
                if (existingCover?.exists() == true) {
                    Log.d(TAG, "📦 Capa do kit $kitId já existe localmente")
                    return@withContext existingCover.absolutePath
                }

                Log.d(TAG, "⬇️ Baixando capa do kit $kitId de $coverUrl")

                // Criar diretório do kit
                val kitImagesDir = getKitImagesDirectory(kitId)
                val extension = coverUrl.getFileExtension() ?: "jpg"
                val coverFile = File(kitImagesDir, "${COVER_FILENAME}.$extension")

                // Download usando HttpURLConnection
                downloadFile(coverUrl, coverFile)

                Log.d(TAG, "✅ Capa do kit $kitId baixada: ${coverFile.absolutePath}")
                coverFile.absolutePath
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erro ao baixar capa do kit $kitId: ${e.message}", e)
                null
            }
        }
    }


    /**
     * Baixa cover e background de um kit
     */
    suspend fun downloadKitImages(
        kitId: String,
        coverUrl: String?,
        backgroundUrl: String?
    ): KitImagesResult {
        return withContext(Dispatchers.IO) {
            // Downloads run one after the other. Each failure only nulls its own path, so one
            // image can succeed while the other fails.
            val localCoverPath = coverUrl?.let { downloadCover(kitId, it) }
            val localBackgroundPath = backgroundUrl?.let { downloadBackground(kitId, it) }

            KitImagesResult(
                localCoverPath = localCoverPath,
                localBackgroundPath = localBackgroundPath
            )
        }
    }


    /**
     * Retorna arquivo de capa se existir
     */
    fun getCoverFile(kitId: String): File? {
        // Matching drops only the last extension: "cover.png" matches, "cover.tar.gz" does not. A
        // missing directory makes listFiles null, which gives null here.
        return findFileWithBaseName(File( imagesDirectory, kitId), COVER_FILENAME)
    }


    /**
     * Retorna arquivo de background se existir
     */
    fun getBackgroundFile(kitId: String): File? {
        return findFileWithBaseName(File( imagesDirectory, kitId), BACKGROUND_FILENAME)
    }


    /**
     * Deleta todas as imagens de um kit
     */
    suspend fun deleteKitImages(kitId: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val kitImagesDir = File(imagesDirectory, kitId)
                // Returns false if any entry could not be removed.
                kitImagesDir.deleteRecursively()
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao deletar imagens do kit $kitId", e)
                false
            }
        }
    }

    /**
     * Retorna tamanho total do cache de imagens
     */
    fun getTotalImagesSize(): Long {
        // Counts only this kitType's images tree. Reading imagesDirectory creates it if absent.
        return imagesDirectory.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }
    //endregion authorized


    //region helpers
    private val kitsDirectory: File by lazy {
        // This is built on first use, and the folder is created then. The mkdirs result is not
        // checked.
        val dirName = when (kitType) {
            KitType.USER -> USER_KITS_DIR_NAME
            KitType.DEFAULT -> DEFAULT_KITS_DIR_NAME
            KitType.COMMUNITY -> COMMUNITY_KITS_DIR_NAME
        }
        File(context.filesDir, dirName).apply {
            if (!exists()) mkdirs()
        }
    }

    private val imagesDirectory: File by lazy {
        File(kitsDirectory, IMAGES_DIR_NAME).apply {
            if (!exists()) mkdirs()
        }
    }


    /**
     * Extrai extensão do arquivo da URL
     */
    private fun String.getFileExtension(): String? {
        // The query is dropped first so a dot inside it is ignored. Anything longer than 5
        // characters, empty or containing a slash yields null.
        return substringBefore("?")
            .substringAfterLast(".", "")
            .takeIf { it.isNotEmpty() && it.length <= 5 && '/' !in it }
    }



    /**
     * Verifica se cover foi baixado
     */
    fun isCoverDownloaded(kitId: String): Boolean {
        val dir = File(imagesDirectory, kitId)
        // listFiles on a missing directory gives null, which findFileWithBaseName already maps to
        // null.
        return dir.exists() && findFileWithBaseName(dir, COVER_FILENAME) != null
    }



    /**
     * Verifica se background foi baixado
     */
    fun isBackgroundDownloaded(kitId: String): Boolean {
        val dir = File(imagesDirectory, kitId)
        return dir.exists() && findFileWithBaseName(dir, BACKGROUND_FILENAME) != null
    }


    /**
     * Baixa um arquivo da URL para o caminho local
     */
    private fun downloadFile(url: String, destination: File) {
        // A URL whose scheme is not http or https fails this cast. The callers' catch turns that
        // into a null path.
        val connection = URL(url).openConnection() as HttpURLConnection
        // Each limit applies to the connect and to each blocking read, not to the whole download.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000

        try {
            connection.connect()

            // Redirects or other non-200 codes end here. The callers catch the exception and return
            // null.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw Exception("HTTP error: ${connection.responseCode}")
            }

            connection.inputStream.use { input ->
                try {
                    FileOutputStream(destination).use { output ->
                        input.copyTo(output)
                    }
                } catch (e: Exception) {
                    destination.delete()
                    throw e
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Retorna diretório de imagens do kit
     */
    private fun getKitImagesDirectory(kitId: String): File {
        return File(imagesDirectory, kitId).apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * Procura arquivo por nome base (somente o nome, sem last extension)
     */
    private fun findFileWithBaseName(directory: File, baseName: String): File? {
        // Verifica primeiro se existe algum arquivo com esse nome base
        return directory.listFiles()?.find { file ->
            file.isFile && file.name.substringBeforeLast(".") == baseName
        }
    }
    //endregion helpers

    companion object {
        private const val TAG = "KitImageCacheManager"
        private const val IMAGES_DIR_NAME = "images"
        private const val COVER_FILENAME = "cover"
        private const val BACKGROUND_FILENAME = "background"
        // Nomes dos diretórios específicos para cada tipo
        private const val DEFAULT_KITS_DIR_NAME = "default_kits"

        private const val COMMUNITY_KITS_DIR_NAME = "community_kits"
        private const val USER_KITS_DIR_NAME = "user_kits"

    }
}
