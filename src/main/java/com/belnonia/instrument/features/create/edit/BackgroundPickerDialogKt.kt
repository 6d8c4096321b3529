package com.belnonia.instrument.features.create.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.belnonia.instrument.R

/**
 * Content of the cancel button in BackgroundPickerDialog: the cancel action's text.
 */
@Composable
fun RowScope.cancelButtonContent() {
    // The RowScope receiver allows calls only from Row-scoped content lambdas, such as a button's
    // body.
    Text(stringResource(R.string.action_cancel))
}
