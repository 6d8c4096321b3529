/*
 * Two sources of image for the picker: an upload or a preset.
 */
package com.belnonia.instrument.features.create.edit

enum class ImagePickerTab {
    UPLOAD,
    PRESETS
}
