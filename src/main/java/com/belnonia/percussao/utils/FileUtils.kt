/*
 * Provides file helpers: recursive deletion, image checks and PNG re-encoding, extension lookup
 * for URIs and kit archives, URI copying, scaled resource bitmaps and zip extraction. kitExtension
 * and unpackZip join path and names by plain concatenation, so path must end with a separator. The
 * conversions write to the same base name in the original's folder and then delete the original.
 */
package com.belnonia.percussao.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.io.copyTo
import kotlin.io.nameWithoutExtension

object FileUtils {
    /**
     * Children go first because File.delete fails on a non-empty directory; failures are ignored,
     * and a null from listFiles skips the children.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.let {
                for (child in it) deleteRecursive(child)
            }
        }

        fileOrDirectory.delete()
    }

    fun imageIsValid(imageFile: File): Boolean {
        val drawable = Drawable.createFromPath(imageFile.path)
        return drawable != null
    }

    fun extension(context: Context, uri: Uri): String? {
        val extension: String?

        extension = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // If the scheme is 'content' (e.g. Android Content Provider)
            val mime = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            // For other URI schemes like 'file'
            val filePath = uri.path
            MimeTypeMap.getFileExtensionFromUrl(
                Uri.fromFile(File(filePath!!)).toString()
            )
        }

        return extension
    }

    fun kitExtension(path: String, zipName: String): String? {
        var fis: FileInputStream? = null
        var zis: ZipInputStream? = null

        try {
            fis = FileInputStream(path + zipName)
            zis = ZipInputStream(BufferedInputStream(fis))
            var ze = zis.nextEntry

            // Skips directory entries to reach the first file; if the archive has none, nextEntry
            // returns null, and the exception this causes is caught, so null is returned.
            while (ze.isDirectory) {
                ze = zis.nextEntry
            }

            val file = File("$path${ze.name}")

            if(file.parent != null) {
                // Returns the entry's parent folder name without "kit": entry "kitdrums/snare.wav"
                // gives "drums".
                return File(file.parent!!).name.replace("kit", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fis?.close()
            zis?.close()
        }

        return null
    }

    fun imageToPngAndDeleteOriginal(file: File) {
        if (file.exists() && file.isFile) {
            val bitmap: Bitmap = BitmapDrawable(null, file.absolutePath).bitmap
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

            val byteArray = stream.toByteArray()
            // "cover.jpg" is saved as "cover.png" in the same folder before the original is
            // deleted.
            val filePath = "${file.parent}/${file.nameWithoutExtension}.png"
            val saveFile = File(filePath)
            val fos = FileOutputStream(saveFile)
            fos.write(byteArray)
            fos.close()

            file.delete()
        }
    }

    fun soundToWavAndDeleteOriginal(file: File) {
        if (file.exists() && file.isFile) {
            val filePath = "${file.parent}/${file.nameWithoutExtension}.wav"

            // The original is deleted in the callback handed to Ffmpeg.run; "take.mp3" targets
            // "take.wav" beside it, and -ac 1 asks for mono output.
            Ffmpeg.run("-y -i \"$file\" -ac 1 \"$filePath\"") {
                file.delete()
            }
        }
    }

    fun copyFromURI(uri: Uri, destination: File, contentResolver: ContentResolver) {
        val inputStream = contentResolver.openInputStream(uri)

        if (inputStream != null) {
            val outputStream = FileOutputStream(destination)

            inputStream.copyTo(outputStream)

            inputStream.close()
            outputStream.close()
        }
    }

    fun getBitmap(imgRes: Int, context: Context, customSize: Int = 0): Bitmap? {
        AppCompatResources.getDrawable(
            context,
            imgRes
        )?.toBitmap()?.let {
            // customSize is added to both sides, so a 48x48 drawable with customSize 16 becomes
            // 64x64; the default 0 keeps the size.
            return Bitmap.createScaledBitmap(it, it.width + customSize, it.height + customSize, false)
        }

        return null
    }

    fun unpackZip(subfolderName: String, path: String, zipName: String): Boolean {
        // Only this folder is created here; entries are written relative to path itself, so they
        // land in it only when their names start with subfolderName.
        val folder = File(path + subfolderName)
        folder.mkdirs()

        var fis: FileInputStream? = null
        var zis: ZipInputStream? = null

        try {
            fis = FileInputStream(path + zipName)
            zis = ZipInputStream(BufferedInputStream(fis))
            var entry: ZipEntry?
            val basePath = File(path).canonicalPath

            while (zis.nextEntry.also { entry = it } != null) {
                val name = entry!!.name
                val entryDestination = File(path + name)
                // Canonical paths resolve "..": with base "/data/kits", entry "../x" resolves to
                // "/data/x" and is rejected, and the appended separator also rejects a sibling
                // such as "/data/kitsold".
                val destinationPath = entryDestination.canonicalPath

                // Zip Path Traversal vulnerability mitigation
                if (destinationPath != basePath &&
                    !destinationPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
                ) {
                    // SecurityException is not an IOException, so it reaches the caller once
                    // finally has closed the streams.
                    throw SecurityException("Zip entry is attempting to traverse outside the intended directory.")
                }

                if (entry!!.isDirectory) {
                    entryDestination.mkdirs()
                } else {
                    // No parent folders are made for files, so a file whose directory entry did
                    // not come earlier fails with FileNotFoundException, caught below as an
                    // IOException, and false is returned.
                    val fos = FileOutputStream(entryDestination)
                    val buffer = ByteArray(1024)
                    var length: Int

                    while (zis.read(buffer).also { length = it } != -1) {
                        fos.write(buffer, 0, length)
                    }

                    fos.close()
                    zis.closeEntry()
                }
            }

            zis.close()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fis?.close()
            zis?.close()
        }

        return false
    }

}
