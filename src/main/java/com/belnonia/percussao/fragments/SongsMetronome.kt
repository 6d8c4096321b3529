/*
 * Hosts the metronome page: a BPM picker, a tap-tempo button, four time-signature cards and a
 * start/stop card, all forwarding their values to the shared Metronome object. onCreateView
 * initialises Metronome before wiring the controls, because wiring the start/stop card already
 * calls Metronome.stop(). Starting is only allowed for premium users; others are sent to the
 * purchase screen. The metronome is stopped when the view is destroyed, unless the user left
 * through the play-with-drum button. That button returns a result to the hosting activity and
 * finishes it.
 */
package com.belnonia.percussao.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.belnonia.percussao.R
import com.belnonia.percussao.activities.SongsActivityV2
import com.belnonia.percussao.features.Animation
import com.belnonia.percussao.features.Metronome
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils

class SongsMetronome : Fragment() {
    private lateinit var ctx: Context
    private lateinit var bpmPicker: NumberPicker
    private lateinit var tapTempoButton: Button
    private lateinit var startMetronome: CardView
    private lateinit var startMetronomeIcon: ImageView
    private lateinit var playDrumWithMetronome: Button
    private var clickedPlayDrumWithMetronome = false

    lateinit var cvTimeSignature1: CardView
    lateinit var cvTimeSignature2: CardView
    lateinit var cvTimeSignature3: CardView
    lateinit var cvTimeSignature4: CardView

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated against the parent but not attached, then its layout params are replaced so the
        // page fills its container.
        val view =
            inflater.inflate(R.layout.songs_metronome, parent, false).also {
                it.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        ctx = view.context
        startMetronome = view.findViewById(R.id.startMetronome)
        playDrumWithMetronome = view.findViewById(R.id.playDrumWithMetronome)
        startMetronomeIcon = view.findViewById(R.id.startMetronomeIcon)
        tapTempoButton = view.findViewById(R.id.tapTempoButton)
        // Must run before setupStartStopMetronome, which calls Metronome.stop() through
        // setMetronomeUiState(false).
        Metronome.init(ctx)
        setupBpmPicker(view)
        setupStartStopMetronome()
        setupTapTempo(view)
        setupTimeSignatureBtns(view)
        return view
    }


    /**
     * Each card sets a time signature equal to its index (1 to 4) and becomes the only highlighted
     * card.
     */
    private fun setupTimeSignatureBtns(view: View) {
        cvTimeSignature1 = view.findViewById(R.id.cvTimeSignature1)
        cvTimeSignature2 = view.findViewById(R.id.cvTimeSignature2)
        cvTimeSignature3 = view.findViewById(R.id.cvTimeSignature3)
        cvTimeSignature4 = view.findViewById(R.id.cvTimeSignature4)

        cvTimeSignature1.setOnClickListener() {
            // Resetting first matters: the clicked card is re-tinted afterwards, so reversing the
            // order would leave no card highlighted.
            resetTimeSignatureUi()
            updateTimeSignature(it, 1)
        }
        cvTimeSignature2.setOnClickListener() {
            resetTimeSignatureUi()
            updateTimeSignature(it, 2)
        }
        cvTimeSignature3.setOnClickListener() {
            resetTimeSignatureUi()
            updateTimeSignature(it, 3)
        }
        cvTimeSignature4.setOnClickListener() {
            resetTimeSignatureUi()
            updateTimeSignature(it, 4)
        }

    }

    override fun onResume() {
        super.onResume()
        // Returns early if the view is already gone, since the lock icon can only be found in an
        // existing view.
        val view = view ?: return
        val lockOptionMetronome: ImageView = view.findViewById(R.id.lockOptionMetronome)
        Animation.animateShrinkInfinite(lockOptionMetronome)
        // The lock icon is animated on every resume but is only shown to non-premium users.
        if (PremiumUser.isPremium(ctx)) {
            lockOptionMetronome.visibility = View.GONE
        } else {
            lockOptionMetronome.visibility = View.VISIBLE
        }
    }

    private fun resetTimeSignatureUi() {
        listOf(cvTimeSignature1, cvTimeSignature2, cvTimeSignature3, cvTimeSignature4).forEach {
            it.background.setTint(ContextCompat.getColor(ctx, R.color.colorPrimary))
        }
    }

    private fun updateTimeSignature(it: View, size: Int) {
        Metronome.timeSignatureSize = size
        // Restarting the beat count means the new signature begins at the start of a bar.
        Metronome.currentTimeSignatureCount = 0
        (it as CardView).background.setTint(ContextCompat.getColor(ctx, R.color.colorAccent))
    }

    /**
     * Tap-tempo state lives in the companion, so it is shared by all instances; setupTapTempo
     * resets it each time a view is created.
     */
    companion object TapTempo {
        var lastTime = 0.toLong()
        var difference = 0.toLong()
        var count = 0

        fun newInstance() = SongsMetronome().apply {
            arguments = Bundle()
        }
    }

    override fun onDestroyView() {
        // Leaving through the play-with-drum button keeps the metronome running for the activity
        // that receives the result.
        if (!clickedPlayDrumWithMetronome) {
            Metronome.stop()
        }
        super.onDestroyView()
    }

    private fun setupBpmPicker(view: View) {
        bpmPicker = view.findViewById(R.id.bpmPicker)

        with(bpmPicker) {
            minValue = 10
            maxValue = 800
            // The initial 90 is only shown; Metronome.setBpm is called only when the user changes
            // the value.
            value = 90
            // Without this, scrolling past 800 would wrap to 10.
            wrapSelectorWheel = false
            setOnValueChangedListener { _, _, newValue ->
                Metronome.setBpm(newValue)
            }
        }
    }

    private fun setupStartStopMetronome() {
        // Every new view starts stopped, with play-with-drum disabled until the metronome runs.
        setMetronomeUiState(false)
        startMetronome.setOnClickListener() {
            if (PremiumUser.isPremium(ctx)) {
                // The next state is read from Metronome.isPlaying, not from the icon, so the
                // button always toggles the actual playback.
                val nextState = !Metronome.isPlaying
                setMetronomeUiState(nextState)
            } else {
                openBuyPremium()
            }
        }
        playDrumWithMetronome.setOnClickListener {
            clickedPlayDrumWithMetronome = true
            // The extra tells the receiving activity to play with the metronome; ctx is assumed to
            // be the hosting Activity.
            val intent = Intent(ctx, SongsActivityV2::class.java)
            intent.putExtra(
                "songFileType",
                "songFileTypeMetronome"
            )
            (ctx as Activity).setResult(Activity.RESULT_OK, intent)
            (ctx as Activity).finish()
        }
    }

    private fun setMetronomeUiState(state: Boolean) {
        if (state) {
            startMetronomeIcon.setImageResource(R.drawable.ic_baseline_stop_24_white)
            Metronome.start()
            // Play-with-drum can only be used while the metronome is running.
            playDrumWithMetronome.isEnabled = true
        } else {
            startMetronomeIcon.setImageResource(R.drawable.ic_baseline_play_arrow_24_white)
            Metronome.stop()
            playDrumWithMetronome.isEnabled = false
        }
    }

    private fun setupTapTempo(view: View) {
        count = 0
        difference = 0.toLong()
        lastTime = 0.toLong()
        tapTempoButton.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN ||
                event.actionMasked == MotionEvent.ACTION_POINTER_DOWN
            ) {
                // A lastTime of 0 marks "no tap yet", so the first tap only records a timestamp
                // and sets no tempo.
                if (lastTime == 0.toLong()) {
                    lastTime = System.currentTimeMillis()
                } else {
                    // bpm from the interval between the last two taps
                    difference = System.currentTimeMillis() - lastTime
                    lastTime = System.currentTimeMillis()
                    count += 1
                    // 60000 ms per minute divided by the tap interval; for example 500 ms gives
                    // 120 bpm. The floor of 1 ms prevents division by zero, and the clamp keeps
                    // results in the picker's range, so 50 ms (1200) becomes 800 and 10000 ms (6)
                    // becomes 10.
                    val tapBpm: Int = (60000 / difference.coerceAtLeast(1)).toInt()
                        .coerceIn(bpmPicker.minValue, bpmPicker.maxValue)
                    bpmPicker.value = tapBpm
                    Metronome.setBpm(tapBpm)
                }
            }
            // Returning false leaves the touch unconsumed, so the button still handles it
            // normally.
            return@setOnTouchListener false
        }
    }

    private fun openBuyPremium() {
        // The purchase screen is given the metronome feature text under the key "highlighted".
        ActUtils.start(ctx as Activity, "activities.BuyPremiumActivity", mapOf("highlighted" to getString(R.string.metronome_with_different_sound_options)))
    }
}
