/*
 * Lets the user edit a drum kit: it changes pad images and sounds, the background, the kit name
 * and left-handed pad visibility, then saves a cover image. onResume builds the kit from intent
 * extras. If the kit is a preset or a downloaded online kit, it is copied into kits_user as a user
 * kit, so every later read and write resolves against internalDirectory. Pad taps open
 * PadPreviewDialog, and picks from other activities return through onActivityResult. Downloads and
 * Uri copies run off the main thread and end by calling loadKitLayout again, which rebuilds the
 * pad views that leftHandedMode toggles.
 */
package com.belnonia.percussao.activities

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.belnonia.percussao.R
import com.belnonia.percussao.ads.AdmobBanner
import com.belnonia.percussao.dialogs.PadPreviewDialog
import com.belnonia.percussao.fileprovider.FileProviderUtils
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.other.LeftHandedEnum
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.KitUtils
import com.belnonia.percussao.utils.Utils
import com.belnonia.percussao.views.Pad
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EditKitActivity : AppCompatActivity(), FileProviderUtils.FileProviderListener {
    
    /**
     * Root for every kit path this editor writes, set in onCreate to filesDir/kits_user;
     * currentKit.path is resolved relative to it.
     */
    private lateinit var internalDirectory: File
    private lateinit var currentKit: Kit
    /**
     * Mirrors the stored left_handed_mode preference; it decides which pads loadKitLayout hides
     * and which image suffix downloads get.
     */
    private var leftHandMode: Boolean = false
    private lateinit var dialog: PadPreviewDialog
    /**
     * Inner container of the inflated instrument layout. It is assigned only at the end of
     * loadKitLayout, so leftHandedMode must not run before the first layout load.
     */
    private lateinit var currentKitViewGroup: ViewGroup
    private var progress: LinearLayout? = null

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the shared companion width and height before the layout is inflated.
        setDisplaySize(windowManager)
        setContentView(R.layout.activity_edit_kit)
        progress = findViewById(R.id.progressEditKit) as LinearLayout?
        dialog = PadPreviewDialog(this)
        // The same preferences file and key that leftHandedMode toggles, so the mode persists
        // across launches.
        leftHandMode = getSharedPreferences("global_preferences_key", MODE_PRIVATE)
                .getBoolean("left_handed_mode", false)
        internalDirectory = File(this.filesDir.toString() + "/kits_user")

        loadBannerAd()
    }

    private fun loadBannerAd() {
        val headerAd = rStringHeaderAdId()
        AdmobBanner.verifyAndShow(headerAd, this, R.id.adViewContainerCreateEdit)
    }

    /**
     *
     * Prompt user to set Kit's name
     *
     */
    private fun requestRenameKit() {
        val input = EditText(this)
        // Offers a freshly generated folder name as the default when the kit has no name yet.
        input.setText(if (currentKit.name != null) currentKit.name else KitUtils.generateNewUserKitFolderName())
        AlertDialog.Builder(this)
                .setTitle(R.string.kit_name)
                .setView(input)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    this.currentKit.name = input.text.toString()
                    // The dialog is asynchronous and onResume calls createNewKitCopy right after
                    // show, so by the time OK is pressed currentKit.path already points at the
                    // copied user folder.
                    updateKitJson(currentKit.name)
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    if (currentKit.name == null) {
                        // A kit that still has no name is not kept open: cancelling closes the
                        // editor, while a named kit just closes the dialog.
                        finish()
                    } else dialog.dismiss()
                }
                .show()
    }

    /**
     *
     * Update Kit's name
     *
     * @param kitName new Kit's name
     */
    private fun updateKitJson(kitName: String?) {
        // A null name yields an empty JSON object, which still replaces any previous kit.json.
        val kitJSON = JSONObject()
        if (kitName != null) { kitJSON.put("name", kitName) }
        // Writes into kits_user/<path>/<subfolder>/kit.json and creates the folders if the copy
        // has not produced them.
        val kitDirectory = File(internalDirectory, "${currentKit.path}/${getString(R.string.kit_subfolder)}/")
        if (!kitDirectory.exists()) { kitDirectory.mkdirs() }
        val file = File(kitDirectory, "kit.json")
        try {
            FileOutputStream(file).use {
                it.write(kitJSON.toString().toByteArray())
            }
        } catch (e: IOException) {
            // A write failure is only logged, so the name stays changed in memory but not on disk.
            e.printStackTrace()
        }
    }

    /**
     *
     * Copy all Kit sounds and image to a new folder
     */
    private fun createNewKitCopy() {
        // The source is read from the folder matching the kit's type (preset, online and so on),
        // while the destination is always under kits_user.
        val subdir = KitUtils.getSubdirByType(currentKit.type)
        val nestedFolder = getString(R.string.kit_subfolder)
        val sourceDir = File(filesDir, "${subdir}/${currentKit.path}/${nestedFolder}")
        // Generate a name for the new kit folder
        val newFolder = KitUtils.generateNewUserKitFolderName()
        // Create the new folder
        val destinationDir = File(filesDir, "kits_user/${newFolder}/${nestedFolder}")
        destinationDir.mkdirs()
        // Copy all images and sounds
        var copied = true
        // Only the files directly in the source folder are copied. If the source folder is
        // missing, listFiles gives null, nothing is copied, copied stays true and the kit is still
        // switched to the new folder.
        sourceDir.listFiles()?.forEach {
            val filename = it.name
            val dest = File(destinationDir, filename)
            try {
                FileOutputStream(dest).use { output ->
                    output.write(it.readBytes())
                }
            } catch (e: IOException) {
                e.printStackTrace()
                copied = false
            }
        }
        // An incomplete copy is removed and the editor is left: every path it edits lies in kits_user.
        if (!copied) {
            File(filesDir, "kits_user/${newFolder}").deleteRecursively()
            finish()
            return
        }
        // From here on the kit is a USER kit, so the next onResume takes the USER branch and does
        // not copy it again.
        currentKit.path = newFolder
        currentKit.type = KitType.USER
    }

    /**
     * Initialize values and loads current Kit into View
     */
    override fun onResume() {
        super.onResume()
        Utils.setFullScreen(window)
        // currentKit survives later resumes, such as returning from a picker, so the intent extras
        // are read only once.
        if (!this::currentKit.isInitialized) {
            val path = intent.getStringExtra("editingKitPath")
            val type = intent.getStringExtra("editingKitType")
            val name = intent.getStringExtra("editingKitName")
            val versionIndexJson = intent.getStringExtra("editingKitVersionIndexJson")
            currentKit = Kit(
                    name = name,
                    path = path,
                    type = KitType.valueOf(type.toString())
            )
            currentKit.versionIndexJson = versionIndexJson
        }
        // With neither path nor name, a new kit is started from preset_kit_0. Because its type
        // becomes PRESET, the next branch handles it.
        val firstUse = currentKit.path == null && currentKit.name == null
        if (firstUse) {
            currentKit.path = "preset_kit_0"
            currentKit.type = KitType.PRESET
        }
        // Read-only kits (presets and downloaded online kits) are named and copied before display,
        // so the layout loads from the user copy.
        if (currentKit.type == KitType.PRESET) {
            requestRenameKit()
            createNewKitCopy()
            loadKitLayout()
        } else if (currentKit.type == KitType.ONLINE && KitUtils.isDownloaded(currentKit, this)) {
            requestRenameKit()
            createNewKitCopy()
            loadKitLayout()
        } else if (!firstUse) {
            // A non-new kit that is neither a preset nor a downloaded online kit is shown only if
            // it is a USER kit; otherwise nothing is loaded.
            if (currentKit.type == KitType.USER) loadKitLayout()
        } else {
            requestRenameKit()
            createNewKitCopy()
            loadKitLayout()
        }
        // The master container is revealed only after the kit has been prepared.
        findViewById<FrameLayout>(R.id.flCreateEditKitMasterContainer)?.visibility = View.VISIBLE
    }

    /**
     * Listener implementation of FileProviderUtils which indicates that the suspendable
     * function that load a Uri containing a possible Kit folder has finished
     *
     * @param type accepts a TypeForCallback that indicates which function has finished
     */
    override fun onCoroutineEnd(type: FileProviderUtils.TypeForCallback) {
        // Reloads the pads so a background or image just copied from a Uri shows up.
        loadKitLayout()
        // The pad preview's uploads are copied with this activity as their context; the dialog finishes them.
        if (dialog.isAdded) dialog.onCoroutineEnd(type)
    }

    /**
     *
     * Save current loaded Kit as .png and overwrites the one which may exist
     *
     */
    private fun updateCover() {
        try {
            val view = findViewById<RelativeLayout>(R.id.containerCreateEdit)
            // Snapshots the kit container at its current on-screen size; a container not yet laid
            // out has zero size and createBitmap throws, which the catch below only logs.
            val bm = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bm))
            // Overwrites cover.png in the kit's user folder each time the editor is closed through
            // finish(view).
            val path = "${currentKit.path}/${getString(R.string.kit_subfolder)}/cover.png"
            val file = File(internalDirectory, path)
            val fos = FileOutputStream(file)
            resizeBitmap(bm).compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resizeBitmap(bm: Bitmap): Bitmap {
        // Shrinks to a fifth by integer division; for example 1080x1920 gives 216x384 and a scale
        // of 0.2 on both axes, while 1082 wide gives 216 and a scale of about 0.1996.
        val newWidth = bm.width / 5
        val newHeight = bm.height / 5
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
    }

    /**
     * Rebuilds the kit view from files on disk. It is called on resume, after Uri copies and after
     * downloads, so it always starts from a fresh inflate.
     */
    fun loadKitLayout() {
        val view = findViewById<RelativeLayout>(R.id.containerCreateEdit)
        view.removeAllViews()
        // inflate with a non-null root attaches the layout and returns the root, so parentView is
        // the containerCreateEdit itself and child 0 is the inflated instrument.
        val parentView = layoutInflater.inflate(rLayoutInstrument(), view)
            .let { it as ViewGroup }
        var background =
            KitUtils.getPathWithExt(
                internalDirectory,
                "${currentKit.path}/${getString(R.string.kit_subfolder)}/"
                        + "background"
            )
        // The background is found by base name with any extension; none found leaves the layout's
        // own background.
        if (background != null) {
            parentView.background = Drawable.createFromPath(File(internalDirectory, background).path)
        }
        // Every direct child of the instrument container is cast to Pad, so any other view type
        // there would throw a ClassCastException.
        parentView.getChildAt(0)
            .let { it as ViewGroup }
            .children
            .map { it as Pad }
            .forEach { pad ->
            if (KitUtils.isPad(pad)) {
                // Hide pads not matching the left-handed mode
                if ((!leftHandMode && pad.leftHanded == LeftHandedEnum.YES.value)
                || (leftHandMode && pad.leftHanded == LeftHandedEnum.NO.value))
                    // Pads are freshly inflated and visible, so only the mismatching ones need
                    // hiding. For example, in right-handed mode every YES pad is gone.
                    pad.visibility = View.GONE
                // Left-handed pads look for files named <padName>_left_handed, which is the same
                // name downloadPadAndReplace writes for left-handed images.
                val name = if (pad.leftHanded == LeftHandedEnum.YES.value)
                    "${pad.padName}_left_handed" else pad.padName
                try {
                    val path = KitUtils.getPathWithExt(
                        internalDirectory,
                        "${currentKit.path}/${getString(R.string.kit_subfolder)}/$name"
                    )
                    if (path == null) {
                        // No file for this pad shows the broken-image placeholder; an existing but
                        // invalid file leaves the pad's default image.
                        KitUtils.setBrokenImage(pad as ImageButton)
                    } else {
                        val file = File(internalDirectory, path)
                        if (FileUtils.imageIsValid(file)) {
                            // Memory caching is turned off because replaced images keep the same
                            // path, and a cached bitmap would hide the new file.
                            Picasso.get()
                                .load(file)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .fit()
                                .centerInside()
                                .into(pad as ImageView, object : com.squareup.picasso.Callback {
                                    override fun onSuccess() {
                                        Log.d("sampleco-logs", "Success")
                                    }

                                    override fun onError(e: Exception?) {
                                        e?.printStackTrace()
                                    }
                                })
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    KitUtils.setBrokenImage(pad as ImageButton)
                }
            }
        }
        view.refreshDrawableState()
        // Stored for leftHandedMode, which toggles visibility without reloading the layout.
        currentKitViewGroup = parentView.getChildAt(0).let { it as ViewGroup }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Utils.setFullScreen(window)
        }
    }

    /**
     *
     * Replace all left-handed elements by right-handed ones and vice-versa according
     * to current status of left-handed mode
     *
     * @param view view used on button
     */
    fun leftHandedMode (view: View) {
        // The stored preference, not the leftHandMode field, decides the current mode here.
        val prefs: SharedPreferences? = getSharedPreferences("global_preferences_key", MODE_PRIVATE) ?: return
        val actualLeftHandedMode = prefs?.getBoolean("left_handed_mode", false)!!
        // Switching from left-handed (true) hides YES pads and shows NO pads, and the reverse;
        // pads with any other leftHanded value are untouched.
        currentKitViewGroup.children.forEach {
            if (KitUtils.isPad(it)) {
                val pad = (it as Pad)
                if (pad.leftHanded == LeftHandedEnum.YES.value) {
                    pad.visibility = if (actualLeftHandedMode) View.GONE else View.VISIBLE
                } else if (pad.leftHanded == LeftHandedEnum.NO.value) {
                    pad.visibility = if (actualLeftHandedMode) View.VISIBLE else View.GONE
                }
            }
        }
        prefs.edit().let {
            it.putBoolean("left_handed_mode", !actualLeftHandedMode)
            it.apply()
        }
        // The field and the preference now both hold the new mode, so later loads and downloads
        // agree with what is shown.
        leftHandMode = !actualLeftHandedMode
    }

    /**
     * Finish activity
     *
     * @param view view used on button
     */
    fun finish(view: View) {
        // The cover is captured before finishing, while the kit view is still on screen.
        updateCover()
        finish()
    }

    /**
     * Ask for new Kit's name
     *
     * @param view view used on button
     */
    fun renameKit(view: View) = requestRenameKit()

    /**
     *
     * Send an intent to pick an image on the user's device as background and continue
     * on {@link onActivityResult}
     *
     * @param view view used on button
     */
    fun changeBackground(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        // Request code 22 is routed to updateBackground in onActivityResult.
        startActivityForResult(intent, 22)
    }

    /**
     *
     * Handle the results of pad sound, pad image and background picks
     *
     * @param requestCode used to define which command was used to init the action
     * @param resultCode expect to identify the Activity result status
     * @param data associated intent
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult (requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or picks without data are ignored.
        if (data != null && resultCode == RESULT_OK) {
            when (requestCode) {
                13 -> {
                    val padSoundURL = data.getStringExtra("padSoundURL")
                    val padName = data.getStringExtra("padName")
                    // skipDownload defaults to true, so a download happens only when the caller
                    // explicitly sent false.
                    val downloadRequired = !data.getBooleanExtra("skipDownload", true)
                    if (downloadRequired)
                        // Sounds are always saved under the plain pad name, since leftHanded keeps
                        // its default of false.
                        downloadPadAndReplace(padSoundURL!!, padName!!, false)
                }
                11 -> {
                    val padImageURL = data.getStringExtra("padImageURL")
                    val padName = data.getStringExtra("padName")
                    val downloadRequired = !data.getBooleanExtra("skipDownload", true)
                    if (downloadRequired)
                        // Images take the current mode, so a left-handed download is written as
                        // <padName>_left_handed.<ext>.
                        downloadPadAndReplace(padImageURL!!, padName!!, true, leftHandMode)
                }
                22 ->
                    updateBackground(data)
            }
        }
    }

    private fun downloadPadAndReplace(
        url: String,
        padName: String,
        isImage: Boolean,
        leftHanded: Boolean = false
    ) {
        // Assumes the pad preview dialog is showing: its progress bar and preview are looked up on
        // the live dialog and would throw if it were not.
        val padPreviewProgress: ProgressBar = dialog.dialog!!.findViewById(R.id.padPreviewProgress)
        padPreviewProgress.visibility = View.VISIBLE
        val padPreview: ImageView = dialog.dialog!!.findViewById(R.id.padPreview)
        padPreview.visibility = View.GONE
        // The download runs on the IO dispatcher; the view updates below switch back to the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            val kitDirectory = File(
                    internalDirectory,
                    "${currentKit.path}/${getString(R.string.kit_subfolder)}"
            )
            val view: TextView = findViewById(R.id.progressTextEditKit)
            // The extension is whatever follows the last dot of the URL; for example …/snare.png
            // with a left-handed pad named snare gives snare_left_handed.png.
            val ext = url.split(".").last()
            val illustrationSuffix = if(leftHanded) "_left_handed" else ""
            val filename = "${padName}$illustrationSuffix.${ext}"
            Utils.downloadFile(url, kitDirectory, filename, this@EditKitActivity, view)
            withContext(Dispatchers.Main) {
                loadKitLayout()
                // Only images are shown in the preview; the reloaded layout picks up the new file
                // either way.
                if(isImage) Picasso.get().load(File(kitDirectory, filename)).into(padPreview)
                padPreviewProgress.visibility = View.GONE
                padPreview.visibility = View.VISIBLE
            }
        }
    }

    private fun updateBackground(intent: Intent) {
        val uri = intent.data!!
        // All known extensions are removed first, so the base-name lookup in loadKitLayout cannot
        // find an older background with a different extension.
        val extensions = arrayOf("png", "jpg", "jpeg", "gif")
        // Delete previous selected background
        extensions.forEach { ext ->
            val path = "${currentKit.path}/${getString(R.string.kit_subfolder)}/background.$ext"
            val file = File(
                    internalDirectory, path
            )
            if (file.exists()) {
                file.delete()
                file.deleteOnExit()
            }
        }
        // The new file keeps the picked content's extension. The copy is asynchronous and ends in
        // onCoroutineEnd, which reloads the layout.
        val ext = FileUtils.extension(this, uri)
        val path = currentKit.path!!
        FileProviderUtils.copyFileFromUri(
                uri, KitUtils.getKitUserFolder(path, this), "background.$ext", this,
                FileProviderUtils.TypeForCallback.IMAGE
        )
    }

    fun triggerUp(pad: Pad) {}

    /**
     * Opens the pad preview for the tapped pad, passing the kit's folder path (not its display
     * name) as kitName.
     */
    fun triggerDown(pad: Pad) {
        dialog.arguments = Bundle().apply {
            putString("kitName", currentKit.path)
            putString("padName", pad.padName)
            putInt("leftHanded", pad.leftHanded)
        }
        // Showing a dialog fragment while the activity is finishing is skipped.
        if (!isFinishing) {
            dialog.show(
                    supportFragmentManager,
                    PadPreviewDialog::class.java.canonicalName
            )
        }
    }

    private fun rLayoutInstrument() = R.layout.instrument

    private fun rStringHeaderAdId() = R.string.admob_banner_edit_kit_activity

    companion object {
        /**
         * Pixel size of the default display, shared through the companion and refreshed by every
         * onCreate.
         */
        var width = 0
        var height = 0
        fun setDisplaySize(windowManager: WindowManager) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            height = metrics.heightPixels
            width = metrics.widthPixels
        }
    }

}
