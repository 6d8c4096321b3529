/*
 * Previews one pad of a user kit, showing its image, playing its WAV sound on every touch, and
 * letting the user replace either one. Pad name, kit name and the left-handed flag are read from
 * the arguments in onCreateDialog. Every onResume reloads the image and the sound from the kit
 * folder under filesDir. A device file picked by long press is copied by FileProviderUtils, and
 * onCoroutineEnd then reloads the image, or sends the sound to convertSoundFileToWav, which
 * converts it and reloads it. soundPool and soundId are shared: loadPadSound swaps the loaded
 * sample and playPadSound plays whichever is current.
 */
package com.belnonia.percussao.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.MotionEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.belnonia.percussao.R
import com.belnonia.percussao.features.Animation
import com.belnonia.percussao.fileprovider.FileProviderUtils
import com.belnonia.percussao.fileprovider.FileProviderUtils.TypeForCallback
import com.belnonia.percussao.fileprovider.GetContentWithMimeTypes
import com.belnonia.percussao.other.LeftHandedEnum
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.Ffmpeg
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.KitUtils

import java.io.File
import java.util.Locale

class PadPreviewDialog(private val ctx: Context) : DialogFragment(),
    FileProviderUtils.FileProviderListener {

    private lateinit var padName: String
    private lateinit var kitName: String
    /**
     * Compared with LeftHandedEnum.YES.value to choose the "_left_handed" suffix, which only image
     * files carry.
     */
    private var leftHanded = 0
    private lateinit var padPreview: ImageButton
    private lateinit var padPreviewProgress: ProgressBar
    /**
     * Set by the device sound picker and read by convertSoundFileToWav when the SOUND callback
     * arrives; empty until a sound is picked.
     */
    private var fileToReplacePath = ""
    /**
     * Up to 5 streams play at once, so rapid taps overlap instead of cutting each other off.
     * Made in onCreate and released in onDestroy: EditKitActivity shows this same dialog again for every pad.
     */
    private lateinit var soundPool: SoundPool
    /**
     * 0 means no sample is loaded yet, so loadPadSound has nothing to unload.
     */
    private var soundId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        soundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val padPreviewDialogView = layoutInflater.inflate(R.layout.pad_preview_dialog, null)

        // Without arguments, padName and kitName stay uninitialized and the first read of either
        // throws.
        if (arguments != null) {
            padName = requireArguments().getString("padName") ?: ""
            kitName = requireArguments().getString("kitName") ?: ""
            leftHanded = requireArguments().getInt("leftHanded", 0)
        }

        padPreview = padPreviewDialogView.findViewById(R.id.padPreview)
        padPreviewProgress = padPreviewDialogView.findViewById(R.id.padPreviewProgress)

        // POINTER_DOWN retriggers for each extra finger, and returning true consumes every event,
        // so the pad gets no click handling.
        padPreview.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    playPadSound()
                    Animation.animate(padPreview, padName)
                }
            }
            true
        }

        // Registered while the dialog is being created, before the fragment is started, as the
        // Activity Result API requires.
        val startForResultSelectPadImage = registerForActivityResult(GetContentWithMimeTypes()) {
            // A null Uri means the picker was cancelled, so nothing changes.
            it ?: return@registerForActivityResult
            // The image stays hidden behind the progress bar until onCoroutineEnd(IMAGE) swaps
            // them back.
            padPreview.visibility = GONE
            padPreviewProgress.visibility = VISIBLE

            val destination = KitUtils.getKitUserFolder(kitName, padPreviewDialogView.context)
            // For pad "snare" with left-handed on, filename is "snare_left_handed".
            val leftHandedTag = if (leftHanded == LeftHandedEnum.YES.value) "_left_handed" else ""
            val filename = padName + leftHandedTag

            // Clears older images with this base name but another extension, so only the new file
            // carries it; WAV files are kept.
            deleteExistingPad(filename, destination)

            val newFullName =
                filename + "." + FileUtils.extension(padPreviewDialogView.context, it)
            FileProviderUtils.copyFileFromUri(
                it, destination, newFullName, padPreviewDialogView.context, TypeForCallback.IMAGE
            )
        }

        // Sounds get no left-handed suffix: the file is always padName plus the picked file's
        // extension.
        val startForResultSelectPadSound = registerForActivityResult(GetContentWithMimeTypes()) {
            it ?: return@registerForActivityResult
            val destination = KitUtils.getKitUserFolder(kitName, padPreviewDialogView.context)
            val newFullName =
                padName + "." + FileUtils.extension(padPreviewDialogView.context, it)
            FileProviderUtils.copyFileFromUri(
                it, destination, newFullName, padPreviewDialogView.context, TypeForCallback.SOUND
            )
            // For destination ".../snare_kit" and "snare.mp3", this records
            // ".../snare_kit/snare.mp3".
            fileToReplacePath = destination.toString() + "/" + newFullName
        }

        val cvSelectPadImage = padPreviewDialogView.findViewById<CardView>(R.id.cvSelectPadImage)
        // A normal tap opens the in-app image chooser, giving it the pad name and the kit folder
        // path.
        cvSelectPadImage.setOnClickListener {
            val destination = KitUtils.getKitUserFolder(kitName, padPreviewDialogView.context)
            ActUtils.startForResult(
                requireActivity(),
                "activities.PadImageSelection",
                11,
                mapOf("padName" to padName, "destination" to "${destination.path}")
            )
        }
        // A long press uploads a file of the device instead of choosing one from the pads repository.
        cvSelectPadImage.setOnLongClickListener { startForResultSelectPadImage.launch(arrayOf("image/*")); true }

        val cvSelectPadSound = padPreviewDialogView.findViewById<CardView>(R.id.cvSelectPadSound)
        // Same as the image card, but opens the sound chooser.
        cvSelectPadSound.setOnClickListener {
            val destination = KitUtils.getKitUserFolder(kitName, padPreviewDialogView.context)
            ActUtils.startForResult(
                requireActivity(),
                "activities.PadSoundSelection",
                13,
                mapOf("padName" to padName, "destination" to "${destination.path}")
            )
        }
        cvSelectPadSound.setOnLongClickListener { startForResultSelectPadSound.launch(arrayOf("audio/*")); true }

        val builder = AlertDialog.Builder(ctx)
        builder.setView(padPreviewDialogView)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
        return builder.create()
    }

    override fun onResume() {
        // Reloading here picks up files written while a chooser activity was in front.
        loadPadPreviewImage()
        loadPadSound()
        super.onResume()
    }

    override fun onDestroy() {
        // Frees every sample and stream once the fragment goes away.
        soundPool.release()
        super.onDestroy()
    }

    override fun onCoroutineEnd(type: TypeForCallback) {
        when (type) {
            TypeForCallback.IMAGE -> {
                // The sound is reloaded here as well.
                loadPadPreviewImage()
                loadPadSound()
                padPreview.visibility = VISIBLE
                padPreviewProgress.visibility = GONE
            }
            TypeForCallback.SOUND -> {
                // Reloading waits until after conversion, since loadPadSound reads only
                // "<pad>.wav".
                convertSoundFileToWav()
            }
            else -> {}
        }
    }

    private fun beautify(padName: String): String {
        return padName.replace("_", " ").capitalize(Locale.ROOT)
    }

    private fun deleteExistingPad(filename: String, destination: File) {
        // listFiles returns null for a missing folder, which is treated as empty, so nothing is
        // deleted.
        val existents = destination.listFiles() ?: arrayOf()
        existents.filter {
            it.nameWithoutExtension == filename && it.extension != "wav"
        }.forEach {
            it.delete()
        }
    }

    private fun loadPadSound() {
        val soundFile = File(
            activity?.filesDir.toString() +
                    "/kits_user",
            "${kitName}/${getString(R.string.kit_subfolder)}/${padName}.wav"
        )
        // Unloading the previous sample keeps each reload from adding another one to the pool.
        if (soundId != 0) soundPool.unload(soundId)
        // Path: filesDir/kits_user/<kit>/<kit_subfolder>/<pad>.wav, with no left-handed suffix.
        soundId = soundPool.load(soundFile.path, 1)
    }

    private fun playPadSound() {
        // Both volumes at 1, priority 0, loop 0 (play once) and rate 1 (normal speed).
        soundPool.play(soundId, 1F, 1F, 0, 0, 1F)
    }

    private fun loadPadPreviewImage() {
        val file = File(
            activity?.filesDir.toString() +
                    "/kits_user"
        )
        try {
            val leftHandedTag = if (leftHanded == LeftHandedEnum.YES.value) "_left_handed" else ""
            val relativePathKit =
                "$kitName/${getString(R.string.kit_subfolder)}/${padName}$leftHandedTag"
            // The relative path has no extension, and getPathWithExt supplies one; a null result
            // shows the broken image and stops.
            val path = KitUtils.getPathWithExt(file, relativePathKit) ?: run {
                KitUtils.setBrokenImage(padPreview)
                return
            }
            val childFile = File(file, path)
            if (childFile.exists()) {
                val bitMap: Bitmap = BitmapFactory.decodeFile(childFile.absolutePath)
                padPreview.setImageBitmap(bitMap)
            } else {
                padPreview.setImageResource(R.drawable.broken)
                padPreview.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        } catch (e: Exception) {
            e.printStackTrace()
            KitUtils.setBrokenImage(padPreview)
        }
    }

    // A WAV is kept as it is; another sound becomes "<pad>.tmp.wav", which then takes the original's place as
    // "<pad>.wav". Either way the pad's sound is then loaded again.
    private fun convertSoundFileToWav() {
        val file = File(fileToReplacePath)
        val path = file.path
        // ".../snare.mp3" gives ".../snare", so ffmpeg writes ".../snare.tmp.wav".
        val newPath = file.path.substringBeforeLast(".")
        if (file.extension == "wav") {
            loadPadSound()
            return
        }
        // -y overwrites an earlier temp file, and -ac 1 makes the output mono.
        Ffmpeg.run("-y -i \"$path\" -ac 1 \"$newPath.tmp.wav\"") {
            delete(path)
            renameTmp("$newPath.tmp.wav")
            // The callback may run after the dialog has closed, and loadPadSound's getString needs
            // an attached fragment.
            if (isAdded) loadPadSound()
        }
    }

    private fun delete(path: String) {
        val file1 = File(path)
        if (file1.exists()) {
            file1.delete()
            file1.deleteOnExit()
        }
    }

    private fun renameTmp(path: String) {
        // ".../snare.tmp.wav" becomes ".../snare.wav", replacing the pad's sound.
        val newPath = path.replace(".tmp.", ".")

        val currentFile = File(path)
        val newFile = File(newPath)

        if (currentFile.exists()) {
            currentFile.renameTo(newFile)
        }
    }

}
