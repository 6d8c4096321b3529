package com.belnonia.percussao.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.belnonia.percussao.R
import com.belnonia.percussao.utils.ActUtils

class ShowRewardedAdDialog(
    private val callback: () -> Unit,
) : DialogFragment() {
    /** For the fragment manager, which recreates a dialog left open (after a rotation or a process restore) with it. */
    constructor() : this({})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated dialog has lost its kit and action, so it closes; tapping the kit shows it again.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogRootView = layoutInflater.inflate(R.layout.show_ad_to_unlock_kit_dialog, null)

        setupView(dialogRootView)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogRootView)

        return builder.create()
    }

    /**
     * @param rootView this is the root view of the dialog to watch an ad to unlock a kit
     */
    private fun setupView(rootView: View) {
        val btnWatchAdToUnlock = rootView.findViewById<CardView>(R.id.btnWatchAdToUnlock)
        btnWatchAdToUnlock.setOnClickListener {
            // Dismissing before the callback means whatever the callback opens doesn't appear
            // under this dialog.
            dismiss()
            callback()
        }

        val btnBuyPremiumInsteadWatchAdToUnlock =
            rootView.findViewById<CardView>(R.id.btnBuyPremiumInsteadWatchAdToUnlock)

        btnBuyPremiumInsteadWatchAdToUnlock.setOnClickListener {
            // This dialog stays open, so returning from the purchase screen lands back here.
            ActUtils.start(requireActivity(), "activities.BuyPremiumActivity")
        }
    }
}
