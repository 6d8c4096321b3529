/*
 * Keeps background music copies in the app's private recordings folder: saveFile copies the
 * content behind a URI into a file named bg-music-recording-<millis>.<extension>, and
 * deletePreviousBg removes every file whose name contains that prefix. saveFile never removes
 * earlier copies, so keeping a single track means calling deletePreviousBg before it.
 */
package com.belnonia.percussao.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import kotlin.io.copyTo

class BgRecordingUtils(val context: Context) {
    fun deletePreviousBg() {
        // listFiles returns null when the folder does not exist yet, and then nothing happens.
        File("${context.filesDir}/recordings").listFiles()
            ?.filter { it.isFile && it.name.contains("bg-music-recording-") }
            ?.map { it.delete(); it.deleteOnExit() }
    }

    fun saveFile(fileUri: Uri) {
        // Verifica a extensão do arquivo a partir do URI
        val extension = getFileExtensionFromUri(fileUri)

        // An empty extension, as from a name like "song.", skips saving; an exception from
        // getFileExtensionFromUri is thrown before the try and reaches the caller.
        if (extension.isNotEmpty()) {
            try {
                // Define o diretório de destino
                val storageDir = File("${context.filesDir}/recordings")
                val outputFile = File(storageDir, "bg-music-recording-${System.currentTimeMillis()}.$extension")

                // Cria o diretório se ele não existir
                if (!storageDir.exists()) {
                    storageDir.mkdirs()
                }

                // Copia o arquivo do URI para o armazenamento interno
                copyFileToInternalStorage(fileUri, outputFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getFileExtensionFromUri(uri: Uri): String {
        val displayName = if (uri.scheme == "content") {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val columnIndex = if (cursor.moveToFirst()) {
                    cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                } else {
                    -1
                }

                if (columnIndex != -1) cursor.getString(columnIndex) else null
            }
        } else {
            null
        }

        val fileName = displayName.takeIf { !it.isNullOrEmpty() }
            ?: uri.lastPathSegment
            ?: throw Exception("Erro ao recuperar extensão de arquivo")

        // Takes the text after the last dot: "mix.final.mp3" gives "mp3", while a name without a
        // dot such as "track" is returned whole.
        return fileName.split(".").last()
    }

    @Throws(Exception::class)
    private fun copyFileToInternalStorage(sourceUri: Uri?, destinationFile: File) {

        sourceUri?.let { uri ->
            context.contentResolver.openInputStream(uri)?.use { input ->
                destinationFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }
}
