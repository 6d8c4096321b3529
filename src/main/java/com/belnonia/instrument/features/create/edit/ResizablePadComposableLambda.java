/*
 * Captures the full argument set of a picker dialog: the pad, three callbacks, two flags, a title,
 * a list of values and two ints. This lets the dialog be recomposed later from just a Composer and
 * change flags. Invoke passes every field through in constructor order, followed by the two
 * arguments.
 */
package com.belnonia.instrument.features.create.edit;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.create.EditablePad;

import java.util.List;

import ra.l_2;
import ra.p_2;

public final class ResizablePadComposableLambda implements p_2 {
    public final int variant;
    public final EditablePad pad;
    public final ra.a_2 onClick;
    public final l_2 onDrag;
    public final l_2 onRelease;
    public final boolean enabled;
    public final String title;
    public final List values;
    public final boolean expanded;
    public final int index;
    public final int count;

    /**
     * The variant comes last. 0 targets the image picker dialog and any other value the sound
     * picker dialog.
     */
    public ResizablePadComposableLambda(EditablePad pad, ra.a_2 onClick, l_2 onDrag, l_2 onRelease, boolean enabled, String title, List values, boolean expanded, int index, int count, int variant) {
        this.variant = variant;
        this.pad = pad;
        this.onClick = onClick;
        this.onDrag = onDrag;
        this.onRelease = onRelease;
        this.enabled = enabled;
        this.title = title;
        this.values = values;
        this.expanded = expanded;
        this.index = index;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.variant) {
            case 0:
                // The field order here must match the target's parameter list. It is the same for
                // both variants, so adding a field means updating both calls.
                return ImagePickerDialogKt.rebuildImagePickerDialog(this.pad, this.onClick, this.onDrag, this.onRelease, this.enabled, this.title, this.values, this.expanded, this.index, this.count, (Composer) p1, ((Integer) p2).intValue());
            default:
                return SoundPickerDialogKt.updateSoundPickerDialog(this.pad, this.onClick, this.onDrag, this.onRelease, this.enabled, this.title, this.values, this.expanded, this.index, this.count, (Composer) p1, ((Integer) p2).intValue());
        }
    }
}
