/*
 * Holds an ExportState.Success and, when Compose calls it with a Composer and an int flag, shows
 * it through one of two composables. Kind 0 selects
 * RecordingsListScreenKt.buildExportSuccessMessage; all other values select
 * RecordingsTabContentKt.renderExportSuccessMessage.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ExportSuccessLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final ExportState.Success success;

    public ExportSuccessLambda(final ExportState.Success success, final int kind) {
        this.kind = kind;
        this.success = success;
    }

    /**
     * o is cast to Composer and o2 unboxed from Integer before either branch runs its target.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                return RecordingsTabContentKt.renderExportSuccessMessage(this.success, (Composer) o, (int) o2);
            }
            case 0: {
                return RecordingsListScreenKt.buildExportSuccessMessage(this.success, (Composer) o, (int) o2);
            }
        }
    }
}
