/*
 * Draws the kit editor's top bar: a back button, a centered group of rounded action buttons with a
 * pad options menu, and an empty spacer as wide as the banner. Every kit or pad action goes to the
 * caller through a lambda. Only three things are handled here: back navigation, the menu's open
 * state, and analytics events for adding a pad and saving. The options button works only while a
 * pad is selected. Its icon blinks until the menu has been opened once for that pad id, and opened
 * ids are remembered while this header stays in the composition.
 */
package com.belnonia.instrument.features.create.edit

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.navigation.LocalNavController
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions

/**
 * Packed ARGB literal too large for Int, so it is a Long, turned into a Color for the header row
 * background.
 */
const val EDIT_HEADER_COLOR = 0xFF202225

/**
 * Rounded, padded tap target around any content. When disabled it only blocks clicks and darkens
 * the background, so callers must restyle the content themselves, as the options button does with
 * its tint.
 */
@Composable
fun EditHeaderButton(
    onclick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Modifier order matters. Clickable comes first, so the outer 4dp ring is tappable too. That
    // 4dp sits outside the rounded background as a gap between neighbours, and the 12dp sits
    // inside it. A 24dp icon gives a 48dp rounded square in a 56dp touch area.
    Box(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onclick)
            .padding(4.dp)
            .background(
                color =
                    if (enabled) {
                        Color(0xFF2C2F33)
                    } else {
                        Color(0xFF1A1C1E)
                    },
                shape = RoundedCornerShape(8.dp),
            ).padding(12.dp),
    ) {
        content()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditKitHeader(
    onAddPad: () -> Unit,
    onDropdownItemFour: () -> Unit,
    onSaveKit: () -> Unit,
    hasSelectedPad: Boolean = false,
    selectedPadId: String? = null,
    onDropdownItemOne: () -> Unit = {},
    onDropdownItemTwo: () -> Unit = {},
    onHeaderActionOne: () -> Unit = {},
    onDropdownItemThree: () -> Unit = {},
    onHeaderActionTwo: () -> Unit = {},
    onDropdownItemFive: () -> Unit = {},
) {
    val navController = LocalNavController.current
    // Whether the pad options menu is open. The options button toggles it, and dismissal or loss
    // of the selection clears it, but choosing a menu item does not.
    val expanded = remember { mutableStateOf(false) }
    // Ids of pads whose menu has been opened at least once. Ids are only ever added, and
    // membership is what turns the blink off for a pad.
    val padsWithOpenedMenu = remember { mutableStateOf(setOf<String>()) }

    // Closes the menu once no pad is selected, because the options button is then disabled and
    // could no longer toggle it shut.
    LaunchedEffect(hasSelectedPad) {
        if (!hasSelectedPad) {
            expanded.value = false
        }
    }

    // Records the pad when its menu opens. For example, select pad "a" and the icon blinks; open
    // the menu and "a" is added; after closing, "a" stays steady. Selecting "b" starts the blink
    // again until its menu is opened. Keying on selectedPadId also records a pad selected while
    // the menu is already open.
    LaunchedEffect(expanded.value, selectedPadId) {
        if (expanded.value && selectedPadId != null && selectedPadId !in padsWithOpenedMenu.value) {
            padsWithOpenedMenu.value = padsWithOpenedMenu.value + selectedPadId
        }
    }

    // The transition runs all the time, even when nothing blinks. Alpha goes from 1 to 0.3 in 300
    // ms and back, a 600 ms cycle, and it is applied only when shouldBlink holds.
    val infiniteTransition = rememberInfiniteTransition(label = "blinkTransition")
    val alpha by
        infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 0.3f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(durationMillis = 300),
                    repeatMode = RepeatMode.Reverse,
                ),
            label = "alphaAnimation",
        )

    // The menu icon blinks until its menu has been opened once for the selected pad.
    val shouldBlink =
        hasSelectedPad &&
            !expanded.value &&
            selectedPadId != null &&
            selectedPadId !in padsWithOpenedMenu.value

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Color(EDIT_HEADER_COLOR)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The safe call means a tap does nothing when no nav controller is provided.
            IconButton(
                content = {
                    Icon(
                        Icons.AutoMirrored.Default.ArrowBack,
                        contentDescription = "Back",
                    )
                },
                onClick = {
                    navController?.popBackStack()
                },
            )
        }

        // weight(1f) gives this group all the width left between the back button and the trailing
        // spacer, and the buttons are centered in that space.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The analytics event is logged on every tap, before the caller's onAddPad runs.
            EditHeaderButton(
                content = {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "Add Pad to Kit",
                        modifier = Modifier.size(24.dp),
                    )
                },
                onclick = {
                    EventLog.addedPadToKit()
                    onAddPad.invoke()
                },
            )

            EditHeaderButton(
                modifier = Modifier.padding(start = 8.dp),
                content = {
                    Icon(
                        Icons.Default.Image,
                        contentDescription = "Change Kit Background",
                        modifier = Modifier.size(24.dp),
                    )
                },
                onclick = onHeaderActionOne,
            )

            EditHeaderButton(
                modifier = Modifier.padding(start = 8.dp),
                content = {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = "Edit Kit Info",
                        modifier = Modifier.size(24.dp),
                    )
                },
                onclick = onHeaderActionTwo,
            )

            // The Box anchors the DropdownMenu to the options button, so the menu opens from that
            // button's position.
            Box {
                // Disabled with no pad selected, which also greys the tint. The animated alpha is
                // read inside the graphicsLayer block, so the blink changes only how the icon is
                // drawn, not its layout.
                EditHeaderButton(
                    enabled = hasSelectedPad,
                    modifier = Modifier.padding(start = 8.dp),
                    onclick = { expanded.value = !expanded.value },
                    content = {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = stringResource(R.string.more_options),
                            modifier = Modifier.graphicsLayer { this.alpha = if (shouldBlink) alpha else 1f },
                            tint = if (hasSelectedPad) Color.White else Color.Gray,
                        )
                    },
                )
                // Item taps go straight to the caller's callbacks and leave expanded as it is. The
                // menu closes on an outside tap through onDismissRequest, on a second tap of the
                // options button, or when the selection is lost.
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                ) {
                    // Callbacks map to items in order: One is sound, Two is image, Three is
                    // resize, Four is delete, Five is close. Only onDropdownItemFour has no
                    // default and must be supplied.
                    DropdownMenuItem(
                        text = { Text("Add/Change Sound") },
                        onClick = onDropdownItemOne,
                        leadingIcon = {
                            Icon(
                                Icons.AutoMirrored.Filled.InsertDriveFile,
                                contentDescription = null,
                            )
                        },
                    )

                    DropdownMenuItem(
                        text = { Text("Add/Change Image") },
                        onClick = onDropdownItemTwo,
                        leadingIcon = {
                            Icon(Icons.Default.Image, contentDescription = null)
                        },
                    )

                    DropdownMenuItem(
                        text = { Text("Resize Pad") },
                        onClick = onDropdownItemThree,
                        leadingIcon = {
                            Icon(Icons.Default.AspectRatio, contentDescription = null)
                        },
                    )

                    DropdownMenuItem(
                        text = { Text("Delete Pad") },
                        onClick = onDropdownItemFour,
                        leadingIcon = {
                            Icon(Icons.Default.Delete, contentDescription = null)
                        },
                    )

                    DropdownMenuItem(
                        text = { Text("Close") },
                        onClick = onDropdownItemFive,
                        leadingIcon = {
                            Icon(Icons.Default.Close, contentDescription = null)
                        },
                    )
                }
            }

            // Like the add button, this logs savedKitChanges before calling onSaveKit, on every
            // tap.
            EditHeaderButton(
                modifier = Modifier.padding(start = 8.dp),
                content = {
                    Icon(
                        Icons.Default.Check,
                        contentDescription = "Complete Changes",
                        modifier = Modifier.size(24.dp),
                    )
                },
                onclick = {
                    EventLog.savedKitChanges()
                    onSaveKit()
                },
            )
        }
        // Empty box as wide as the current banner dimensions and 1dp tall. It reserves that width
        // at the right end of the row, which narrows the weighted center group.
        Box(
            modifier =
                Modifier
                    .width(LocalBannerDimensions.current.width)
                    .height(1.dp),
        )
    }
}
