/*
 * Lists the two sound picker tabs, in declaration order UPLOAD then PRESETS.
 */
package com.belnonia.instrument.features.create.edit

enum class SoundPickerTab {
    UPLOAD, PRESETS
}
