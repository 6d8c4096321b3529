/*
 * Copies a content uri or an app asset into a file in app storage on background coroutines,
 * optionally notifying the Context on the main thread once done, and also reads XML node
 * attributes and resolves category folders under filesDir. Both copy entry points start their own
 * scope, switch to the IO dispatcher and pass an opened stream to copyFileFromStream, which closes
 * it, writes the file and then returns to Main for the callback. The callback path requires the
 * Context to implement FileProviderListener.
 */
package com.belnonia.percussao.fileprovider

import android.content.Context
import android.content.res.XmlResourceParser
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object FileProviderUtils {

    interface FileProviderListener {
        fun onCoroutineEnd(type: TypeForCallback)
    }

    enum class TypeForCallback {
        IMAGE, SOUND, KIT_INTENT_STRANGER, KIT_INTENT_NORMAL
    }

    enum class XMLPaths {
        KITS_PRESET, KITS_USER, KITS_ONLINE, RECORDINGS, SHARED_KITS;

        /**
         * getFolder puts this into the folder path, so KITS_USER becomes the directory
         * "kits_user".
         */
        override fun toString(): String {
            return this.name.lowercase()
        }
    }

    // A uri or asset that can't be opened is logged instead of crashing the app.
    private val logCopyError = CoroutineExceptionHandler { _, e -> e.printStackTrace() }

    /**
     * The callback is always requested here, so type must be non-null and context must implement
     * FileProviderListener; if the resolver returns a null stream, neither the copy nor the
     * callback runs.
     */
    fun copyFileFromUri(uri: Uri,destination: File, fileName: String, context: Context, type: TypeForCallback?){
        val coroutineJob = Job()
        CoroutineScope(coroutineJob + Dispatchers.Main + logCopyError).launch{
            withContext(Dispatchers.IO){
                val inputStream = context.contentResolver.openInputStream(uri)
                inputStream?.let{ copyFileFromStream(it, destination, fileName, context , true, type) }
            }
        }
    }

    /**
     * Passes no callback, so the Context need not implement FileProviderListener.
     */
    fun copyFileFromAsset(assetPath: String, destination: File, fileName: String, context: Context){
        val coroutineJob = Job()
        CoroutineScope(coroutineJob+ Dispatchers.Main + logCopyError).launch{
            withContext(Dispatchers.IO){
                val inputStream = context.assets.open(assetPath)
                copyFileFromStream(inputStream, destination, fileName, context, false, null)
            }
        }
    }

    // Copies on the IO dispatcher, then notifies the listener (the context) on the main thread if asked to.
    private suspend fun copyFileFromStream(input: InputStream, directory: File, fileName: String, context: Context, runCallback: Boolean, type: TypeForCallback?){
        // A failed copy is only printed, and the callback still runs afterwards, so the listener
        // is notified even when no file was written.
        withContext(Dispatchers.IO){
            try {
                val dstFile = File(directory, fileName)
                input.use { src -> dstFile.outputStream().use { src.copyTo(it) } }
            }catch(e: Exception){
                e.printStackTrace()
            }
            withContext(Dispatchers.Main){
                if (runCallback) (context as FileProviderListener).onCoroutineEnd(type!!)
            }
        }
    }

    /**
     * Advances the parser to the first start tag named nodeName and returns its attributes in
     * document order, leaving the parser on that tag; an empty map means either no attributes or
     * no such tag.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun getAttributesFromXmlNode(xml: XmlResourceParser, nodeName: String): Map<String,String>{
        while(xml.eventType != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType == XmlPullParser.START_TAG && xml.name == nodeName) {
                if (xml.attributeCount == 0) {
                    return mapOf()
                }
                val attributes = LinkedHashMap<String, String>()
                for (x in 0 until xml.attributeCount) {
                    attributes[xml.getAttributeName(x)] = xml.getAttributeValue(x)
                }
                return attributes
            } else xml.next()
        }
        return mapOf()
    }

    fun getFolder(context: Context, path: XMLPaths, subfolder: String?): File {
        // A null subfolder yields filesDir/recordings/ for RECORDINGS, while "a" yields
        // filesDir/recordings/a; mkdirs also creates missing parents.
        val parent = subfolder ?: ""
        return File(context.filesDir, "$path/$parent").also{
            if (!it.exists()) it.mkdirs()
        }
    }
    
}
