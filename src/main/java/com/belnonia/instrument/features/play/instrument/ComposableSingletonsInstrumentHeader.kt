/*
 * Holds six ready-made composable lambdas as properties of one object, so each lambda is created
 * once and the same instance can be passed to any icon or text slot. None takes parameters, and
 * any text or description read from string resources is resolved during composition.
 */
package com.belnonia.instrument.features.play.instrument

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belnonia.instrument.R

// Shared composable pieces used by the instrument header.
internal object ComposableSingletonsInstrumentHeader {
    /**
     * The back icon's description comes from resources, so screen readers announce a localized
     * label.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.action_back),
            tint = lightHeaderColor
        )
    }

    /**
     * Color.Unspecified keeps the crown drawable's own colors instead of tinting it with the
     * content color. Its description is a fixed literal and is not localized.
     */
    val premiumIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.crown),
            contentDescription = "Premium",
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
    }

    val chooseLoopTextLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.choose_loop)
        )
    }

    /**
     * A null description marks this icon as decorative, so accessibility services skip it. The
     * music note icon below works the same way.
     */
    val repeatIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Repeat,
            contentDescription = null
        )
    }

    val chooseMusicTextLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.choose_music)
        )
    }

    val musicNoteIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.MusicNote,
            contentDescription = null
        )
    }
}
