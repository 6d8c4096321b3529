/*
 * Holds an ExportState.Error and renders its message through one of two composables when Compose
 * supplies a Composer and an int flag. Kind 0 uses RecordingsListScreenKt.buildExportErrorMessage;
 * any other value uses RecordingsTabContentKt.renderExportErrorMessage.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class ExportErrorLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final ExportState.Error error;

    public ExportErrorLambda(final ExportState.Error error, final int kind) {
        this.kind = kind;
        this.error = error;
    }

    /**
     * o2 is unboxed from Integer, so it must not be null.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                return RecordingsTabContentKt.renderExportErrorMessage(this.error, (Composer) o, (int) o2);
            }
            case 0: {
                return RecordingsListScreenKt.buildExportErrorMessage(this.error, (Composer) o, (int) o2);
            }
        }
    }
}
