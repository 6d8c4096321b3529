/*
 * Imports a drum kit from a file the user picks or from a URI given in the launching intent. The
 * content is first copied into a new folder under kits_user, and FileProviderUtils calls
 * onCoroutineEnd when the copy is done. That callback checks the extension, unpacks the archive
 * and deletes it. A "realdrum" kit is then converted in place: files are renamed or replaced by
 * asset defaults, and mp3 sounds become wav in the background before the activity finishes.
 * kitFolderName is set by importKitFromIntent and read by the callback, so the copy must start
 * before the callback can run.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.belnonia.percussao.R
import com.belnonia.percussao.fileprovider.FileProviderUtils
import com.belnonia.percussao.fileprovider.FileProviderUtils.TypeForCallback
import com.belnonia.percussao.fileprovider.GetContentWithMimeTypes
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.KitUtils
import com.belnonia.percussao.utils.Utils
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ImportKitActivity : ComponentActivity(), FileProviderUtils.FileProviderListener {
    lateinit var ctx: Context
    private var kitExtension: String? = null
    private val zipName = "tmpZip"
    /**
     * Read by onCoroutineEnd and copyDefault through the folder path; if read before
     * importKitFromIntent has assigned it, Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var kitFolderName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_kit)
        val mainScreen = window
        Utils.setFullScreen(mainScreen)
        ctx = this

        // The launcher is registered inside onCreate because activity-result launchers must be
        // registered before the activity is started. A null uri means the picker was cancelled,
        // and nothing happens.
        val startForResultSelectKitFile =
            registerForActivityResult(GetContentWithMimeTypes()) { uri ->
                if (uri != null) {
                    importKitFromIntent(uri, TypeForCallback.KIT_INTENT_NORMAL)
                }
            }

        val btnSelectKitFile = findViewById<Button>(R.id.btnSelectKitFile)
        btnSelectKitFile.setOnClickListener {
            startForResultSelectKitFile.launch(arrayOf("*/*"))
        }

        // When another app opens this activity with a data URI, the picker button is hidden and
        // the import starts at once as KIT_INTENT_STRANGER; that type later decides whether
        // InstrumentActivity is opened.
        val i = intent
        if (i.data != null) {
            btnSelectKitFile.visibility = View.GONE
            importKitFromIntent(i.data!!, TypeForCallback.KIT_INTENT_STRANGER)
        }
    }

    private fun importKitFromIntent(uri: Uri, typeForCallback: TypeForCallback) {
        try {
            // Each call gets a new folder name and overwrites kitFolderName, so the next callback
            // only sees the latest import.
            kitFolderName = KitUtils.generateNewUserKitFolderName()
            val destinationFilePath = File(filesDir, "kits_user/$kitFolderName").apply {
                mkdirs()
            }
            // The copy is stored as zipName inside the new folder. The result arrives later
            // through onCoroutineEnd with the same typeForCallback. Exceptions are only printed,
            // and the activity stays open with no message.
            FileProviderUtils.copyFileFromUri(
                uri, destinationFilePath, zipName, this,
                typeForCallback
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCoroutineEnd(type: TypeForCallback) {
        // Ends with a slash because later paths are built by plain concatenation, e.g. newFolder +
        // "realdrumkit".
        val newFolder = "${File(filesDir, "kits_user/$kitFolderName").path}/"

        kitExtension = FileUtils.kitExtension(newFolder, zipName)
        // A null extension stops here. The dialog's OK button finishes the activity.
        if (alertWrongExtension(kitExtension)) {
            return
        }

        // A realdrum archive is unpacked into a temporary "realdrumkit" folder, which
        // realdrumToMyAppKit renames; other kits go straight into the kit subfolder.
        val kitSubFolderName = if (kitExtension == "realdrum") "realdrumkit"
        else getString(R.string.kit_subfolder)
        FileUtils.unpackZip(kitSubFolderName, newFolder, zipName)

        File(newFolder, zipName).apply {
            delete()
            deleteOnExit()
        }

        if (kitExtension == "realdrum") {
            realdrumToMyAppKit(newFolder, type)
        } else {
            finish()
        }
    }

    /**
     * Returns true only when the dialog was shown. Because the dialog can't be cancelled, the user
     * must press OK, which finishes the activity.
     */
    private fun alertWrongExtension(kitExtension: String?): Boolean {
        if (kitExtension == null) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.select_a_file_with_extension_megadrum_or_realdrum))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
            val alert = builder.create()
            alert.setTitle(getString(R.string.invalid_kit))
            alert.show()
            return true
        }
        return false
    }

    // metodo para converter um kit do Realdrum para um kit do Megadrum
    private fun realdrumToMyAppKit(newFolder: String, type: TypeForCallback) {
        val newFolderDef =
            File("${newFolder}realdrumkit")
        // Moves the unpacked realdrum folder to the app's kit subfolder name; all later steps work
        // on kitFolder at that new path.
        newFolderDef.renameTo(File("$newFolder${getString(R.string.kit_subfolder)}/"))
        val kitFolder = File("$newFolder${getString(R.string.kit_subfolder)}/")

        // Each pair maps a realdrum sound name to the app's name. A missing sound is replaced by
        // the default wav, e.g. no "crashm.mp3" copies kits/0/splash.wav.
        listOf(
            Pair("closehh.mp3", "close_hh.mp3"),
            Pair("crashl.mp3", "crash_l.mp3"),
            Pair("crashr.mp3", "crash_r.mp3"),
            Pair("crashm.mp3", "splash.mp3"),
            Pair("floor.mp3", "floor.mp3"),
            Pair("openhh.mp3", "open_hh.mp3"),
            Pair("ride.mp3", "ride.mp3"),
            Pair("snare.mp3", "snare.mp3"),
            Pair("tom1.mp3", "tom_1.mp3"),
            Pair("tom2.mp3", "tom_2.mp3"),
            Pair("tom3.mp3", "tom_3.mp3"),
            Pair("kick.mp3", "kick_l.mp3")
        ).forEach {
            renameSoundOrCopyDefault(kitFolder, it.first, it.second)
        }

        // copia o kick esquerdo como kick direito
        File("${kitFolder.path}/kick_l.mp3").apply {
            if (exists()) {
                copyTo(File("${kitFolder.path}/kick_r.mp3"), true)
            }
        }

        File("${kitFolder.path}/kick_l.wav").apply {
            if (exists()) {
                copyTo(File("${kitFolder.path}/kick_r.wav"), true)
            }
        }

        // Uses org.json getString, which throws JSONException when the XML gave no "name" field.
        val kitName =
            kitXmlToKitJsonObj("${kitFolder.path}/kit.xml").getString("name")

        File("${kitFolder.path}/kit.json").apply {
            writeText(JSONObject().put("name", kitName).toString())
            createNewFile()
        }

        // kit.xml is no longer needed once its name is stored in kit.json.
        delete("${kitFolder.path}/kit.xml")

        // Image pairs have no extension; renameImgOrCopyDefault finds one or falls back to a
        // default png.
        listOf(
            Pair("fundo", "background"),

            Pair("closehhl", "close_hh_left_handed"),
            Pair("closehhr", "close_hh"),

            Pair("openhhl", "open_hh_left_handed"),
            Pair("openhhr", "open_hh"),

            Pair("crashl", "crash_l"),
            Pair("crashm", "splash"),
            Pair("crashr", "crash_r"),

            Pair("ride", "ride"),

            Pair("floorl", "floor"),
            Pair("floorr", "floor_left_handed"),

            Pair("kickl", "kick_l"),
            Pair("kickr", "kick_r"),

            Pair("thumbnail", "cover"),

            Pair("tom1", "tom_1"),
            Pair("tom2", "tom_2"),
            Pair("tom3", "tom_3")
        ).forEach {
            renameImgOrCopyDefault(kitFolder, it.first, it.second)
        }

        // The reflector images have no mapping above and are removed.
        listOf(
            "closehhl_reflector.png",
            "closehhl_reflector.png",
            "closehhr_reflector.png",
            "crashl_reflector.png",
            "crashm_reflector.png",
            "crashr_reflector.png",
            "openhhl_reflector.png",
            "openhhr_reflector.png",
            "ride_reflector.png"
        ).forEach {
            delete("${kitFolder.path}/$it")
        }

        // Lists only the remaining mp3 files, which are the renamed kit sounds, since defaults are
        // copied as wav. If listFiles returns null, the method returns here.
        val folder = kitFolder.listFiles { file -> file.extension == "mp3" } ?: return

        // The conversion runs on the IO dispatcher. It then switches back to Main, so the activity
        // start and finish happen on the UI thread after every file is converted.
        val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                folder.forEach { FileUtils.soundToWavAndDeleteOriginal(it) }
                withContext(Dispatchers.Main) {
                    // colocar aqui o que rodará em foreground
                    if (TypeForCallback.KIT_INTENT_STRANGER == type) {
                        ActUtils.start(
                            ctx as Activity,
                            "activities.InstrumentActivity",
                            mapOf("autoOpenKitCenter" to "true")
                        )
                    }
                    finish()
                }
            }
        }
    }

    /** 'realdrum' usa um arquivo chamado kit.xml para indicar o nome do kit
     * esse metodo o converte para um objeto json
     * @param dir o caminho para o arquivo kit.xml
     */
    private fun kitXmlToKitJsonObj(dir: String): JSONObject {
        // Returns an empty object if reading or parsing fails, the "kit" child if present, else
        // the whole converted object. For example, <kit><name>Rock</name></kit> gives
        // {"name":"Rock"}.
        var jsonResp = JSONObject()
        try {
            val xmlString = File(dir).readText()

            jsonResp = XmlToJson.Builder(xmlString).build().toJson()
        } catch (e: Exception) {
            System.out.print(e)
            return jsonResp
        }

        try {
            return jsonResp.getJSONObject("kit")
        } catch (e: Exception) {
            System.out.print(e)
        }

        return jsonResp
    }

    private fun delete(filePath: String) {
        File(filePath).apply {
            if (exists()) {
                delete()
                deleteOnExit()
            }
        }
    }

    private fun copyDefault(newFolder: File, newFileName: String, ext: String) {
        // The kit folder name is the second-to-last path segment. For example,
        // ".../kits_user/abc/kit" splits so that size-2 points at "abc".
        val kitName = newFolder.path.split("/")[newFolder.path.split("/").size - 2]

        // Keeps the text before the first dot and adds ext: "kick_l.mp3" with "wav" becomes
        // "kick_l.wav", and "cover" with "png" becomes "cover.png".
        val fileToCopy = "${newFileName.split(".")[0]}.$ext"
        FileProviderUtils.copyFileFromAsset(
            "kits/0/$fileToCopy",
            File(
                filesDir.toString() + "/kits_user",
                "$kitName/" + getString(R.string.kit_subfolder) + "/"
            ),
            fileToCopy,
            this
        )
    }

    private fun renameImgOrCopyDefault(newFolder: File, currFileName: String, newFileName: String) {
        // Extensions are checked in this order and the first match wins, so a png is used before a
        // jpg of the same name. The rename keeps the extension that was found.
        val extList = arrayOf("png", "jpg", "jpeg", "gif")
        val currExts: MutableList<String> = mutableListOf()
        for (ext in extList) {
            if (File("${newFolder.path}/$currFileName.$ext").exists()) {
                currExts.add(ext)
            }
        }
        if (currExts.isNotEmpty()) {
            val currExt = currExts.first()
            File("${newFolder.path}/$currFileName.$currExt").renameTo(File("${newFolder.path}/$newFileName.$currExt"))
        } else {
            copyDefault(newFolder, newFileName, "png")
        }
    }

    private fun renameSoundOrCopyDefault(newFolder: File, currFileName: String, newFileName: String) {
        // currFileName already includes ".mp3". Only a missing file falls back to the default wav.
        val tmp = File("${newFolder.path}/$currFileName")
        if (tmp.exists()) {
            tmp.renameTo(File("${newFolder.path}/$newFileName"))
        } else {
            copyDefault(newFolder, newFileName, "wav")
        }
    }
}
