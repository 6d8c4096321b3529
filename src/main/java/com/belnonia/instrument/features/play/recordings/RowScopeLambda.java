/*
 * Supplies row content: invoke receives a RowScope, Composer and int flag and passes them to one
 * of eight parameterless functions chosen by kind. Kinds 0 to 2 use
 * ComposableSingletons$RecordingsListScreenKt. Kinds 3 to 6 and any other value use
 * ComposableSingletons$RecordingsTabContentKt. An instance holds only its kind, so nothing else
 * changes what it renders.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

public final class RowScopeLambda implements Function3 {
    // Selects which composable invoke() forwards to.
    public final int kind;

    public RowScopeLambda(final int kind) {
        this.kind = kind;
    }

    /**
     * o is cast to RowScope, o2 to Composer, and o3 is unboxed from Integer.
     */
    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        switch (this.kind) {
            default: {
                // dialogCancelTextContent is separate from cancelTextContent at kind 5, so an
                // unlisted kind renders this text instead of failing.
                return ComposableSingletons$RecordingsTabContentKt.dialogCancelTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 0: {
                // Kinds 0 to 2 use the list screen's holder; kinds 3 to 6 reuse the same names on
                // the tab content holder.
                return ComposableSingletons$RecordingsListScreenKt.retryTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 1: {
                return ComposableSingletons$RecordingsListScreenKt.deleteTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 2: {
                return ComposableSingletons$RecordingsListScreenKt.cancelTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 3: {
                return ComposableSingletons$RecordingsTabContentKt.retryTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 4: {
                return ComposableSingletons$RecordingsTabContentKt.publishTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 5: {
                // Kind 5 and kind 2 share the name cancelTextContent but call different holders.
                return ComposableSingletons$RecordingsTabContentKt.cancelTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
            case 6: {
                return ComposableSingletons$RecordingsTabContentKt.deleteTextContent((RowScope)o, (Composer)o2, (int)o3);
            }
        }
    }
}
