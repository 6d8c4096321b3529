/*
 * Keeps the composable content for the premium kit dialog's close icon and subscribe button as
 * fixed lambda values. This way the same instances are handed over on every recomposition.
 */
package com.belnonia.instrument.features.play.kits

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R

/**
 * Holds the @Composable lambdas for the Premium kit dialog.
 */
object PremiumKitDialogLambdas {
    /**
     * Has no contentDescription, so accessibility services announce nothing for the icon itself.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null
        )
    }

    /**
     * The RowScope receiver lets this fill a row slot. The crown keeps its own drawable colors
     * because Color.Unspecified turns off tinting, and it is drawn at its intrinsic size.
     */
    internal val subscribeButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.premium_subscribe_button)
        )

        Spacer(modifier = Modifier.width(4.dp))

        Icon(
            painter = painterResource(R.drawable.crown),
            contentDescription = null,
            modifier = Modifier,
            tint = Color.Unspecified
        )
    }
}
