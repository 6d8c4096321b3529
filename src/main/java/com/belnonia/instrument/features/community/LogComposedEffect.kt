/*
 * Logs the view model's hash code at debug level, so log lines can be compared to see whether the
 * same instance is in use.
 */
package com.belnonia.instrument.features.community

import android.util.Log

class LogComposedEffect(
    private val viewModel: CommunityViewModel
) {
    suspend operator fun invoke() {
        Log.d("CommunityScreen", "🔵 CommunityScreen COMPOSTO - viewModel hashCode: ${viewModel.hashCode()}")
    }
}
