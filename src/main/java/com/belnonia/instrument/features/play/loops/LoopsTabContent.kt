package com.belnonia.instrument.features.play.loops

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belnonia.instrument.R

/**
 * The RowScope receiver lets this fill a Button's content lambda.
 */
@Composable
fun RowScope.loopsRetryContent() {
    Text(stringResource(R.string.action_retry))
}
