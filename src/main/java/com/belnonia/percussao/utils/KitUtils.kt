package com.belnonia.percussao.utils

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.belnonia.percussao.R
import com.belnonia.percussao.fileprovider.FileProviderUtils
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.KitType
import java.io.File
import java.io.IOException
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object KitUtils {
    /**
     * Order matters: getPathWithExt returns the first extension found, so png wins over jpg, jpeg
     * and gif.
     */
    private val imgFormats = arrayOf("png", "jpg", "jpeg", "gif")

    fun generateNewUserKitFolderName(): String {
        // Suffix is epoch milliseconds, so two calls within the same millisecond give the same
        // name.
        return "user_kit_" + Date().time
    }

    /**
     * Searches for a file in the internal directory with different extensions and returns the path
     * with the found extension.
     *
     * @param pathWithoutExt The path without the extension
     */
    fun getPathWithExt(internalDirectory: File, pathWithoutExt: String): String? {
        // Returns null when no listed extension exists; the returned path is still relative to
        // internalDirectory.
        val foundExtension = imgFormats.firstOrNull { extension ->
            File(internalDirectory, "$pathWithoutExt.$extension").exists()
        }
        return foundExtension?.let { "$pathWithoutExt.$it" }
    }

    /**
     * Sets the pad image to the broken image and changes the scale type to [ImageView.ScaleType.FIT_CENTER].
     */
    fun setBrokenImage(pad: ImageButton) {
        pad.setImageResource(R.drawable.broken)
        pad.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Gets the user kit folder.
     */
    fun getKitUserFolder(kitFolderName: String, ctx: Context): File {
        // The lazy is read at once, so the folder is resolved on every call, not cached.
        return lazy {
            FileProviderUtils.getFolder(
                ctx,
                FileProviderUtils.XMLPaths.KITS_USER,
                "$kitFolderName/${ctx.getString(R.string.kit_subfolder)}/"
            )
        }.value
    }

    /**
     * Indicates whether the [View] is a [Pad] or not.
     */
    fun isPad(pad: View): Boolean {
        // Matches by class-name substring, so any class whose name contains ".views.Pad" passes,
        // not just one type.
        return pad.javaClass.name.contains(".views.Pad")
    }

    /**
     * Retrieves a list of kits from a specific directory based on the provided context and type of kit.
     *
     * @param ctx The context used to access the file system.
     * @param type The type of kit (e.g., online, user) to filter by.
     * @return An array list of kit objects.
     */
    fun getKitsList(ctx: Context, type: KitType): ArrayList<Kit> {
        val list = arrayListOf<Kit>()
        val kitsFolderSubDir = getSubdirByType(type)
        val rootFolder = File(ctx.filesDir.path + "/" + kitsFolderSubDir)

        // listFiles returns null when the folder is missing or not a directory, giving an empty
        // list.
        rootFolder.listFiles()?.let { files ->
            if (files.isEmpty()) return list

            var kitFolders = files.filter {
                // Only directories, excluding "preset_kit_0"
                it.isDirectory && !it.endsWith("preset_kit_0")
            }

            val listOfKits = kitFolders.map {
                // A kit whose kit.json is unreadable or malformed is dropped; other exceptions
                // still propagate.
                try {
                    val kit = getKitObj(it, ctx, type)
                    val kitVerification = isValidKit(it, ctx)
                    kit.isValid = kitVerification.first
                    kit.missingItems = kitVerification.second

                    kit
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }

            listOfKits.forEach { k ->
                if (k != null) {
                    list.add(k)
                }
            }
        }
        return list
    }

    /**
     * Returns (false, null) for an empty or unlistable folder, otherwise the missing names (empty
     * when valid).
     */
    private fun isValidKit(folder: File, ctx: Context): Pair<Boolean, List<String>?> {
        val kitFiles = folder.listFiles()

        if (kitFiles == null || kitFiles.isEmpty()) {
            return Pair(false, null)
        }

        val missingFiles = arrayListOf<String>()
        val kitFilesFolder =
            kitFiles.firstOrNull { it.name == ctx.getString(R.string.kit_subfolder) }
        var isValid = true

        val kitImages = ctx.resources.getStringArray(R.array.kit_required_images)
        kitImages.forEach { img ->
            val imgPath = kitFilesFolder?.path + "/" + img
            // Required image names carry no extension; any of png, jpg, jpeg or gif satisfies
            // them.
            if (!imageExist(imgPath)) {
                missingFiles.add(img)
                isValid = false
            }
        }

        val kitSounds = ctx.resources.getStringArray(R.array.kit_required_sounds)
        kitSounds.forEach { sound ->
            val soundPath = kitFilesFolder?.path + "/" + sound
            // Sounds, unlike images, must match the required name exactly.
            if (!soundExist(soundPath)) {
                missingFiles.add(sound)
                isValid = false
            }
        }

        return Pair(isValid, missingFiles)
    }

    private fun getKitObj(folder: File, ctx: Context, type: KitType): Kit {
        val kitJsonFile = File(folder.path + "/" + ctx.getString(R.string.kit_subfolder) + "/kit.json")
        val kitsFolderSubDir = getSubdirByType(type)
        // E.g. ".../files/kits_user/user_kit_17" splits on "kits_user" to "/user_kit_17", giving
        // "user_kit_17".
        val pathSegments = folder.path.split(kitsFolderSubDir).last().removePrefix("/")

        return if (kitJsonFile.exists()) {
            val jsonObject = JSONObject(kitJsonFile.readText())
            Kit(jsonObject.getString("name"), pathSegments, type)
        } else {
            // A folder without kit.json is still listed, named "--".
            Kit("--", pathSegments, type)
        }
    }

    private fun soundExist(path: String): Boolean {
        return File(path).exists()
    }

    private fun imageExist(path: String): Boolean {
        val imgFormats = arrayOf("png", "jpg", "jpeg", "gif")

        imgFormats.forEach {
            val isExist = File("$path.$it").exists()
            if (isExist) return true
        }

        return false
    }

    /**
     * Checks if the kit is downloaded and if it is the latest version.
     *
     * @param kit The [Kit] object representing the kit to check.
     * @param ctx The context used to access the file system.
     * @return True if the kit is downloaded and is the latest version, false otherwise.
     */
    fun isDownloaded(kit: Kit, ctx: Context): Boolean {
        val kitFolderSubDir = getSubdirByType(kit.type)
        val kitFolder = File("${ctx.filesDir}/$kitFolderSubDir/${kit.path}")

        if (kitFolder.exists()) {
            val kitJsonFile = File(kitFolder, "${ctx.getString(R.string.kit_subfolder)}/kit.json")

            if (kitJsonFile.exists()) {
                val kitJsonFileContent = kitJsonFile.readText()
                val jsonObj = JSONObject(kitJsonFileContent)

                // Missing version becomes "", which matches a kit whose versionIndexJson is null.
                val localKitVersion = if (jsonObj.has("version")) jsonObj.getString("version") else ""
                val onlineKitVersion = kit.versionIndexJson ?: ""

                // Plain string equality: any difference, older or newer, counts as not latest.
                if (localKitVersion == onlineKitVersion) {
                    return true // Kit downloaded and is the latest version
                }
                return false
            }
        }

        return false // Kit not downloaded
    }

    fun getSubdirByType(type: KitType): String {
        return when(type) {
            KitType.USER -> "kits_user"
            KitType.ONLINE -> "kits_online"
            else -> "kits_preset"
        }
    }
}
