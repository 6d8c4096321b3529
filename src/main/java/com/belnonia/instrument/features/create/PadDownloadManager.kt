/*
 * Downloads a pad's sound and image over HTTP into app-private storage and answers questions about
 * what is already stored. Files go to filesDir/<kit folder>/pads/<padId>/, where kitType picks the
 * kit folder. They are named sound.<ext> or image.<ext>, with the extension taken from the URL.
 * The download and delete calls switch to Dispatchers.IO themselves, while the lookup and size
 * methods touch the disk on the caller's thread. Lookups match files by base name alone, so they
 * find a file whatever extension it was saved with.
 */
package com.belnonia.instrument.features.create

import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PadDownloadManager(
    private val context: Context,
    private val kitType: KitType = KitType.USER
) {
    /**
     * Created on first access rather than in the constructor, so building a manager touches no
     * disk; with KitType.USER this is filesDir/user_kits.
     */
    private val kitsDirectory: File by lazy {
        val kitsDirectoryName = when (kitType) {
            KitType.USER -> USER_KITS_DIR_NAME
            KitType.DEFAULT -> DEFAULT_KITS_DIR_NAME
            KitType.COMMUNITY -> COMMUNITY_KITS_DIR_NAME
        }
        File(context.filesDir, kitsDirectoryName).apply { if (!exists()) mkdirs() }
    }

    /**
     * Reading this first forces kitsDirectory, so both folder levels exist before any pad folder
     * is made under them.
     */
    private val padsDirectory: File by lazy {
        File(kitsDirectory, PADS_DIR_NAME).apply { if (!exists()) mkdirs() }
    }

    /**
     * A part counts as done when its URL is null or a file with its base name already exists, so a
     * stored file is never fetched again even if the URL has changed. Both parts are tried before
     * the results are combined. With a failed sound and a good image, the image is still saved and
     * the call returns false.
     */
    suspend fun downloadPad(padId: String, soundUrl: String?, imageUrl: String?): Boolean =
        withContext(Dispatchers.IO) {
            val soundResult = when {
                soundUrl == null -> true
                isPadDownloaded(padId) -> true
                else -> downloadPadSound(padId, soundUrl)
            }

            val imageResult = when {
                imageUrl == null -> true
                isPadImageDownloaded(padId) -> true
                else -> downloadPadImage(padId, imageUrl)
            }

            soundResult && imageResult
        }

    suspend fun downloadPadImage(padId: String, imageUrl: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Baixando imagem do pad $padId de $imageUrl")

                val padDirectory = File(padsDirectory, padId)
                if (!padDirectory.exists()) {
                    padDirectory.mkdirs()
                }

                val fileExtension = getFileExtension(imageUrl) ?: "png"
                val imageFile = File(padDirectory, "$IMAGE_FILENAME.$fileExtension")

                downloadFile(imageUrl, imageFile)

                Log.d(TAG, "Imagem do pad $padId baixada com sucesso")
                true
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao baixar imagem do pad $padId: ${e.message}", e)
                CrashlyticsHelper.recordException(
                    e,
                    mapOf(
                        "operation" to "download_pad_image",
                        "pad_id" to padId,
                        "image_url" to imageUrl
                    )
                )
                false
            }
        }

    suspend fun downloadPadSound(padId: String, soundUrl: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Baixando som do pad $padId de $soundUrl")

                val padDirectory = File(padsDirectory, padId)
                if (!padDirectory.exists()) {
                    padDirectory.mkdirs()
                }

                val fileExtension = getFileExtension(soundUrl) ?: "wav"
                val soundFile = File(padDirectory, "$SOUND_FILENAME.$fileExtension")

                downloadFile(soundUrl, soundFile)

                Log.d(TAG, "Som do pad $padId baixado com sucesso")
                true
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao baixar som do pad $padId: ${e.message}", e)
                CrashlyticsHelper.recordException(
                    e,
                    mapOf(
                        "operation" to "download_pad_sound",
                        "pad_id" to padId,
                        "sound_url" to soundUrl
                    )
                )
                false
            }
        }

    /**
     * This throws on failure instead of returning a result; both callers catch the exception, log
     * it, report it to CrashlyticsHelper and return false.
     */
    private fun downloadFile(urlString: String, outputFile: File) {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection

        connection.connect()

        // If reading or writing fails, the partial file is deleted before rethrowing, so the
        // downloaded checks never treat a cut-off file as complete.
        try {
            connection.inputStream.use { input ->
                FileOutputStream(outputFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            outputFile.delete()
            throw e
        }
    }

    /**
     * The query string is dropped first, so ".../kick.mp3?token=1" gives "mp3". No dot in the last
     * path segment gives null, and callers then use their default extension.
     */
    private fun getFileExtension(url: String): String? {
        val urlWithoutQuery = url.substringBefore('?').substringAfterLast('/')
        val extension = urlWithoutQuery.substringAfterLast('.', "")
        return extension.ifEmpty { null }
    }

    fun getPadDirectory(padId: String): File {
        return File(padsDirectory, padId)
    }

    fun isPadDownloaded(padId: String): Boolean {
        val padDirectory = File(padsDirectory, padId)
        // Only the sound file counts here, so a pad folder that holds just an image gives false.
        return padDirectory.exists() && findFileWithBaseName(padDirectory, SOUND_FILENAME)?.exists() == true
    }

    fun getPadSoundFile(padId: String): File? {
        val padDirectory = File(padsDirectory, padId)
        return findFileWithBaseName(padDirectory, SOUND_FILENAME)
    }

    fun getPadImageFile(padId: String): File? {
        val padDirectory = File(padsDirectory, padId)
        return findFileWithBaseName(padDirectory, IMAGE_FILENAME)
    }

    fun isPadImageDownloaded(padId: String): Boolean {
        val padDirectory = File(padsDirectory, padId)
        return padDirectory.exists() && findFileWithBaseName(padDirectory, IMAGE_FILENAME)?.exists() == true
    }

    /**
     * Matches the text before the first dot, so "sound.mp3", a bare "sound" and "sound.old.wav"
     * all match "sound". When several match, the one returned depends on listFiles order. A
     * missing directory gives null.
     */
    private fun findFileWithBaseName(directory: File, baseName: String): File? {
        return directory.listFiles()?.firstOrNull { file ->
            file.isFile && file.name.substringBefore('.') == baseName
        }
    }

    /**
     * The result is deleteRecursively's, which is false when some file could not be removed.
     */
    suspend fun deletePad(padId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            File(padsDirectory, padId).deleteRecursively()
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao deletar pad $padId", e)
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "delete_pad",
                    "pad_id" to padId
                )
            )
            false
        }
    }

    /**
     * Every subfolder of pads is listed, whether or not it holds a sound or image; a null
     * listFiles gives an empty list.
     */
    fun getDownloadedPadIds(): List<String> {
        return padsDirectory.listFiles()
            ?.filter { it.isDirectory }
            ?.map { it.name }
            ?: emptyList()
    }

    /**
     * Walks the whole pads tree, so the sound and image files of all pads are added together, in
     * bytes.
     */
    fun getTotalPadsSize(): Long {
        return padsDirectory.walk()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }

    companion object {
        private const val TAG = "PadDownloadManager"
        private const val DEFAULT_KITS_DIR_NAME = "default_kits"
        private const val USER_KITS_DIR_NAME = "user_kits"
        private const val COMMUNITY_KITS_DIR_NAME = "community_kits"
        private const val PADS_DIR_NAME = "pads"
        private const val SOUND_FILENAME = "sound"
        private const val IMAGE_FILENAME = "image"
    }
}
