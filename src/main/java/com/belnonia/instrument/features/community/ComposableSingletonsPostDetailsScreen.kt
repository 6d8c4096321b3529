/*
 * Gives the post details screen its fixed title text and back-arrow icon as reusable composable
 * values, both with hardcoded Portuguese text.
 */
package com.belnonia.instrument.features.community

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val postDetailsTitle: @Composable () -> Unit = { Text("Postagem") }

internal val postDetailsBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
