/*
 * Holds the fixed parts of the post creation screen as reusable composable lambda values: the back
 * icon, the title, the placeholder for the text field and a block of posting tips. All text is
 * fixed Portuguese rather than string resources, so it does not change with the device locale.
 */
package com.belnonia.instrument.features.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val createPostBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }

internal val createPostTitle: @Composable () -> Unit = { Text(text = "Nova Postagem") }

internal val createPostPlaceholder: @Composable () -> Unit = { Text(text = "Compartilhe algo com a comunidade...") }

/**
 * The ColumnScope receiver lets it be dropped into a caller's column, where it adds its own inner
 * Column with 16 dp padding and 8 dp between lines; the heading and the three bullets all use
 * onSurfaceVariant so the block reads as secondary text.
 */
internal val createPostTipsContent: @Composable ColumnScope.() -> Unit = { Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) { Text(
        text = "💡 Dicas",
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
        Text(
            text = "\u2022 Seja respeitoso e gentil com outros membros",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = "\u2022 Compartilhe dicas, perguntas ou conquistas",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = "\u2022 Evite spam ou conte\u00FAdo ofensivo",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    } }
