/*
 * Captures one action. When invoked with no arguments, it hands that action to one of three header
 * handlers, chosen by the variant.
 */
package com.belnonia.instrument.features.create.edit;

public final class HeaderActionSupplier implements ra.a_2 {
    public final int variant;
    /**
     * An a_2 for variants 0 and 1 and an s3.c0_2 for any other value, cast only at invoke time.
     */
    public final Object action;

    public HeaderActionSupplier(Object action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return EditKitHeaderKt.addPadToKitAndInvoke((ra.a_2) this.action);
            case 1:
                return EditKitHeaderKt.saveKitChangesAndInvoke((ra.a_2) this.action);
            default:
                return EditKitHeaderKt.navigateBackIfPresent((s3.c0_2) this.action);
        }
    }
}
