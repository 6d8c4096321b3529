/*
 * Lets one class serve as ten different no-argument callbacks for the kit editor header, the edit
 * screen and the image and sound picker dialogs. Each acts on the single MutableState captured at
 * construction, and because kind and state are final an instance always calls the same helper on
 * the same state object.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.MutableState;

/**
 * Shared no-argument lambda for this package whose only statement is a
 * call that receives one captured `MutableState`. The [kind] selects
 * which helper is called.
 */
public final class EditKitStateAccessor implements ra.a_2 {
    public final int kind;
    public final MutableState state;

    /**
     * The state comes before the kind here, the reverse of the field order.
     */
    public EditKitStateAccessor(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Codes 6 and 7 reach the image picker's tab helpers and 8 reaches the sound picker's; any
        // code other than 0 through 8 falls to the sound picker's presets tab.
        switch (kind) {
            case 0:
                return EditKitHeaderKt.toggleExpanded(state);
            case 1:
                return EditKitHeaderKt.collapseExpanded(state);
            case 2:
                return EditKitScreenKt.onShowImagePicker(state);
            case 3:
                return EditKitScreenKt.onShowSoundPicker(state);
            case 4:
                return EditKitScreenKt.onShowBackgroundPicker(state);
            case 5:
                return EditKitScreenKt.onShowKitInfoClicked(state);
            case 6:
                return ImagePickerDialogKt.selectUploadTab(state);
            case 7:
                return ImagePickerDialogKt.selectPresetsTab(state);
            case 8:
                return SoundPickerDialogKt.selectUploadTab(state);
            default:
                return SoundPickerDialogKt.selectPresetsTab(state);
        }
    }
}
