/*
 * Runs a virtual drum kit of Pad views whose presses trigger samples in a native DrumPlayer,
 * records hits as JSON and plays a chosen song through MediaPlayer. onCreate reads the saved kit
 * folder and handedness from preferences, and onResume builds the kit only while needsDrumReload
 * is set: it inflates the pads, loads their images and wav bytes, then starts or restarts the
 * audio stream. Choosing a kit in DrumKitCenterActivity (request 100) tears audio down and sets
 * the reload flag, so the following onResume rebuilds with the new folder. SongsActivity (request
 * 200) returns either a saved recording name or a music URI, both played by playSongFromUri.
 */
package com.belnonia.percussao.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children

import app.core.data.tasks.SaveRecordingTask
import app.core.ui.setup.ActivityInitializer

import c.g.a.t

import com.belnonia.percussao.R
import com.belnonia.percussao.other.DrumPlayer
import com.belnonia.percussao.views.Pad

import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * Registers itself as listener on each pad during onResume, so pad presses arrive in onPadPressed.
 */
class DrumActivity : AppCompatActivity(), Pad.PadListener {

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var currentDrumKit: ViewGroup
    /**
     * Mirrors the stored left-handed preference and decides which open hi-hat index a closed
     * hi-hat press silences.
     */
    private var isLeftHanded = false
    private var isRecording = false
    private var isSongPlaying = false
    /**
     * Zero means no hit yet in the current recording, so the first event gets interval 0.
     */
    private var lastHitTime = 0L;
    /**
     * Folder name under the drum_kits assets; the default "1" matches the preference default read
     * in onCreate.
     */
    private var drumKitPath = "1"
    /**
     * True at start and after a kit is chosen; onResume rebuilds only while it is true, then
     * clears it.
     */
    private var needsDrumReload = true
    private var lastInterval = 0L
    /**
     * Positions among the kit's children of the open hi-hat pad for the right-handed (leftHanded
     * 1) and left-handed (leftHanded 2) layouts, set in onResume.
     */
    private var rightHandOpenHhIndex = 0
    private var leftHandOpenHhIndex = 0
    /**
     * The first reload sets up and starts the native stream; later reloads unload samples and
     * restart it instead.
     */
    private var isFirstAudioSetup = true

    /**
     * One object per hit holding the pad name and milliseconds since the previous hit; replaced
     * when recording starts.
     */
    private var recordedEvents = JSONArray()
    private var drumPlayer: DrumPlayer = DrumPlayer()

    /**
     * Kept in the companion so the values outlive the instance; written in onCreate from the
     * display metrics.
     */
    companion object {
        var screenWidth = 0
        var screenHeight = 0
    }

    /**
     * Loads the native library when the activity is constructed, before onResume makes any
     * DrumPlayer native call.
     */
    init {
        System.loadLibrary("percussaovirtual")
    }

    override fun onPadPressed(pad: Pad) {
        // The sample index is the pad's position among currentDrumKit's children, which is
        // assigned in onResume before pads get this listener.
        drumPlayer.trigger(currentDrumKit.children.indexOf(pad));
        // A closed hi-hat press cuts the open hi-hat of the active hand layout.
        if (pad.padName == "close_hh" && isLeftHanded) {
            drumPlayer.stopPad(leftHandOpenHhIndex);
        } else if (pad.padName == "close_hh" && !isLeftHanded) {
            drumPlayer.stopPad(rightHandOpenHhIndex);
        }
        if (isRecording) {
            // Example: hits at 1000 ms and 1350 ms store intervals 0 and 350.
            if (lastHitTime != 0L)
                lastInterval = System.currentTimeMillis() - lastHitTime
            else
                lastInterval = 0
            val event = JSONObject()
            event.put("sound", pad.padName)
            event.put("interval", lastInterval)
            recordedEvents.put(event)
            lastHitTime = System.currentTimeMillis()
        }
    }

    /**
     * If a song is playing it stops it and resets the icon; otherwise it opens SongsActivity,
     * whose choice comes back to onActivityResult as request 200.
     */
    fun ibPlaySongListener(v: View) {

        val playButton = findViewById<ImageButton>(R.id.ibPlaySong)

        if (isSongPlaying) {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.release()
            }
            playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24)
            isSongPlaying = false
        } else {
            startActivityForResult(
                Intent(v.context, SongsActivity::class.java),
                200
            )
        }
    }

    /**
     * Flips the mode: when the stored value is true, left-hand pads (2) hide and right-hand pads
     * (1) show, and false is saved; pads with other values are untouched.
     */
    fun leftHandedMode(view: View) {
        // Without preferences it returns before changing anything.
        val sharedPref = this.getPreferences(Context.MODE_PRIVATE) ?: return
        val isLeftHandedMode = sharedPref.getBoolean(getString(R.string.left_handed_mode_key), false)
        currentDrumKit.children.forEach {
            if (isPadView(it)) {
                val pad = it as Pad
                when {
                    pad.leftHanded == 2 -> pad.visibility =
                        if (isLeftHandedMode) View.GONE else View.VISIBLE
                    pad.leftHanded == 1 -> pad.visibility =
                        if (isLeftHandedMode) View.VISIBLE else View.GONE
                }
            }
        }
        with(sharedPref.edit()) {
            putBoolean(getString(R.string.left_handed_mode_key), !isLeftHandedMode)
            apply()
        }
        isLeftHanded = !isLeftHandedMode
    }

    /**
     * Returning false leaves the error unhandled, so MediaPlayer then calls the completion
     * listener, which releases the player.
     */
    object SilentErrorListener: MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            print("fasdf")
            return false
        }
    }

    /**
     * Request 100 is a kit choice, 200 a song choice; other codes or non-OK results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // Audio is torn down here; the reload flag set below makes onResume, which follows
            // this callback, rebuild with the new path.
            drumPlayer.teardownAudioStreamNative()
            drumPlayer.unloadWavAssetsNative()

            // toString on a missing extra gives the text "null", which would then be stored as the
            // path.
            drumKitPath = data?.getStringExtra("drumKitPath").toString()

            val sharedPref = this.getPreferences(Context.MODE_PRIVATE) ?: return

            with(sharedPref.edit()) {
                putString(getString(R.string.current_drumkit_key), drumKitPath)
                apply()
            }

            needsDrumReload = true

        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            val songFileType = data?.getStringExtra("songFileType").toString()

            if (songFileType == "recording") {
                val recordFileName = data?.getStringExtra("recordFileName").toString()
                // Recordings live in the app-private "recordings" directory; the path is
                // URL-decoded before the file URI is built.
                val recordPath = getDir("recordings", Context.MODE_PRIVATE).toString() + "/${recordFileName}"
                val songUri = Uri.fromFile(File(URLDecoder.decode(recordPath, "UTF-8")))
                playSongFromUri(songUri)
            } else if (songFileType == "music") {
                val songUri = Uri.parse(data?.getStringExtra("musicURI").toString())
                playSongFromUri(songUri)
            }
        }
    }

    /**
     * Reads screen size and preferences and wires the kit button; the kit itself is built in
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        setContentView(R.layout.drum_activity)

        ActivityInitializer(this).initialize()

        val selectDrumBtn = findViewById<ImageButton>(R.id.selectDrums)
        selectDrumBtn.setImageResource(R.drawable.select_drum_icon)
        selectDrumBtn.setOnClickListener {
            startActivityForResult(Intent(it.context, DrumKitCenterActivity::class.java), 100)
        }

        val leftHandedModeBtn = findViewById<ImageButton>(R.id.ibLeftHandedMode)
        leftHandedModeBtn.visibility = View.GONE

        val sharedPref = getPreferences(Context.MODE_PRIVATE)

        isLeftHanded = sharedPref.getBoolean(getString(R.string.left_handed_mode_key), false)

        // Same "1" default as the field, so a first run loads kit folder 1.
        drumKitPath = sharedPref.getString(getString(R.string.current_drumkit_key), "1").toString()

    }

    override fun onResume() {
        super.onResume()

        // Returning from other activities without a kit change skips the costly asset reload.
        if (needsDrumReload) {

            val drumContainerLayout = findViewById<RelativeLayout>(R.id.drumContainer)

            // Clears the previous kit so only the new one stays in the container.
            drumContainerLayout.removeAllViews()

            val drumView =
                layoutInflater.inflate(R.layout.drum, drumContainerLayout) as ViewGroup
            val drumKitFolder = "drum_kits/" + drumKitPath

            // use closes the asset stream once the drawable is created.
            drumView.background =
                assets.open("$drumKitFolder/background.png").use { Drawable.createFromStream(it, null) }

            // The pads are children of the first child of the inflated layout.
            val drum = drumView.getChildAt(0) as ViewGroup

            drum.children.forEachIndexed { i, it ->

                if (isPadView(it)) {
                    val pad = it as Pad

                    // Pads that already have a listener are skipped, so each pad instance is set
                    // up once.
                    if (pad.mListeners.size == 0) {

                        // leftHanded 1 marks right-hand-only pads and 2 left-hand-only pads; any
                        // other value is always shown.
                        if (!isLeftHanded && pad.leftHanded == 2) {
                            pad.visibility = View.GONE
                        } else if (isLeftHanded && pad.leftHanded == 1) {
                            pad.visibility = View.GONE
                        }

                        // Example: padName "snare" with leftHanded 2 loads
                        // "snare_left_handed.png".
                        val padImgSrc = if (pad.leftHanded == 2)
                            pad.padName + "_left_handed.png"
                        else
                            pad.padName + ".png"

                        val request = t.d()
                            .e("file:///android_asset/${drumKitFolder}/${padImgSrc}")
                        request.c_4 = true
                        request.b.e = true
                        request.a(it as ImageView?, null)

                        pad.mListeners.add(this)

                        // Records the open hi-hat position i, the same index onPadPressed passes
                        // to stopPad.
                        if (pad.leftHanded == 1) {
                            if (pad.padName == "close_hh");
                            if (pad.padName == "open_hh") rightHandOpenHhIndex = i
                        } else if (pad.leftHanded == 2) {
                            if (pad.padName == "close_hh");
                            if (pad.padName == "open_hh") leftHandOpenHhIndex = i
                        }

                    }
                }
            }

            currentDrumKit = drum

            // Sample names follow the children's order, filtered to pads, one wav per pad.
            val fileNames =
                drum.children
                    .filter { isPadView(it) }
                    .map { (it as Pad).padName }

            if (isFirstAudioSetup)
                drumPlayer.setupAudioStreamNative(2)
            else
                drumPlayer.unloadWavAssetsNative()

            // Goes false if any wav fails to open or loadWavAssetNative rejects it; one toast then
            // covers the whole kit.
            var wavStatus = true

            fileNames.forEach {

                val wavName = "$drumKitFolder/$it.wav"
                var compatibleFormat = false

                try {
                    val assetFileDescriptor = assets.openFd(wavName)
                    val fis = assetFileDescriptor.createInputStream()
                    // The whole asset is read into a byte array of its declared length.
                    val size = assetFileDescriptor.length.toInt( )
                    val byteArray = ByteArray(size)
                    fis.read(byteArray, 0, size)

                    compatibleFormat = drumPlayer.loadWavAssetNative(byteArray, 0.0f, 1)
                    assetFileDescriptor.close()
                } catch (e: IOException) {
                    Log.i("DrumPlayer", "IOException$e")
                }

                if (!compatibleFormat) {
                    wavStatus = false
                }
            }

            if (!wavStatus) {
                Toast.makeText(this, "One or more audio assets has an incorrect format and may not play correctly", Toast.LENGTH_LONG).show()
            }

            // The stream is started once; later reloads restart it after onActivityResult tore it
            // down.
            if (isFirstAudioSetup) {
                drumPlayer.startAudioStreamNative()
                isFirstAudioSetup = false
            } else {
                drumPlayer.restartStream()
            }

            needsDrumReload = false

        }

        // Immersive mode is reapplied on every resume, reload or not.
        hideSystemUi()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies immersive mode when focus returns, since the system bars may have reappeared.
        if (hasFocus) hideSystemUi()
    }

    fun openMenu(view: View) {
        startActivity(Intent(view.context, MenuActivity::class.java))
    }

    /**
     * Starting clears events and timing; stopping saves the JSON text with the kit path under a
     * timestamped name.
     */
    @SuppressLint("SimpleDateFormat")
    fun recordToggle(view: View) {
        isRecording = !isRecording
        var recordButtonIcon: Int
        if (isRecording) {
            recordButtonIcon = R.drawable.ic_baseline_stop_24
            recordedEvents = JSONArray()
            lastHitTime = 0L
            lastInterval = 0L
        } else {
            // This pattern makes names sort chronologically as plain text.
            val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
            val now = formatter.format(Date())
            val fileName = "recording-$now"
            val contents = recordedEvents.toString()
            SaveRecordingTask(this, fileName, drumKitPath, contents).execute()
            recordButtonIcon = R.drawable.ic_baseline_fiber_manual_record_24
        }
        val recordButton = findViewById<ImageButton>(R.id.ibRecordToggle)
        recordButton.setImageResource(recordButtonIcon)

    }

    /**
     * Compares the exact class name, so a subclass of Pad would not count as a pad.
     */
    fun isPadView(view: View): Boolean {
        return view.javaClass.getName() == "com.belnonia.percussao.views.Pad"
    }

    /**
     * Creates a new player per call; once prepared it starts and sets the stop icon, and on
     * completion it releases itself and restores the play icon.
     */
    fun playSongFromUri(uri: Uri) {
        val playButton = findViewById<ImageButton>(R.id.ibPlaySong)

        mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(applicationContext, uri)
        mediaPlayer.setOnPreparedListener {
            it.start()
            playButton.setImageResource(R.drawable.ic_baseline_stop_24)
            isSongPlaying = true
        }
        mediaPlayer.setOnCompletionListener {
            it.release()
            Toast.makeText(this,"Fim!", Toast.LENGTH_SHORT).show()
            playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24)
            isSongPlaying = false
        }
        mediaPlayer.setOnErrorListener(SilentErrorListener)
        mediaPlayer.prepareAsync()
    }

    /**
     * Sticky immersive flags hide both bars and let a swipe show them only briefly.
     */
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (
                SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Releases are ignored; sounds trigger on press only.
     */
    override fun onPadReleased(pad: Pad) {}
}
