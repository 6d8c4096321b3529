/*
 * Puts four single-argument callbacks behind one invoke: pad rotation, background and sound URI
 * picks, and preset grid building. The variant decides which one runs. The two captured Objects
 * change meaning per variant and are cast only when invoke runs, so each construction must store
 * the types its variant reads.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;
import android.net.Uri;

import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import com.belnonia.instrument.features.create.EditablePad;

import java.util.List;

import ra.l_2;

public final class GridScopeLambda implements l_2 {
    public final int variant;
    public final Object pad;
    public final Object stateOrModel;

    /**
     * Serves variants 0, 1 and 3; any value other than 0, 1 or 2 reaches the grid case. For
     * variant 1, pad must hold the view model and stateOrModel the Context.
     */
    public GridScopeLambda(int variant, Object pad, Object stateOrModel) {
        this.variant = variant;
        this.pad = pad;
        this.stateOrModel = stateOrModel;
    }

    /**
     * Fixes variant 2, storing the pad in pad and the view model in stateOrModel, the same slots
     * case 2 reads them from.
     */
    public GridScopeLambda(EditKitViewModel editKitViewModel, EditablePad editablePad) {
        this.variant = 2;
        this.pad = editablePad;
        this.stateOrModel = editKitViewModel;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.variant) {
            case 0:
                return EditKitContentKt.applyPadRotation((EditablePad) this.pad, (MutableState) this.stateOrModel, (GraphicsLayerScope) p1);
            case 1:
                // Here pad holds the view model, unlike case 2, where the view model sits in
                // stateOrModel.
                return EditKitScreenKt.onBackgroundUriPicked((EditKitViewModel) this.pad, (Context) this.stateOrModel, (Uri) p1);
            case 2:
                return EditKitScreenKt.onSoundUriPicked((EditKitViewModel) this.stateOrModel, (EditablePad) this.pad, (Uri) p1);
            default:
                return ImagePickerDialogKt.buildPresetGrid((List) this.pad, (l_2) this.stateOrModel, (LazyGridScope) p1);
        }
    }
}
