/*
 * Draws a kit editor: an optional cropped background image, with each pad placed by percentage
 * position, percentage width and degree rotation, and lets the user tap, drag, pinch and twist
 * pads. EditKitContent turns the percentages into pixels against the screen size and hands each
 * pad to DraggableResizableRotatablePad. That composable holds each gesture in local offset, scale
 * and rotation state, so the pad moves on screen without the model changing. Only when a gesture
 * ends are those local deltas reported; the outer lambdas, notifyPadResized and notifyPadRotated
 * then turn them back into clamped percentages or absolute degrees for the caller's callbacks.
 */
package com.belnonia.instrument.features.create.edit

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.belnonia.instrument.R
import com.belnonia.instrument.features.create.EditablePad
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Stateless view of the kit: all pad data, the selection and the errors come in as parameters, and
 * every change goes out through the callbacks, so the screen only updates when the caller feeds
 * back new pads.
 */
@Composable
fun EditKitContent(
    pads: List<EditablePad>,
    selectedPadId: String?,
    errors: Map<String, PadValidationError>,
    backgroundUrl: String?,
    onPadSelected: (String) -> Unit,
    onPositionChanged: (padId: String, xPercent: Float, yPercent: Float) -> Unit,
    onResize: (padId: String, widthPercent: Float) -> Unit,
    onRotation: (padId: String, rotation: Float) -> Unit
) {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Percentages are measured against the full screen size from the configuration, not against
    // the Box's measured size, so the same pad data maps to the same fraction of the screen.
    val containerWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    val containerHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }

    // LOG: List all pads and their properties
    pads.forEachIndexed { index, pad ->
        Log.d("EditKitContent", "=== PAD ${index} (${pad.id}) ===")
        Log.d("EditKitContent", "Name: ${pad.name}")
        Log.d("EditKitContent", "Position: xPercent=${pad.xPercent}%, yPercent=${pad.yPercent}%")
        Log.d("EditKitContent", "Size: width=${pad.widthPercent}%")
        Log.d("EditKitContent", "Rotation: ${pad.rotation}°")
        Log.d("EditKitContent", "ImageUrl: ${pad.imageUrl}")
        Log.d("EditKitContent", "SoundUrl: ${pad.soundUrl}")
    }

    // Children of a Box draw in order, so the background comes first and the pads are stacked over
    // it in list order.
    Box(modifier = Modifier.fillMaxSize()) {
        // Background image
        if (!backgroundUrl.isNullOrBlank()) {
            Image(
                painter = rememberAsyncImagePainter(backgroundUrl),
                contentDescription = stringResource(R.string.kit_background),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Pads
        pads.forEach { pad ->
            val isSelected = pad.id == selectedPadId
            // Null when the pad has no validation error, which leaves it with no red border and no
            // labels.
            val error = errors[pad.id]

            // The lambdas capture this composition's pad. A drag of (100, 0) px on a 1000 px wide
            // screen, with xPercent 50, gives (500 + 100) / 1000 * 100 = 60, and the result is
            // clamped to 0..100.
            DraggableResizableRotatablePad(
                pad = pad,
                error = error,
                isSelected = isSelected,
                containerWidth = containerWidthPx,
                containerHeight = containerHeightPx,
                onTap = { onPadSelected(pad.id) },
                onDrag = { dragX, dragY ->
                    val newPercentX =
                        ((pad.xPercent * containerWidthPx / 100f + dragX) / containerWidthPx * 100f).coerceIn(0f, 100f)
                    val newPercentY =
                        ((pad.yPercent * containerHeightPx / 100f + dragY) / containerHeightPx * 100f).coerceIn(0f, 100f)
                    onPositionChanged(pad.id, newPercentX, newPercentY)
                },
                onResize = { scaleFactor ->
                    notifyPadResized(pad, onResize, scaleFactor)
                },
                onRotate = { rotationDelta ->
                    notifyPadRotated(pad, onRotation, rotationDelta)
                }
            )
        }
    }
}

/**
 * Turns a gesture's total scale factor into a new absolute width percentage, based on the width
 * the pad had when the gesture started.
 */
private fun notifyPadResized(
    pad: EditablePad,
    onResize: (padId: String, widthPercent: Float) -> Unit,
    scaleFactor: Float
) {
    // For example 20% * 1.5 = 30%; 80% * 1.5 = 120% is clamped to 100%, and 20% * 0.4 = 8% is
    // raised to 10%.
    val newWidthPercent = (pad.widthPercent * scaleFactor).coerceIn(
        10f, 100f // Ensure reasonable size limits
    )
    onResize(pad.id, newWidthPercent)
}

/**
 * Shows one pad and turns raw pointer input into pixel deltas, a scale factor and a rotation
 * delta, which are only sent through the callbacks once a gesture finishes.
 */
@Composable
internal fun DraggableResizableRotatablePad(
    pad: EditablePad,
    error: PadValidationError?,
    isSelected: Boolean,
    containerWidth: Float,
    containerHeight: Float,
    onTap: () -> Unit,
    onDrag: (deltaX: Float, deltaY: Float) -> Unit,
    onResize: (scaleFactor: Float) -> Unit,
    onRotate: (rotationDelta: Float) -> Unit,
) {

    // In-progress gesture state added on top of the model values; it goes back to identity (0, 0,
    // 1, 0) after each report.
    var localOffsetX by remember { mutableStateOf(0f) }
    var localOffsetY by remember { mutableStateOf(0f) }
    var localScale by remember { mutableStateOf(1f) }
    var localRotation by remember { mutableStateOf(0f) }

    // Shared by the two pointerInput blocks below: the first sets it when a second finger lands
    // and clears it when the pinch ends.
    var isTransforming by remember { mutableStateOf(false) }
    var isDragging by remember { mutableStateOf(false) }

    // The pointerInput coroutines restart only when their keys change, so these wrappers let them
    // read the latest selection and saved rotation without restarting.
    val currentIsSelected by rememberUpdatedState(isSelected)
    val currentRotation by rememberUpdatedState(pad.rotation)

    // Calculate pixel position from percentages
    val x = (pad.xPercent / 100f) * containerWidth + localOffsetX
    // Top-left corner in pixels: the saved percentage position plus any drag that has not been
    // reported yet.
    val y = (pad.yPercent / 100f) * containerHeight + localOffsetY

    // Calculate pixel size from percentages
    val targetWidth = (pad.widthPercent / 100f) * containerWidth * localScale

    // Keep the image's aspect ratio, square if it is not known
    val imagePainter = rememberAsyncImagePainter(pad.imageUrl)
    val intrinsicSize = imagePainter.intrinsicSize
    // Height follows the image's aspect ratio: a 200x100 image at a width of 300 px gives 100 /
    // 200 * 300 = 150 px. An image with no known size gives a square.
    val targetHeight = remember(intrinsicSize, targetWidth) {
        if (intrinsicSize != Size.Unspecified && intrinsicSize.width > 0 && intrinsicSize.height > 0) {
            intrinsicSize.height / intrinsicSize.width * targetWidth
        } else {
            targetWidth
        }
    }

    val density = LocalDensity.current

    // Modifier order matters here. The offset and size come before graphicsLayer, so the layer
    // rotates the sized box about its centre. Borders and pointer input come after it, so they
    // turn with the pad, which is why move deltas need toScreenFrame.
    Box(
        modifier = Modifier
            .offset { toPadIntOffset(x, y, density) }
            .size(
                width = with(density) { targetWidth.toDp() },
                height = with(density) { targetHeight.toDp() }
            )
            .graphicsLayer { applyPadRotation(pad, localRotation, this) }
            .then(
                if (error != null && isSelected) Modifier
                    .border(BorderStroke(3.dp, Color.Blue), RoundedCornerShape(8.dp))
                    .border(BorderStroke(6.dp, Color.Red), RoundedCornerShape(8.dp))
                else if (error != null) Modifier
                    .border(BorderStroke(6.dp, Color.Red), RoundedCornerShape(8.dp))
                else if (isSelected) Modifier
                    .border(BorderStroke(3.dp, Color.Blue), RoundedCornerShape(8.dp))
                else Modifier
            )

            .pointerInput(pad.id, pad.xPercent, pad.yPercent, pad.widthPercent, pad.rotation) {
                // This loop reads every event, without consuming it, to count the pointers down
                // (consuming would cancel the drag detector below). It only tracks the start and
                // end of multi-touch; the actual deltas come from detectTransformGestures below.
                awaitPointerEventScope {
                    // Runs until the block is cancelled, which happens when the pad's keys change
                    // after a reported update.
                    while (true) {
                        val event = awaitPointerEvent()
                        // Two or more pointers count as a pinch; only the first event of a pinch
                        // selects the pad if it is not selected.
                        val isPinching = event.changes.size >= 2
                        if (isPinching && !isTransforming) {
                            isTransforming = true
                            if (!currentIsSelected) {
                                onTap()
                            }
                        }

                        // When fewer than two pointers remain, the pinch ends and the local deltas
                        // are flushed in this order: scale, rotation, then offset. Each is reset
                        // right after it is sent, so a value is not applied twice once the new
                        // model arrives.
                        if (event.changes.size < 2 && isTransforming) {
                            isTransforming = false

                            if (localScale != 1f) {
                                onResize(localScale)
                                localScale = 1f
                            }

                            if (localRotation != 0f) {
                                onRotate(localRotation)
                                localRotation = 0f
                            }

                            if (localOffsetX != 0f || localOffsetY != 0f) {
                                onDrag(localOffsetX, localOffsetY)
                                localOffsetX = 0f
                                localOffsetY = 0f
                            }
                        }
                    }
                }
            }
            .pointerInput(pad.id, pad.xPercent, pad.yPercent, pad.widthPercent, pad.rotation) {
                // Pan, zoom and rotation build up in local state only. The pan is turned by the
                // full current angle, saved plus in progress, because the gesture is read inside
                // the rotated layer.
                detectTransformGestures { _, pan, zoom, rotation ->
                    val moved = toScreenFrame(pan, currentRotation + localRotation)
                    localOffsetX += moved.x
                    localOffsetY += moved.y
                    // Zoom values multiply, so steps of 1.2 and 1.1 give 1.32.
                    localScale *= zoom
                    localRotation += rotation
                }
            }
            .pointerInput(pad.id, pad.xPercent, pad.yPercent) {
                // One-finger move. After the touch slop, the first movement selects the pad, and
                // each move is turned into the screen frame before it is added to the local
                // offset.
                detectDragGestures(
                    onDragStart = {
                        if (!currentIsSelected) {
                            onTap()
                        }
                        isDragging = true
                    },
                    onDrag = { change, offset ->
                        change.consume()
                        val moved = toScreenFrame(offset, currentRotation + localRotation)
                        localOffsetX += moved.x
                        localOffsetY += moved.y
                    },
                    onDragEnd = {
                        isDragging = false
                        if (localOffsetX != 0f || localOffsetY != 0f) {
                            // Sent only on a normal end; onDragCancel drops the pending offset, so
                            // the pad jumps back to its saved position.
                            onDrag(localOffsetX, localOffsetY)
                            localOffsetX = 0f
                            localOffsetY = 0f
                        }
                    },
                    onDragCancel = {
                        isDragging = false
                        localOffsetX = 0f
                        localOffsetY = 0f
                    }
                )
            }
            .pointerInput(Unit) {
                // A plain tap only selects the pad.
                detectTapGestures(onTap = {
                    onTap()
                })
            },
    ) {
        // Reuses the painter from the height calculation; with no image URL a tinted note icon
        // fills the same box.
        if (!pad.imageUrl.isNullOrBlank()) {
            Image(
                painter = imagePainter,
                contentDescription = pad.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        } else {
            Icon(
                imageVector = Icons.Default.MusicNote,
                contentDescription = pad.name,
                modifier = Modifier.fillMaxSize(),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }

    // Drawn as a sibling outside the rotated Box, so the labels stay upright and sit under the
    // pad's unrotated position.
    if (error != null) {
        Column(
            modifier = Modifier.offset {
                // Placed 4 px below the pad's bottom edge: with y = 300 and a height of 150 the
                // labels start at 454 px.
                IntOffset(
                    x.roundToInt(),
                    ((y + targetHeight).roundToInt() + 4)
                )
            },
            verticalArrangement = Arrangement.Top,
        ) {
            // One label per missing field; a pad missing both shows both labels stacked in the
            // Column.
            if (error.missingImage) {
                Text(
                    text = stringResource(R.string.select_image),
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.9f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = Color.Red,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            if (error.missingSound) {
                Text(
                    text = stringResource(R.string.select_sound),
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.9f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = Color.Red,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Rounds the fractional pixel position to whole pixels for the offset modifier, so 12.6 becomes
 * 13.
 */
private fun toPadIntOffset(x: Float, y: Float, density: Density): IntOffset {
    return IntOffset(
        x.roundToInt(),
        y.roundToInt()
    )
}

/**
 * The pad's pointer input lies inside its rotated layer, so a move arrives turned by the pad's
 * rotation; this turns it back into the unrotated frame of the pad's offset.
 */
private fun toScreenFrame(delta: Offset, rotationDegrees: Float): Offset {
    // A standard 2D rotation by the given angle: at 90°, a delta of (10, 0) becomes about (0, 10).
    val radians = Math.toRadians(rotationDegrees.toDouble())
    val cosA = cos(radians).toFloat()
    val sinA = sin(radians).toFloat()
    return Offset(delta.x * cosA - delta.y * sinA, delta.x * sinA + delta.y * cosA)
}

private fun notifyPadRotated(
    pad: EditablePad,
    onRotation: (String, Float) -> Unit,
    rotationDelta: Float
) {
    // Gives the caller an absolute angle with no wrapping: a saved 350° plus a 20° twist is
    // reported as 370°.
    val newRotation = pad.rotation + rotationDelta
    onRotation(pad.id, newRotation)
}

private fun applyPadRotation(
    pad: EditablePad,
    localRotation: Float,
    graphicsLayerScope: GraphicsLayerScope
) {
    // Adds the unreported twist to the saved angle, so the pad turns live during the gesture and
    // stays put once the local value is reset and the model holds the sum.
    graphicsLayerScope.rotationZ = pad.rotation + localRotation
}
