/*
 * Builds the preferences menu screen: after inflating the layout it wires each option card and the
 * media volume slider, and it refreshes the padlock icons every time the screen resumes. Three
 * option cards check PremiumUser.isPremium at click time, so a user who has just bought premium
 * gets the feature without rebuilding the view. Users without premium are sent to the buy-premium
 * activity through openBuyPremium, along with a string naming the feature. The volume slider keeps
 * its latest progress in mediaVolume and saves it under one shared-preferences key when a drag
 * ends. The same key is read back to set the slider's starting position.
 */
package com.belnonia.percussao.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.belnonia.percussao.R
import com.belnonia.percussao.dialogs.OptionMetronomeSoundDialog
import com.belnonia.percussao.dialogs.OptionTouchPointsDialog
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils

class MenuPreferences : Fragment() {

    /**
     * Taken from the inflated view in onCreateView, so every helper that reads it must run after
     * that point; openBuyPremium casts it to Activity.
     */
    private lateinit var ctx: Context
    /**
     * Holds the slider's latest progress until onStopTrackingTouch saves it; it stays 0 until the
     * stored value is applied.
     */
    private var mediaVolume: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.menu_preferences, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        this.ctx = view.context

        // Each setup helper looks up only its own child views, so these calls do not depend on
        // each other's order.
        setupOptionBuyPremium(view)

        setupOptionTouchPointConfig(view)

        setupOptionMetronomeSound(view)

        setupOptionWhatsapp(view)

        setupOptionMediaVolume(view)

        return view
    }

    /**
     * Checks premium status again each time the fragment returns to the foreground, for example
     * after the buy-premium screen, so the padlocks update without recreating the view.
     */
    override fun onResume() {
        super.onResume()
        updateLockOption(R.id.lockOptionMetronomeConfig)
        updateLockOption(R.id.lockOptionTouchPoints)
        updateLockOption(R.id.lockOptionWhatsapp)
        updateLockOption(R.id.lockOptionMusicVolume)
    }

    /**
     * Shows the padlock for users without premium and removes it from the layout (GONE) for
     * premium users; does nothing once the fragment's view is gone.
     */
    private fun updateLockOption(imageViewRes: Int) {
        view?.let { view ->
            val cvOption = view.findViewById<ImageView>(imageViewRes)
            cvOption.visibility = if (PremiumUser.isPremium(this.ctx)) View.GONE else View.VISIBLE
        }
    }

    /**
     * Premium status is checked only once here, when the view is created, so the card stays
     * visible until the view is rebuilt.
     */
    private fun setupOptionBuyPremium(view: View) {
        this.activity?.let { activity ->
            val cvOption = view.findViewById<CardView>(R.id.cvOptionBuyPremium)
            cvOption.setOnClickListener {
                ActUtils.start(activity, "activities.BuyPremiumActivity")
            }
            if (PremiumUser.isPremium(this.ctx)) {
                cvOption.visibility = View.GONE
            }
        }
    }

    /**
     * One dialog instance is created per view and reused on every click; the canonical class name
     * serves as the fragment-manager tag.
     */
    private fun setupOptionMetronomeSound(view: View) {
        val dialogMetronome = OptionMetronomeSoundDialog()
        this.activity?.let { activity ->
            view.findViewById<CardView>(R.id.cvOptionMetronomeSound).setOnClickListener {
                if (PremiumUser.isPremium(this.ctx))
                    dialogMetronome.show(activity.supportFragmentManager, OptionMetronomeSoundDialog::class.java.canonicalName)
                else
                    openBuyPremium(R.string.metronome_with_different_sound_options)
            }
        }
    }

    private fun setupOptionTouchPointConfig(view: View) {
        val dialogDrumstick = OptionTouchPointsDialog()
        this.activity?.let { activity ->
            view.findViewById<CardView>(R.id.cvOptionTouchPoints).setOnClickListener {
                if (PremiumUser.isPremium(this.ctx))
                    dialogDrumstick.show(activity.supportFragmentManager, OptionTouchPointsDialog::class.java.canonicalName)
                else
                    openBuyPremium(R.string.customizable_drumsticks)
            }
        }
    }

    /**
     * The premium check runs only after the user taps the positive button, so everyone sees the
     * confirmation dialog first.
     */
    private fun setupOptionWhatsapp(view: View) {
        view.findViewById<CardView>(R.id.cvOptionWhatsapp).setOnClickListener {
            AlertDialog.Builder(this.ctx)
                .setIcon(R.drawable.whatsapp)
                .setTitle(this.ctx.resources.getString(R.string.developer_s_whatsapp))
                .setMessage(this.ctx.resources.getString(R.string.developer_s_whatsapp_details))
                .setPositiveButton(this.ctx.resources.getString(R.string.yes)) { dialogInterface: DialogInterface, i: Int ->
                    if (PremiumUser.isPremium(this.ctx)) {
                        val phoneNumber = this.ctx.getString(R.string.contact_whatsapp_phone_number)
                        val url = "https://wa.me/$phoneNumber"
                        try {
                            // ACTION_VIEW lets any installed app that handles https links open the
                            // address.
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            this.ctx.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(this.ctx, R.string.quick_support_text_fallback, Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }
                    } else
                        openBuyPremium(R.string.chat_with_app_creator)
                }
                .setNegativeButton(this.ctx.resources.getString(R.string.no), null)
                .show()
        }
    }

    private fun setupOptionMediaVolume(view: View) {
        val sbMediaVolume = view.findViewById<SeekBar>(R.id.sbMediaVolume)
        sbMediaVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Changes made by code also arrive here, including the stored value assigned
                // below, so mediaVolume follows the slider.
                if (seekBar?.id == R.id.sbMediaVolume)
                    this@MenuPreferences.mediaVolume = progress
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (!PremiumUser.isPremium(this@MenuPreferences.ctx))
                    openBuyPremium(R.string.tmp_text)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar?.id == R.id.sbMediaVolume) {
                    // Mode 0 is Context.MODE_PRIVATE. The value is written once per drag, not on
                    // each progress step, and apply() saves it asynchronously.
                    this@MenuPreferences.activity?.getSharedPreferences("global_preferences_key", 0)?.let { sharedPreferences ->
                        sharedPreferences.edit().apply {
                            putInt("media_volume_key", this@MenuPreferences.mediaVolume)
                            apply()
                        }
                    }
                }
            }
        })
        val sharedPreferences = this.activity?.getSharedPreferences("global_preferences_key", 0)
        // Falls back to 50 when no volume has been stored yet.
        sbMediaVolume.progress = sharedPreferences!!.getInt("media_volume_key", 50)
    }

    /**
     * Resolves the resource id to text and passes it to the purchase activity under the extra key
     * "highlighted".
     */
    private fun openBuyPremium(highlightedRes: Int) {
        ActUtils.start(ctx as Activity, "activities.BuyPremiumActivity", mapOf(
            "highlighted" to getString(highlightedRes)))
    }
}
