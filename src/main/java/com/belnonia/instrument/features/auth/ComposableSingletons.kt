/*
 * Small stateless composable wrappers. Two draw Material icons: edit, with a localized content
 * description from a string resource, and logout, with none. The other two pass a published
 * recording or kit straight to the matching profile card composable.
 */
package com.belnonia.instrument.features.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.belnonia.instrument.R
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedRecording
import com.belnonia.instrument.features.profile.ProfileKitCard
import com.belnonia.instrument.features.profile.ProfileRecordingCard

@Composable
fun Icon_Edit() {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = stringResource(id = R.string.action_edit)
    )
}

@Composable
fun RecordingCardItem(recording: PublishedRecording) {
    ProfileRecordingCard(recording)
}

@Composable
fun KitCardItem(kit: PublishedKit) {
    ProfileKitCard(kit)
}

@Composable
fun Icon_Logout() {
    // A null content description makes accessibility services treat this icon as decorative, so
    // nothing is announced for it.
    Icon(
        imageVector = Icons.Default.Logout,
        contentDescription = null
    )
}
