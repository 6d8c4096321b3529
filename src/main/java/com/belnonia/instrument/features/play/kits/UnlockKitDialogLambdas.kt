/*
 * Keeps the composable content for the unlock kit dialog's close icon and its two action buttons,
 * unlock all and watch ad, as fixed lambda values reused across recompositions.
 */
package com.belnonia.instrument.features.play.kits

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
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
 * Holds the @Composable lambdas for the unlock kit dialog.
 */
object UnlockKitDialogLambdas {
  /**
   * Draws the same close glyph as the premium dialog, also without a contentDescription.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = null)
  }

  /**
   * Shows the label, a 4dp gap, then the crown at 28dp. Color.Unspecified leaves the crown
   * drawable in its own colors.
   */
  internal val unlockAllKitsButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.unlock_all_kits))
    Spacer(modifier = Modifier.width(4.dp))
    Icon(painter = painterResource(id = R.drawable.crown), contentDescription = null, modifier =
        Modifier.size(28.dp), tint = Color.Unspecified)
  }

  /**
   * Shows the label followed by a chevron, which takes the current content color because no tint
   * is given.
   */
  internal val watchAdButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.watch_ad_and_access))
    Spacer(modifier = Modifier.width(4.dp))
    Icon(imageVector = Icons.Default.ChevronRight, contentDescription = null)
  }
}
