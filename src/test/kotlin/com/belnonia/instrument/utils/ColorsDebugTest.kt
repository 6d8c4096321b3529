/*
 * Renders ColorsDebug inside InstrumentTheme with ColorTheme.INDIGO and checks that it lists the
 * theme's primary colour as its name followed by a hex value.
 */
package com.belnonia.instrument.utils

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.core.ui.theme.InstrumentTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ColorsDebugTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun showsTheColoursOfTheThemeInUse() {
        compose.setContent { InstrumentTheme(ColorTheme.INDIGO) { ColorsDebug() } }

        // The text must match exactly, including the two spaces between the name and the value.
        compose.onNodeWithText("primary  #FF3949AB").assertExists()
    }
}
