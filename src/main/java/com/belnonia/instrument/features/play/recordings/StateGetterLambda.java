/*
 * Runs one of nine no-argument actions on a captured MutableState, chosen by kind. Each call goes
 * to a static function in RecordingsListScreenKt for kinds 0 to 2, or in RecordingsTabContentKt
 * for kinds 3 to 7 and the default. The state is held by reference, so an update made here is
 * visible to every composable reading that MutableState.
 */
package com.belnonia.instrument.features.play.recordings;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateGetterLambda implements Function0 {
    // Selects which state update invoke() performs.
    public final int kind;
    public final MutableState state;

    public StateGetterLambda(final MutableState state, final int kind) {
        this.kind = kind;
        this.state = state;
    }

    /**
     * Returns the target's result, which lets the instance act as a Function0 callback.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                // Catches kind 8 and above as well as negative values, so all of them run
                // dismissDeleteDialog.
                return RecordingsTabContentKt.dismissDeleteDialog(this.state);
            }
            case 0: {
                return RecordingsListScreenKt.hideDeleteDialog(this.state);
            }
            case 1: {
                // Instances built on one MutableState with kinds 1 and 2 act on the same value,
                // one through showMenu and one through hideMenu.
                return RecordingsListScreenKt.showMenu(this.state);
            }
            case 2: {
                return RecordingsListScreenKt.hideMenu(this.state);
            }
            case 3: {
                return RecordingsTabContentKt.dismissPrompt(this.state);
            }
            case 4: {
                // Kinds 4 and 5 open different dialogs, so swapping the kind changes which dialog
                // a click shows.
                return RecordingsTabContentKt.openPublishDialog(this.state);
            }
            case 5: {
                return RecordingsTabContentKt.openDeleteDialog(this.state);
            }
            case 6: {
                return RecordingsTabContentKt.dismissDialogState(this.state);
            }
            case 7: {
                return RecordingsTabContentKt.resetDialogFlag(this.state);
            }
        }
    }
}
