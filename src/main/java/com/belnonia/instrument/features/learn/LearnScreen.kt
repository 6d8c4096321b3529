/*
 * Shows the Learn tab as one headline-styled text label, centered inside a box that fills all the
 * space it is given.
 */
package com.belnonia.instrument.features.learn

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.belnonia.instrument.R

/**
 * Learn tab placeholder screen.
 */
@Composable
fun LearnScreen() {
    // The box takes the whole screen so that centered alignment places the label in its middle.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.screen_learn),
            style = MaterialTheme.typography.headlineMedium
        )
    }
}
