/*
 * Draws amplitudes as evenly spaced, vertically centered rounded bars, coloring bars that start
 * before the progress point with the primary color and the rest with surfaceVariant.
 */
package com.belnonia.instrument.features.community.components

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

@Composable
fun WaveformVisualizer(
    data: List<Float>,
    progress: Float,
    modifier: Modifier = Modifier
) {
    val activeColor = MaterialTheme.colorScheme.primary
    val inactiveColor = MaterialTheme.colorScheme.surfaceVariant

    Canvas(modifier = modifier) {
        if (data.isEmpty()) return@Canvas

        // Each value gets an equal slot, 20% of it spacing split on both sides: width 100 with 10
        // values gives slot 10, bar 8, bar 3 at x=31.
        val barWidth = size.width / data.size
        val spacing = barWidth * 0.2f
        val actualBarWidth = barWidth - spacing
        
        val progressX = size.width * progress

        data.forEachIndexed { index, amplitude ->
            val barHeight = (amplitude.coerceIn(0.1f, 1f) * size.height)
            val xOffset = index * barWidth + (spacing / 2)
            val yOffset = (size.height - barHeight) / 2

            // Progress is not clamped; 0.5 on width 100 marks bars at x 1 to 41 active.
            val color = if (xOffset < progressX) activeColor else inactiveColor

            drawRoundRect(
                color = color,
                topLeft = Offset(xOffset, yOffset),
                size = Size(actualBarWidth, barHeight),
                cornerRadius = CornerRadius(actualBarWidth / 2)
            )
        }
    }
}
