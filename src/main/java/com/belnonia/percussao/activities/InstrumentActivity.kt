/*
 * Drives the main playing screen. It copies the bundled preset kits into internal storage, loads
 * the selected kit's background, pad images and sounds into the instrument container, and sends
 * pad touches to the player. Kit, song and loop choices come back through onActivityResult with
 * request codes 100 and 200, which lead to performSelectKit, playSong or playLoop. triggerDown
 * fills the recording state (record, startTime, mpTimeRecordFirstNote), and recordToggle reads it
 * when it hands the JSON to SongExport. updateHeaderUi reads the flags isPlayingSong,
 * isPlayingLoop, isRecording and Metronome.isPlaying to choose which header shows, so it has to
 * run after any of them change.
 */
package com.belnonia.percussao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.belnonia.percussao.R
import com.belnonia.percussao.ads.AdmobBanner
import com.belnonia.percussao.features.Metronome
import com.belnonia.percussao.features.SongExport
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.Globals
import com.belnonia.percussao.other.InstrumentPlayer
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.other.LeftHandedEnum
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.Events
import com.belnonia.percussao.utils.KitUtils
import com.belnonia.percussao.utils.LoopPlayer
import com.belnonia.percussao.utils.SubscriptionUtils
import com.belnonia.percussao.utils.Utils
import com.belnonia.percussao.views.MultitouchView
import com.belnonia.percussao.views.Pad
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own audio focus listener, so setupAudioFocus can pass this to
 * requestAudioFocus.
 */
class InstrumentActivity : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Plays the chosen song. playSong resets it before each new data source, and it is released
     * only in onDestroy.
     */
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Plays loops. recordToggle and triggerDown read its position, and recordToggle reads its
     * loopCount when a recording is exported.
     */
    private var loopPlayer: LoopPlayer = LoopPlayer()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. It
     * reposts the song progress runnable every 500 ms.
     */
    var mediaPlayerHandler: Handler = Handler()
    /**
     * Kept in a field so that stopSong and onDestroy can remove the pending progress updates.
     */
    private var mediaPlayerRunnable: Runnable? = null

    private var isPlayingSong: Boolean = false
    private var isPlayingLoop: Boolean = false;
    private var isRecording: Boolean = false

    private lateinit var instrumentContainer: ViewGroup
    private var leftHandMode: Boolean = false // True means left-handed mode on
    /**
     * Set when recording starts over a song or loop and passed to SongExport. It reflects playback
     * at the start of recording, not at the end.
     */
    private var recordingUserSelectedBg: Boolean = false
    /**
     * Media position in ms when recording started. It is only updated when a song or loop is
     * playing; otherwise it keeps its previous value.
     */
    private var mpTimeRecordStarted: Int = 0
    /**
     * Null means no pad has been hit since recording started. recordToggle uses that to tell an
     * empty recording from one worth exporting.
     */
    private var mpTimeRecordFirstNote: Int? = null // Set on first trigger call


    /**
     * These are child indexes in instrumentContainer, set by loadKitLayout. triggerDown stops the
     * open hi-hat index for the current hand mode. If a kit has no such pad, the value stays at 0
     * or at the index from an earlier kit.
     */
    private var idxOpenHH: Int = 0
    private var idxOpenHHLH: Int = 0
    private var idxCloseHH: Int = 0
    private var idxCloseHHLH: Int = 0

    /**
     * Each entry is {sound, interval}, where interval is the number of ms since the previous hit.
     * recordToggle replaces it with a new array when recording starts.
     */
    private var record = JSONArray()
    /**
     * 0 means no note has been recorded yet, so the first hit gets interval 0.
     */
    private var startTime: Long = 0
    private var difference: Long = 0

    private lateinit var mAudioMgr: AudioManager
    /**
     * Used only by setupAudioFocus to register this activity for focus changes.
     */
    private lateinit var audioManger: AudioManager
    /**
     * Receives the kit sounds, pad triggers and hi-hat chokes. Pads are addressed by their index
     * among the container's children.
     */
    private var mInstrumentPlayer = InstrumentPlayer()

    private lateinit var currentKit: Kit

    private lateinit var consentInformation: ConsentInformation
    /**
     * Guards loadBannerAd. Both the consent callback and the direct check in
     * requestConsentInformationThenLoadBannerAd may call it, but the banner is set up at most
     * once.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    /**
     * Points at filesDir/<kits folder>/<kit path>/<kit_subfolder>. loadKitLayout sets it before
     * loadKitSounds reads it.
     */
    private var kitInternalFolder: File? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Owns the audio stream lifecycle: it is set up and started in onStart and torn down in
     * onStop.
     */
    private lateinit var instrumentPlayer: InstrumentPlayer

    /**
     * These fields live in the companion object, so they are shared by every instance and are
     * readable without a reference to the activity.
     */
    companion object {
        var height: Int = 0
        var width: Int = 0

        /**
         * Stores the default display's size in pixels, for example height 2340 and width 1080 on a
         * phone of that resolution.
         */
        fun setDisplaySize(windowManager: WindowManager) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            height = metrics.heightPixels
            width = metrics.widthPixels
        }
    }
    /**
     * Runs when the activity object is constructed, before any lifecycle callback, so the native
     * library named instrument is loaded before onStart touches the audio stream.
     */
    init {
        System.loadLibrary("instrument")
        instrumentPlayer = InstrumentPlayer()
        System.loadLibrary("instrument")
    }

    /**
     * Everything after the audio manager lookup is inside one try. An exception there skips the
     * rest of the setup steps, for example the header buttons or currentKit, and is only printed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAudioMgr = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        try {

            setDisplaySize(windowManager)

            firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            audioManger = getSystemService(Context.AUDIO_SERVICE) as AudioManager

            setContentView(R.layout.instrument_activity)
            // Runs on every create and rewrites the preset files. Preset kits therefore always
            // match the bundled assets before loadKit reads them.
            copyPresetKitsToInternalStorage()

            // Consent and ads are started only after the subscription check reports back. The
            // header change is posted with runOnUiThread so it runs on the main thread whichever
            // thread invokes the callback.
            SubscriptionUtils(this, null).start { _, _ ->
                requestConsentInformationThenLoadBannerAd()

                // Remove premium icon if user is premium
                if (PremiumUser.isPremium(this)) {
                    runOnUiThread {
                        findViewById<ImageButton>(R.id.ibPremiumMainHeader).visibility = View.GONE
                    }
                }
            }

            // Setup left-hand mode
            val sharedPref = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)
            // Both values are read here so that loadKit in onResume can use them. Left-hand mode
            // decides which pads loadKitLayout hides.
            leftHandMode = sharedPref.getBoolean("left_handed_mode", false)
            currentKit = getKitFromPreferences(sharedPref)

            // Setup touch point
            MultitouchView.TOUCH_POINT_IDX = sharedPref.getInt("touch_point_image", 0)
            MultitouchView.TOUCH_POINT_COLOR = sharedPref.getString("touch_point_color", "FFFFFF") ?: "FFFFFF"
            MultitouchView.TOUCH_POINT_SIZE = sharedPref.getInt("touch_point_size", 25)

            // Focus is requested once per create, and the listener only logs the changes.
            setupAudioFocus()

            // updateHeaderUi needs the header views from setContentView. setupHeaderButtons must
            // run before onStart, because checkAutoOpenScreen triggers those buttons with
            // performClick.
            updateHeaderUi()
            setupHeaderButtons()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for a consent update, shows the form if one is required, and loads the banner once ads
     * may be requested.
     */
    private fun requestConsentInformationThenLoadBannerAd() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The update runs asynchronously. On success the form callback checks canRequestAds again;
        // on failure the request error is only logged.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { loadAndShowError ->
                    Log.w("belnonia-logs", "loadAndShowError: $loadAndShowError")

                    // Consent has been gathered.
                    if (consentInformation.canRequestAds()) {
                        loadBannerAd()
                    }
                }
            },
            { requestConsentError ->
                Log.w("belnonia-logs", "requestConsentError: $requestConsentError")
            }
        )

        // Checked right away as well, using consent stored from an earlier session, so the banner
        // can load without waiting for the update. isMobileAdsInitializeCalled stops a second
        // load.
        if (consentInformation.canRequestAds()) {
            loadBannerAd()
        }
    }

    /**
     * checkAutoOpenScreen may launch the kit or songs screen. The audio stream is set up whether
     * or not that happens.
     */
    override fun onStart() {
        super.onStart()

        checkAutoOpenScreen()

        try {
            instrumentPlayer.setupAudioStream()
            instrumentPlayer.startAudioStream()
            Utils.setFullScreen(window)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the kit on every resume. onActivityResult runs before onResume, so a kit just chosen
     * in the kit center, stored by performSelectKit, is shown here.
     */
    override fun onResume() {
        super.onResume()

        loadKit()
    }

    /**
     * Stops the stream and unloads the sounds. onStart and onResume rebuild both when the screen
     * returns.
     */
    override fun onStop() {
        instrumentPlayer.teardownAudioStream()
        instrumentPlayer.unloadWavAssets()
        super.onStop()
    }

    /**
     * Pending progress updates are removed before the player is released, so the runnable never
     * reads a released player.
     */
    override fun onDestroy() {
        mediaPlayerRunnable?.let { mediaPlayerHandler.removeCallbacks(it) }
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Example: recording with nothing playing shows headerRecordOnly with the player row hidden.
     * When a loop plays, the record button is hidden as well. The play/pause icon is only set to
     * pause; when nothing plays it keeps whatever icon it had.
     */
    private fun updateHeaderUi() {
        val headerRecordOnly = findViewById<LinearLayout>(R.id.headerRecordOnly)
        val headerDefault = findViewById<LinearLayout>(R.id.headerDefault)

        if (!Metronome.isPlaying && !isPlayingSong && !isPlayingLoop && !isRecording) {
            headerRecordOnly.visibility = View.GONE
            headerDefault.visibility = View.VISIBLE
        } else {
            headerRecordOnly.visibility = View.VISIBLE
            headerDefault.visibility = View.GONE
        }

        if (isPlayingLoop) {
            // Forbid record during loop
            findViewById<ImageButton>(R.id.ibRecordOnlyToggle).visibility = View.GONE
        } else {
            findViewById<ImageButton>(R.id.ibRecordOnlyToggle).visibility = View.VISIBLE
        }

        if (isPlayingSong) {
            findViewById<LinearLayout>(R.id.headerPlayer).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.ibPlayPauseRecordOnly).setImageResource(R.drawable.baseline_pause_24)
        } else if (isPlayingLoop) {
            findViewById<LinearLayout>(R.id.headerPlayer).visibility = View.GONE
            findViewById<ImageButton>(R.id.ibPlayPauseRecordOnly).setImageResource(R.drawable.baseline_pause_24)
        } else {
            findViewById<LinearLayout>(R.id.headerPlayer).visibility = View.GONE
        }
    }

    /**
     * The kit type comes from substrings of the stored path. For example, "preset_kit_2" gives
     * PRESET, "user_kit_3" gives USER and any other name gives ONLINE. "preset_kit_1" is used when
     * nothing is stored.
     */
    private fun getKitFromPreferences(sharedPref: SharedPreferences): Kit {
        val kitPath = "${sharedPref.getString("current_kit", "preset_kit_1")}"
        return Kit(
            kitPath,
            if (kitPath.contains("preset_kit")) KitType.PRESET
            else if (kitPath.contains("user_kit")) KitType.USER
            else KitType.ONLINE
        )
    }

    /**
     * Code 100 is the kit center and code 200 is the songs screen, both started with
     * startForResult. A songFileType that is missing or unknown matches no branch and does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d("belnonia-logs", "onActivityResult - requestCode: $requestCode - $resultCode: resultCode ")
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            performSelectKit(data)
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            when ("${data?.getStringExtra("songFileType")}") {
                "songFileTypeMusic" -> {
                    Log.d("belnonia-logs", "when -> SONG_FILE_TYPE_MUSIC")
                    // The template turns a missing URI extra into the text "null" before it is
                    // parsed.
                    playSong(Uri.parse("${data?.getStringExtra("musicURI")}".also { Log.d("belnonia-logs", "musicURI >> $it") }))
                }
                "songFileTypeLoop" -> {
                    playLoop(Uri.parse(data?.getStringExtra("musicURI")))
                }
                "songFileTypeMetronome" -> {
                    updateHeaderUi()
                }
                "songFileTypeRecording" -> {
                    Utils.longToastyInfo(this, getString(R.string.recording_playback_disabled_message), 5)
                }
            }
        }
    }

    /**
     * Requires the result intent to carry a Kit under "selectedKit" with a non-null path;
     * otherwise the cast or the !! throws. The layout itself is reloaded by onResume, not here.
     */
    private fun performSelectKit(data: Intent?) {
        currentKit = data?.getSerializableExtra("selectedKit") as Kit

        Events.log(firebaseAnalytics, "perform_select_kit", currentKit.path!!)

        // Storing the path lets getKitFromPreferences restore this kit on the next create.
        val sharedPref = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putString("current_kit", currentKit.path)
            apply()
        }
    }

    /**
     * The extras are removed after use, so returning to this screen and running onStart again does
     * not reopen the same screen.
     */
    private fun checkAutoOpenScreen() {
        val selectKitButton = findViewById<ImageButton>(R.id.selectKit)
        val chooseSongButton = findViewById<ImageButton>(R.id.ibPlaySong)

        if (intent.hasExtra("autoOpenKitCenter")) {
            intent.removeExtra("autoOpenKitCenter")
            selectKitButton.performClick()
        } else if (intent.hasExtra("autoOpenLoopsScreen")) {
            intent.removeExtra("autoOpenLoopsScreen")
            chooseSongButton.performClick()
        } else if (isFirstAppStart()) {
            selectKitButton.performClick()
            Globals.FIRST_APP_START_MODE = true
        }
    }

    /**
     * Returns true only on the first call ever. The flag is cleared as soon as it is read, so a
     * later call returns false even within the same run.
     */
    private fun isFirstAppStart(): Boolean {
        val sharedPref = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE) ?: return false

        val firstAppStart = sharedPref.getBoolean("first_app_start", true)
        with(sharedPref.edit()) {
            putBoolean("first_app_start", false)
            apply()
        }
        return firstAppStart
    }

    /**
     * padNames follow the container's child order, hidden pads included. triggerDown relies on
     * this, because it passes children.indexOf(pad) as the sound index.
     */
    private fun loadKit() {
        val (instrumentContainerMutable, success: Boolean) = loadKitLayout()

        if (success) {
            instrumentContainer = instrumentContainerMutable
            loadKitSounds(instrumentContainer.children
                .filter { KitUtils.isPad(it) }.asSequence()
                .map { (it as Pad).padName }
            )
        } else {
            loadFallback()
        }
    }

    // Returns the instrument container and a bool indicating if the load was successful
    private fun loadKitLayout(): Pair<ViewGroup, Boolean> {
        val instrumentContainer = findViewById<RelativeLayout>(R.id.instrumentContainer)
        var loadOk = false

        // Extensions are tried in this order. If both background.png and background.jpg exist, the
        // png wins.
        val imageExts = arrayOf("png", "jpg", "jpeg", "gif")

        try {
            val kitsFolder = when (currentKit.type) {
                KitType.PRESET -> "kits_preset"
                KitType.USER -> "kits_user"
                else -> "kits_online"
            }
            // Example: a preset kit "preset_kit_1" resolves to
            // filesDir/kits_preset/preset_kit_1/<kit_subfolder>.
            kitInternalFolder = File("$filesDir/$kitsFolder/${currentKit.path}/${getString(R.string.kit_subfolder)}")
            // A missing folder returns false before any view is touched, so loadKit shows the
            // fallback.
            if (!kitInternalFolder!!.exists())
                return Pair(instrumentContainer, loadOk)

            // first throws if no background file has any of the extensions. The catch below then
            // leaves loadOk false.
            val imageExt = imageExts.first { File("$kitInternalFolder/background.$it").exists() }
            instrumentContainer.background = Drawable.createFromPath("${kitInternalFolder}/background.$imageExt")

            // After the fallback, its view stands in the container in place of the pads: the pads
            // come back from the kit layout, so every child of the container is a Pad again.
            if (instrumentContainer.children.none { KitUtils.isPad(it) }) {
                instrumentContainer.removeAllViews()
                val kitLayout = layoutInflater.inflate(R.layout.instrument, instrumentContainer, false) as ViewGroup
                kitLayout.children.toList().forEach { kitLayout.removeView(it); instrumentContainer.addView(it) }
            }
            // pIdx is the child index that mInstrumentPlayer uses for the same pad, which is why
            // it is stored for the hi-hats.
            instrumentContainer.children.forEachIndexed { pIdx, pV ->
                val p = pV as Pad

                if (KitUtils.isPad(p)) {
                    // Hides pads meant for the other hand. This pass only sets GONE and never sets
                    // VISIBLE.
                    if ((!leftHandMode && p.leftHanded == LeftHandedEnum.YES.value)
                        || (leftHandMode && p.leftHanded == LeftHandedEnum.NO.value)) {
                        p.visibility = View.GONE
                    }

                    // Left-handed pads use their own image, for example "snare_left_handed.png"
                    // for a pad named snare.
                    val imageName =
                        if (p.leftHanded == LeftHandedEnum.YES.value) "${p.padName}_left_handed"
                        else p.padName

                    // Load it according to its ext
                    val imageExt = imageExts.firstOrNull { File(kitInternalFolder, "$imageName.$it").exists() }

                    // Pads with no matching image file get the broken placeholder instead of
                    // staying empty.
                    if (imageExt == null) {
                        Picasso.get().load(R.drawable.broken)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .fit()
                            .centerInside()
                            .into(p)
                    } else {
                        // Both memory policies skip Picasso's memory cache, so a kit file
                        // rewritten under the same path is read again from disk.
                        Picasso.get().load(File(kitInternalFolder,"$imageName.$imageExt"))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .fit()
                            .centerInside()
                            .into(p)
                    }

                    // Assume indexes for HH-pads (left or right-handed focused) to manage the choke
                    if (p.leftHanded == LeftHandedEnum.NO.value) {
                        if (p.padName == "close_hh") idxCloseHH = pIdx
                        if (p.padName == "open_hh") idxOpenHH = pIdx
                    } else if (p.leftHanded == LeftHandedEnum.YES.value) {
                        if (p.padName == "close_hh") idxCloseHHLH = pIdx
                        if (p.padName == "open_hh") idxOpenHHLH = pIdx
                    }
                }
            }

            // Reached only when every pad was processed without an exception.
            loadOk = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        instrumentContainer.refreshDrawableState()

        return Pair(instrumentContainer, loadOk)
    }

    /**
     * Inflating with the container as root attaches the fallback view and returns the container
     * itself. Its button opens the kit center with the same request code 100 as the header button.
     */
    private fun loadFallback() {
        val instrumentContainer = findViewById<RelativeLayout>(R.id.instrumentContainer)

        instrumentContainer.removeAllViews()
        val rootView = layoutInflater.inflate(R.layout.fallback_kit, instrumentContainer) as ViewGroup

        rootView.findViewById<ImageButton>(R.id.ivSelectKitFallback).setOnClickListener {
            ActUtils.startForResult(this, "activities.KitCenterActivityV2", 100)
        }
    }

    /**
     * Each folder under assets/kits becomes a preset kit. For example, assets/kits/1/snare.wav is
     * copied to filesDir/kits_preset/preset_kit_1/<kit_subfolder>/snare.wav.
     */
    private fun copyPresetKitsToInternalStorage() {
        val kitsDir = assets.list("kits")

        val presetKitsPath = File("$filesDir/kits_preset")
        if (!presetKitsPath.exists()) {
            presetKitsPath.mkdirs()
        }

        kitsDir!!.map {
            assets.list("kits/${it}")?.map { filename ->
                val ins: InputStream = assets.open("kits/${it}/$filename") // Retrieve kit file as an InputStream
                val dir = File(presetKitsPath, "preset_kit_${it}/${getString(R.string.kit_subfolder)}/")
                dir.mkdirs()
                val outFile = File(dir, filename)

                try {
                    // use closes both streams. readBytes holds the whole file in memory. An
                    // IOException on one file is printed, and the copy moves on to the next file.
                    ins.use { FileOutputStream(outFile).use { fos -> fos.write(ins.readBytes()) } }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A false result from loadWavAssets is only logged; the kit stays loaded and playable.
     */
    private fun loadKitSounds(padNames: Sequence<String>) {
        if (!mInstrumentPlayer.loadWavAssets(padNames, "${kitInternalFolder?.path}")) {
            Log.e("belnonia-logs", "One or more audio assets has an incorrect format and may not play correctly")
        }
    }

    /**
     * Plays the pad by its child index. When recording, it also appends the hit with the time
     * since the previous hit; for example, hits at 1000 ms and 1250 ms give intervals 0 and 250.
     */
    fun triggerDown(pad: Pad) {
        val padIdx = instrumentContainer.children.indexOf(pad)
        mInstrumentPlayer.trigger(padIdx)

        // Manage HH choke
        if (pad.padName == "close_hh" && leftHandMode) {
            mInstrumentPlayer.stopPad(idxOpenHHLH)
        } else if (pad.padName == "close_hh" && !leftHandMode) {
            mInstrumentPlayer.stopPad(idxOpenHH)
        }

        if (isRecording) {
            if (startTime != 0.toLong()) {
                difference = System.currentTimeMillis() - startTime
            } else {
                difference = 0
            }

            // Saves entry to record.js (JSON Array)
            val entry = JSONObject()
            entry.put("sound", pad.padName)
            entry.put("interval", difference)
            record.put(entry)

            // Taken after the entry is written, so the next hit measures from this one.
            startTime = System.currentTimeMillis()

            // Only the first hit sets this. It stores the song or loop position at that moment, or
            // 0 when nothing plays, so SongExport can line the recording up with the media.
            if (mpTimeRecordFirstNote == null) {
                if (isPlayingSong) {
                    mpTimeRecordFirstNote = mediaPlayer.currentPosition
                } else if (isPlayingLoop) {
                    mpTimeRecordFirstNote = loopPlayer.getCurrentPosition()
                } else {
                    mpTimeRecordFirstNote = 0
                }
            }
        }
    }

    /**
     * Releasing a pad has no effect.
     */
    fun triggerUp(pad: Pad) {}

    /**
     * Full screen is applied again whenever the window regains focus, for example after a dialog
     * or another screen closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Utils.setFullScreen(window)
        }
    }

    /**
     * Reads the stored mode, shows the pads for the opposite mode, and then stores that opposite
     * mode. Example: stored false shows the left-handed (YES) pads, hides the NO pads, and saves
     * true.
     */
    private fun leftHandedMode() {
        val sharedPref = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE) ?: return

        val leftHandMode = sharedPref.getBoolean("left_handed_mode", false)

        instrumentContainer.children.toList().forEach {
            if (!KitUtils.isPad(it)) return@forEach

            val pad = it as Pad

            val padLeftHanded = pad.leftHanded
            if (padLeftHanded == LeftHandedEnum.YES.value) {
                pad.visibility = if (leftHandMode == true) View.GONE else View.VISIBLE
            } else if (padLeftHanded == LeftHandedEnum.NO.value) {
                pad.visibility = if (leftHandMode == true) View.VISIBLE else View.GONE
            }
        }

        val newLeftHandMode = !leftHandMode // Toggle the mode

        with(sharedPref.edit()) {
            putBoolean("left_handed_mode", newLeftHandMode)
            apply()
        }

        this.leftHandMode = newLeftHandMode

        Events.log(firebaseAnalytics, "toggle_left_hand", this.leftHandMode)
    }

    private fun loadBannerAd() {
        // getAndSet returns the previous value, so only the first call sees false and goes on to
        // show the banner.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        AdmobBanner.verifyAndShow(R.string.admob_banner_instrument_activity, this, R.id.activityAdViewContainer)
    }

    /**
     * Starting clears the recording state and notes the media position. Stopping exports the
     * recording, or shows a toast if no pad was hit, then stops the song or loop and restores the
     * record icon.
     */
    private fun recordToggle() {
        val startRecording = !isRecording
        isRecording = startRecording

        if (startRecording) {
            record = JSONArray()
            startTime = 0
            difference = 0
            mpTimeRecordFirstNote = null
            // The background flag and start position are taken at this moment and are not updated
            // if playback changes during recording.
            recordingUserSelectedBg = isPlayingSong || isPlayingLoop

            // Allows music sync
            if (isPlayingSong) {
                mpTimeRecordStarted = mediaPlayer.currentPosition
            } else if (isPlayingLoop) {
                mpTimeRecordStarted = loopPlayer.getCurrentPosition()
            }
            Log.d("belnonia-logs", "Start recording: timeRecordStarted: $mpTimeRecordStarted")

            Events.log(firebaseAnalytics, "record_toggle", isRecording)

            findViewById<ImageButton>(R.id.ibRecordOnlyToggle).setImageResource(R.drawable.ic_baseline_stop_24)
        } else {
            val songExport = SongExport()
            // The current time in ms makes each recording name distinct.
            val recordingName = "recording-" + System.currentTimeMillis()
            val recordingKit = Kit("", currentKit.path, currentKit.type)

            if (mpTimeRecordFirstNote != null) {
                songExport.run(this,
                    record.toString(),
                    recordingName,
                    recordingKit,
                    this.recordingUserSelectedBg,
                    mpTimeRecordStarted,
                    mpTimeRecordFirstNote!!,
                    if (this.isPlayingLoop && !this.isPlayingSong) loopPlayer.loopCount else 1
                )
            } else {
                // No pad was hit during the recording
                Toast.makeText(this, "Gravação sem notas", Toast.LENGTH_LONG).show()
            }

            // Playback stops after the export is started, so the positions handed to SongExport
            // are the ones recorded earlier.
            if (isPlayingSong) stopSong()
            else if (isPlayingLoop) stopLoop()

            findViewById<ImageButton>(R.id.ibRecordOnlyToggle).setImageResource(R.drawable.ic_baseline_fiber_manual_record_24)
        }

        updateHeaderUi()
    }

    /**
     * The player is stopped and reset only while it is playing; a paused song keeps its state.
     * Callers run updateHeaderUi themselves.
     */
    private fun stopSong() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
            mediaPlayer.reset()
        }
        if (mediaPlayerRunnable != null) {
            Log.d("belnonia-logs", ">> removeCallbacks")
            mediaPlayerHandler.removeCallbacks(mediaPlayerRunnable!!)
        }
        findViewById<ImageButton>(R.id.ibPlaySong).setImageResource(R.drawable.ic_baseline_play_arrow_24)
        isPlayingSong = false
    }

    /**
     * Clears both flags, so the header treats nothing as playing after this.
     */
    private fun stopLoop() {
        isPlayingLoop = false
        findViewById<ImageButton>(R.id.ibPlaySong).setImageResource(R.drawable.ic_baseline_play_arrow_24)
        isPlayingSong = false
        loopPlayer.stop()
    }

    /**
     * Playback and the header change start only once preparation finishes in the prepared
     * listener. An IOException from setDataSource shows an error toast instead.
     */
    private fun playSong(musicURI: Uri) {
        Log.d("belnonia-logs", "fun playSong()")

        val llProgressCurrentSong = findViewById<LinearLayout>(R.id.llProgressCurrentSong)

        try {
            val ibPlaySong = findViewById<ImageButton>(R.id.ibPlaySong)
            // The player is reset first, so setDataSource works whatever state an earlier song
            // left it in.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(applicationContext, musicURI)
            val sharedPref = getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)
            // The preference holds 0 to 100, with 50 by default, so 50 becomes a volume of 0.5 on
            // both channels.
            val volPercent: Float =  sharedPref!!.getInt("media_volume_key",50).toFloat() / 100
            mediaPlayer.setVolume(volPercent, volPercent)

            mediaPlayer.setOnPreparedListener {
                it.start()
                ibPlaySong.setImageResource(R.drawable.ic_baseline_stop_24)
                isPlayingSong = true
                isPlayingLoop = false // couldn't play loop and song at the same time.

                updateHeaderUi()

                mediaPlayerRunnable = object : Runnable {
                    override fun run() {
                        val params = llProgressCurrentSong.layoutParams as LinearLayout.LayoutParams
                        // The progress bar's weight is the percentage played; for example, 30 s
                        // into a 120 s song gives 25. The runnable reposts itself every 500 ms
                        // until stopSong or onDestroy removes it.
                        params.weight = (it.currentPosition.toDouble() / it.duration * 100).toFloat()
                        llProgressCurrentSong.layoutParams = params

                        mediaPlayerHandler.postDelayed(this, 500)
                    }
                }
                mediaPlayerHandler.postDelayed(mediaPlayerRunnable!!, 0)
            }
            mediaPlayer.setOnCompletionListener {
                stopSong()
                Toast.makeText(this, this.getString(R.string.end), Toast.LENGTH_LONG).show()
                ibPlaySong.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                isPlayingSong = false

                updateHeaderUi()
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                updateHeaderUi()
                true;
            }
            mediaPlayer.prepareAsync()

        } catch (e: IOException) {
            Utils.longToastyError(this, getString(R.string.the_recording_could_not_be_played), 5)
        }
    }

    private fun playLoop(musicURI: Uri) {
        Log.d("belnonia-logs", "fun playLoop()")

        try {
            // The flags and icon are set only after create returns. If create throws an
            // IOException, the error toast shows and nothing changes.
            loopPlayer.create(this, musicURI.toString())
            val ibPlaySong = findViewById<ImageButton>(R.id.ibPlaySong)
            ibPlaySong.setImageResource(R.drawable.ic_baseline_stop_24)
            isPlayingSong = false
            isPlayingLoop = true
            // The count restarts at 0 for each new loop. recordToggle later passes it to
            // SongExport.
            loopPlayer.loopCount = 0

            updateHeaderUi()
        } catch (e: IOException) {
            Utils.longToastyError(this, getString(R.string.the_recording_could_not_be_played), 5)
        }
    }

    /**
     * Both record buttons share recordToggle. The exit button stops the metronome, song, loop and
     * recording together.
     */
    private fun setupHeaderButtons() {
        val activity = this

        findViewById<ImageButton>(R.id.ibRecordToggle).setOnClickListener {
            activity.recordToggle()
        }
        findViewById<ImageButton>(R.id.ibRecordOnlyToggle).setOnClickListener {
            activity.recordToggle()
        }
        with(findViewById<ImageButton>(R.id.selectKit)) {
            setImageResource(R.drawable.select_kit_icon)
            setOnClickListener {
                ActUtils.startForResult(activity, "activities.KitCenterActivityV2", 100)
            }
        }
        findViewById<ImageButton>(R.id.exitRecordOnlyMode).setOnClickListener {
            Metronome.stop()
            activity.stopSong()
            activity.stopLoop()
            activity.isRecording = false
            activity.findViewById<ImageButton>(R.id.ibRecordOnlyToggle).setImageResource(R.drawable.ic_baseline_fiber_manual_record_24)
            updateHeaderUi()
        }
        findViewById<ImageButton>(R.id.ibPremiumMainHeader).setOnClickListener {
            ActUtils.start(this, "activities.BuyPremiumActivity")
        }
        // This button stops a playing song. Otherwise, including while a loop plays, it opens the
        // songs screen with request code 200.
        findViewById<ImageButton>(R.id.ibPlaySong).setOnClickListener {
            if (activity.isPlayingSong) {
                activity.stopSong()
            } else {
                ActUtils.startForResult(activity, "activities.SongsActivityV2", 200)
            }
        }
        findViewById<ImageButton>(R.id.ibForward10Sec).setOnClickListener {
            // Seeks are relative to the current position in ms. These buttons act only on
            // mediaPlayer, not on loopPlayer.
            mediaPlayer.seekTo(mediaPlayer.currentPosition + 10 * 1000) // Jumps 10s
        }
        findViewById<ImageButton>(R.id.ibBackward10Sec).setOnClickListener {
            mediaPlayer.seekTo(mediaPlayer.currentPosition - 10 * 1000) // Jumps -10s
        }

        val ibPlayPauseRecordOnly = findViewById<ImageButton>(R.id.ibPlayPauseRecordOnly)
        ibPlayPauseRecordOnly.setOnClickListener {
            // Pauses or resumes mediaPlayer alone, with the icon matching the state it is switched
            // to.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                ibPlayPauseRecordOnly.setImageResource(R.drawable.ic_baseline_play_arrow_24)
            } else {
                ibPlayPauseRecordOnly.setImageResource(R.drawable.baseline_pause_24)
                mediaPlayer.start()
            }
        }

        findViewById<ImageButton>(R.id.ibLeftHandedMode).setOnClickListener {
            leftHandedMode()
        }
        findViewById<ImageButton>(R.id.ibOpenMenu).setOnClickListener {
            ActUtils.start(this, "activities.MenuActivity")
        }
    }

    /**
     * Asks for transient focus that allows ducking, using the music stream.
     */
    private fun setupAudioFocus() {
        audioManger.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
    }

    /**
     * Every branch only logs; no focus change alters playback.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d("belnonia-logs","AUDIOFOCUS_GAIN")
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d("belnonia-logs","AUDIOFOCUS_LOSS")
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Log.d("belnonia-logs","AUDIOFOCUS_LOSS_TRANSIENT")
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.d("belnonia-logs","AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
            }
        }
    }
}
