/*
 * Shows a dialog listing premium features. onCreateDialog inflates the layout and fills its
 * RecyclerView through setupFeaturesList, then wraps the view in an AlertDialog with no buttons.
 */
package com.belnonia.percussao.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.Feature
import com.belnonia.percussao.adapters.PremiumFeatureAdapter

class PremiumFeatureDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogRootView = layoutInflater.inflate(R.layout.premium_feature_dialog, null)

        setupFeaturesList(dialogRootView)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogRootView)

        return builder.create()
    }

    private fun setupFeaturesList(rootView: View) {
        // recyclerview for features
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.rvMorePremiumFeatures)
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)

        // Five rows, each taken from a string resource, in the order shown; editing this list
        // changes the dialog directly.
        val features = listOf(
            Feature(getString(R.string.customizable_drumsticks)),
            Feature(getString(R.string.metronome_with_different_sound_options)),
            Feature(getString(R.string.chat_with_app_creator)),
            Feature(getString(R.string.offline_mode)),
            Feature(getString(R.string.all_new_premium_features)),
        )
        // The adapter gets the finished list once and holds it for the life of the dialog.
        recyclerView.adapter = PremiumFeatureAdapter(features)
    }
}
