/*
 * Turns local images, sounds, recordings, avatars and kit covers into storage paths and hands each
 * URI, file or byte array to one R2 upload manager, returning the public URL it gives back. Sound
 * uploads first go through AudioProcessor, and a processed copy under the cache directory is
 * deleted afterwards. Apart from uploadSound, each upload logs a failure, records it with
 * CrashlyticsHelper along with context fields, and rethrows it. Extensions for URI uploads come
 * from getFileExtension, which reads the MIME type from the content resolver.
 */
package com.belnonia.instrument.features.create

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.storage.CloudflareR2UploadManager
import com.belnonia.instrument.core.utils.AudioProcessor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Gerenciador central para upload de arquivos no Instrument
 * Lida com conversão, nomeação e armazenamento
 */
class FileUploadManager(
    private val context: Context,
    private val config: InstrumentConfig
) {

    private val TAG = "FileUploadManager"

    companion object {
        private const val SOUNDS_FOLDER = "sounds"
        private const val IMAGES_FOLDER = "images"
    }

    /**
     * Built once from the constructor's context and config; every upload method in this class
     * sends its data through this single instance.
     */
    private val r2Manager = CloudflareR2UploadManager(context, config)

    /**
     * Upload de imagem
     */
    suspend fun uploadImage(uri: Uri): String {
        // The path is "images/<current millis>.<ext>", so an image/png at 1700000000000 ms goes to
        // "images/1700000000000.png".
        return uploadFile(uri, IMAGES_FOLDER)
    }

    /**
     * Upload de som com processamento de áudio
     */
    suspend fun uploadSound(uri: Uri): String {
        // Declared outside the try so the finally block can reach it; it stays null unless the
        // processed URI lies in the cache directory, in which case nothing else is deleted.
        var tempFile: java.io.File? = null

        try {
            Log.d(TAG, "=== UPLOAD SOUND ===")
            Log.d(TAG, "URI original: $uri")

            // 1️⃣ PROCESSA ÁUDIO
            val processedUri = AudioProcessor.processAudioFile(context, uri)

            Log.d(TAG, "Áudio processado: $processedUri")

            // 2️⃣ MARCA PARA DELETAR (se for arquivo temporário)
            if (processedUri.path?.startsWith(context.cacheDir.absolutePath) == true) {
                // Only a processed copy under cacheDir is marked; the caller's original URI is
                // never touched.
                tempFile = java.io.File(processedUri.path ?: "")
            }

            // 3️⃣ GERA CAMINHO ÚNICO
            val filePath = "$SOUNDS_FOLDER/${System.currentTimeMillis()}.wav"

            // The extension is always .wav here, not taken from the MIME type as in uploadFile.
            Log.d(TAG, "File path: $filePath")

            // 4️⃣ FAZ UPLOAD COM URI
            val publicUrl = r2Manager.uploadFile(processedUri, filePath)

            Log.d(TAG, "✅ Upload de som concluído: $publicUrl")

            // The finally block runs before this value is returned, and also when processing or
            // upload throws; those exceptions propagate without a Crashlytics record.
            return publicUrl

        } finally {
            // 5️⃣ DELETA ARQUIVO TEMPORÁRIO (sempre, mesmo em caso de erro)
            try {
                // Deletion errors are caught so they cannot replace the returned URL or the
                // exception already propagating from the try.
                tempFile?.let {
                    if (it.exists()) {
                        it.delete()
                        Log.d(TAG, "Arquivo temporário deletado: ${it.name}")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Erro ao deletar arquivo temporário: ${tempFile?.name}", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "delete_temp_file",
                    "file_name" to tempFile?.name.toString()
                ))
            }
        }
    }

    /**
     * Upload de recording WAV
     */
    suspend fun uploadRecordingWav(
        file: File,
        recordingId: String,
        userId: String
    ): String {
        return try {
            Log.d(TAG, "=== UPLOAD RECORDING WAV ===")
            Log.d(TAG, "File: ${file.absolutePath}")
            Log.d(TAG, "Recording ID: $recordingId")
            Log.d(TAG, "User ID: $userId")

            // For userId "u1" and recordingId "r7" the key is "recordings/u1/r7.wav".
            val path = "recordings/$userId/$recordingId.wav"

            Log.d(TAG, "Storage path: $path")
            val publicUrl = r2Manager.uploadFile(file, path)
            Log.d(TAG, "Upload successful")
            Log.d(TAG, "Public URL: $publicUrl")

            publicUrl

        } catch (e: Exception) {
            Log.e(TAG, "Error uploading recording WAV", e)
            // If the file does not exist, length() reports 0 rather than throwing.
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "upload_recording_wav",
                "recording_id" to recordingId,
                "user_id" to userId,
                "file_size" to file.length().toString()
            ))
            // Rethrown so callers still see the failure after it has been logged and recorded.
            throw e
        }
    }

    /**
     * Método genérico de upload
     */
    private suspend fun uploadFile(uri: Uri, folder: String): String {
        return try {
            Log.d(TAG, "=== UPLOAD FILE ===")
            Log.d(TAG, "URI: $uri")
            Log.d(TAG, "Folder: $folder")

            val fileExtension = getFileExtension(uri)
            Log.d(TAG, "Extension: $fileExtension")

            // With folder "images", extension "jpg" and 1700000000000 ms the path is
            // "images/1700000000000.jpg".
            val filePath = "$folder/${System.currentTimeMillis()}.$fileExtension"
            Log.d(TAG, "File path: $filePath")

            val publicUrl = r2Manager.uploadFile(uri, filePath)

            Log.d(TAG, "Upload successful")
            Log.d(TAG, "Public URL: $publicUrl")

            publicUrl

        } catch (e: Exception) {
            Log.e(TAG, "Error uploading file", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "upload_file",
                "folder" to folder,
                "uri" to uri.toString()
            ))
            throw e
        }
    }

    /**
     * Deletion is not implemented for the R2 Worker; only logs a warning
     */
    suspend fun deleteFile(publicUrl: String) {
        Log.w(TAG, "Delete operation not implemented for R2 Worker: $publicUrl")
    }

    suspend fun uploadAvatar(uri: Uri, userId: String): String {
        return try {
            Log.d(TAG, "=== UPLOAD AVATAR ===")
            Log.d(TAG, "URI: $uri")
            Log.d(TAG, "User ID: $userId")

            val fileExtension = getFileExtension(uri)
            Log.d(TAG, "Extension: $fileExtension")

            // The key depends only on userId and extension, so for user "u1" an image/jpeg goes to
            // "avatars/u1.jpg" and a later image/png to "avatars/u1.png".
            val path = "avatars/$userId.$fileExtension"
            Log.d(TAG, "Storage path: $path")

            val publicUrl = r2Manager.uploadFile(uri, path)
            Log.d(TAG, "Upload successful")
            Log.d(TAG, "Public URL: $publicUrl")

            publicUrl

        } catch (e: Exception) {
            Log.e(TAG, "Error uploading avatar", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "upload_avatar",
                "user_id" to userId,
                "uri" to uri.toString()
            ))
            throw e
        }
    }

    /**
     * Exposes IOException as a checked exception to Java callers; Kotlin callers are not forced to
     * catch it.
     */
    @Throws(IOException::class)
    suspend fun uploadKitCover(bitmap: Bitmap, kitId: String): String {
        return try {
            Log.d(TAG, "=== UPLOAD KIT COVER ===")
            Log.d(TAG, "Kit ID: $kitId")

            val outputStream = ByteArrayOutputStream()
            // The bitmap has no URI, so it is encoded to PNG in memory and sent with uploadBytes;
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            val imageBytes = outputStream.toByteArray()
            outputStream.close()

            Log.d(TAG, "Bitmap size: ${bitmap.width}x${bitmap.height}")
            Log.d(TAG, "File size: ${imageBytes.size} bytes")

            val path = "images/covers/$kitId.png"
            Log.d(TAG, "File path: $path")

            val publicUrl = r2Manager.uploadBytes(imageBytes, path)
            Log.d(TAG, "Upload successful")
            Log.d(TAG, "Public URL: $publicUrl")

            publicUrl

        } catch (e: Exception) {
            Log.e(TAG, "Error uploading kit cover", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "operation" to "upload_kit_cover",
                "kit_id" to kitId,
                "bitmap_size" to "${bitmap.width}x${bitmap.height}"
            ))
            throw e
        }
    }

    /**
     * Determina extensão do arquivo
     * Suporta imagens e áudios
     */
    private fun getFileExtension(uri: Uri): String {
        // Can be null when the resolver cannot type the URI, which sends control to the
        // path-segment fallback.
        val mimeType = context.contentResolver.getType(uri)

        return when {
            // Imagens
            mimeType?.startsWith("image/") == true -> {
                // Subtypes without a mapping use the text after the slash, e.g. "image/bmp" gives
                // "bmp".
                when (mimeType) {
                    "image/jpeg" -> "jpg"
                    "image/png" -> "png"
                    "image/webp" -> "webp"
                    "image/gif" -> "gif"
                    else -> mimeType.substringAfter("/")
                }
            }

            // Áudios
            mimeType?.startsWith("audio/") == true -> {
                // Both "audio/wav" and "audio/x-wav" map to "wav"; an unmapped type such as
                // "audio/flac" gives "flac".
                when (mimeType) {
                    "audio/mpeg" -> "mp3"
                    "audio/mp4" -> "m4a"
                    "audio/wav" -> "wav"
                    "audio/ogg" -> "ogg"
                    "audio/x-wav" -> "wav"
                    else -> mimeType.substringAfter("/")
                }
            }

            // Outros tipos conhecidos
            mimeType != null -> "bin"

            // Fallback: extrai extensão do URI
            else -> {
                // A segment "clip.mp3" gives "mp3"; a segment with no dot, or no segment at all,
                // gives "bin".
                val segment = uri.lastPathSegment ?: ""
                segment.substringAfterLast(".", "bin")
            }
        }
    }
}
