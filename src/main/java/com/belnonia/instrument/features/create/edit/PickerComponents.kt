package com.belnonia.instrument.features.create.edit

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.belnonia.instrument.R
import com.belnonia.instrument.core.MyApplication

/** The Upload / Presets tabs of the image and sound pickers. */
@Composable
internal fun PickerTabs(selected: Int, onSelect: (Int) -> Unit) {
    TabRow(selectedTabIndex = selected) {
        listOf(R.string.tab_upload, R.string.tab_presets).forEachIndexed { index, label ->
            Tab(selected = selected == index, onClick = { onSelect(index) }, text = { Text(stringResource(label)) })
        }
    }
}

/**
 * Picks a file of [mimeType] through the system's picker (the next app-open ad is skipped, as the picker leaves the
 * app) and hands its Uri on; shows the upload's progress and error. Once a picked file's upload ends without an
 * error, [onUploaded] runs.
 */
@Composable
internal fun UploadPane(
    previewUrl: String?,
    mimeType: String,
    label: Int,
    icon: ImageVector,
    isUploading: Boolean,
    uploadError: String?,
    onPicked: (Uri) -> Unit,
    onUploaded: () -> Unit,
) {
    val context = LocalContext.current
    var picked by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            picked = true
            onPicked(uri)
        }
    }
    // picked is a key too: an upload that ends before the next frame never shows isUploading as true.
    LaunchedEffect(picked, isUploading, uploadError) {
        if (picked && !isUploading) {
            picked = false
            if (uploadError == null) onUploaded()
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (!previewUrl.isNullOrBlank()) {
            AsyncImage(
                model = previewUrl,
                contentDescription = null,
                modifier = Modifier.size(120.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Fit,
            )
        }
        if (isUploading) {
            CircularProgressIndicator()
        } else {
            Button(onClick = {
                (context.applicationContext as? MyApplication)?.skipNextAppOpenAd = true
                launcher.launch(mimeType)
            }) {
                Icon(icon, contentDescription = null)
                Text(stringResource(label), modifier = Modifier.padding(start = 8.dp))
            }
        }
        if (uploadError != null) {
            Text(uploadError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A kit's name over its presets, across the whole grid row. */
@Composable
internal fun KitNameHeader(presets: KitPresets) {
    Text(
        text = presets.kitName,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
    )
}

/** Shown in the presets tab while they load, or when there are none. */
@Composable
internal fun PresetsPlaceholder(isLoading: Boolean) {
    Column(Modifier.fillMaxWidth().height(120.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        if (isLoading) CircularProgressIndicator() else Text(stringResource(R.string.no_presets))
    }
}
