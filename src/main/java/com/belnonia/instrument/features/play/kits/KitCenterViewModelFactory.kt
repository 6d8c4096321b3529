/*
 * Builds a KitCenterViewModel from the held context and config when the requested class allows it;
 * any other class is logged as an error.
 */
package com.belnonia.instrument.features.play.kits

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.config.InstrumentConfig
import android.util.Log

@Suppress("UNCHECKED_CAST")
class KitCenterViewModelFactory(
    private val context: Context,
    private val config: InstrumentConfig
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes when modelClass is KitCenterViewModel or one of its supertypes, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(KitCenterViewModel::class.java)) {
            return KitCenterViewModel(context, config) as T
        }
        Log.e("KitCenterViewModelFactory", "Unknown ViewModel class")
        return null as T
    }

}
