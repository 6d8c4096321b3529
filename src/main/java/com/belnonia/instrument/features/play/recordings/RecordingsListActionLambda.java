/*
 * Wraps four no-argument actions as Function0, each bound to one captured target. For kinds 0 to 2
 * the target is cast to RecordingsListViewModel and handed to a screen, view-model or tab
 * callback. For any other kind the target must be a Function0, which invokeTabCallback receives.
 */
package com.belnonia.instrument.features.play.recordings;

import kotlin.jvm.functions.Function0;

public final class RecordingsListActionLambda implements Function0 {
    // Selects which call invoke() makes.
    public final int kind;
    /**
     * Its runtime type must suit kind: a RecordingsListViewModel for kinds 0 to 2, a Function0
     * otherwise. A mismatch only shows up as ClassCastException when invoke runs, not at
     * construction.
     */
    public final Object target;

    public RecordingsListActionLambda(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RecordingsListScreenKt.recordingsScreenCallback((RecordingsListViewModel) this.target);
            case 1:
                return RecordingsListViewModel.viewModelCallback((RecordingsListViewModel) this.target);
            case 2:
                return RecordingsTabContentKt.onTabAction((RecordingsListViewModel) this.target);
            default:
                return RecordingsTabContentKt.invokeTabCallback((Function0) this.target);
        }
    }
}
