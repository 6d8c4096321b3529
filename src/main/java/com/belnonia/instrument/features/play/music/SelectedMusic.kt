/*
 * A picked audio URI with its display name and optional size.
 */
package com.belnonia.instrument.features.play.music

import android.net.Uri

data class SelectedMusic(val uri: Uri, val name: String, val size: Long? = null)
