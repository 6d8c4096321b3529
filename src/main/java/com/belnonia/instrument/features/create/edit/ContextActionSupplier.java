/*
 * Holds a Context and an action. On each no-argument invoke, it hands both to one of two
 * functions, chosen by the variant fixed at construction.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;

public final class ContextActionSupplier implements ra.a_2 {
    public final int variant;
    public final Context context;
    public final ra.a_2 action;

    public ContextActionSupplier(Context context, ra.a_2 action, int variant) {
        this.variant = variant;
        this.context = context;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        // Only 0 reaches the upload handler; any other variant runs the app-open-ad skip path.
        switch (this.variant) {
            case 0:
                return ImagePickerDialogKt.onUploadClicked(this.context, this.action);
            default:
                return SoundPickerDialogKt.skipAppOpenAdAndRun(this.context, this.action);
        }
    }
}
