/*
 * Captures twenty values so a composable body can run later. invoke() takes the Composer and int
 * from Compose and forwards all fields, in constructor order, to
 * KitsTabContentKt.renderKitsContent. There is no kind switch, so every instance renders the same
 * content.
 */
package com.belnonia.instrument.features.play.kits;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import async.TaskScope;

import lambdas.BiHandler;
import lambdas.Handler;

public final class KitBoxComposable implements BiHandler {
    public final boolean enabled;
    public final Handler onAction;
    /**
     * The numbered State fields are shifted by one from the constructor parameters. The first
     * State parameter goes into state, then parameter state2 lands in state1, state3 in state2,
     * and so on up to state10 in state9.
     */
    public final State state;
    public final State state1;
    public final State state2;
    public final String title;
    public final State state3;
    public final TaskScope scope;
    public final KitCenterViewModel viewModel;
    public final State state4;
    /**
     * The field is typed BoxScope, but the constructor accepts only a BoxScopeInstance, so callers
     * must hand in that instance.
     */
    public final BoxScope boxScope;
    public final State state5;
    public final State state6;
    public final State state7;
    public final State state8;
    public final State state9;
    /**
     * mutableState, mutableState1 and mutableState2 take the constructor's mutableState,
     * mutableState2 and mutableState3 in that order.
     */
    public final MutableState mutableState;
    public final MutableState mutableState1;
    public final MutableState mutableState2;
    public final SnackbarHostState snackbarState;

    public KitBoxComposable(boolean z, Handler function1, State state, State state2, State state3, String str, State state4, TaskScope taskScope, KitCenterViewModel kitCenterViewModel, State state5, BoxScopeInstance boxScope, State state6, State state7, State state8, State state9, State state10, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, SnackbarHostState snackbarHostState) {
        this.enabled = z;
        this.onAction = function1;
        this.state = state;
        this.state1 = state2;
        this.state2 = state3;
        this.title = str;
        this.state3 = state4;
        this.scope = taskScope;
        this.viewModel = kitCenterViewModel;
        this.state4 = state5;
        this.boxScope = boxScope;
        this.state5 = state6;
        this.state6 = state7;
        this.state7 = state8;
        this.state8 = state9;
        this.state9 = state10;
        this.mutableState = mutableState;
        this.mutableState1 = mutableState2;
        this.mutableState2 = mutableState3;
        this.snackbarState = snackbarHostState;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        Composer it = (Composer) obj;
        // The int is unboxed from the Integer that Compose passes, and null would throw
        // NullPointerException.
        int intValue = (Integer) obj2;
        // Argument order must match the signature of renderKitsContent exactly. Many parameters
        // share the State type, so a swapped pair would still compile but would pass the wrong
        // state.
        return KitsTabContentKt.renderKitsContent(this.enabled, this.onAction, this.state, this.state1, this.state2, this.title, this.state3, this.scope, this.viewModel, this.state4, this.boxScope, this.state5, this.state6, this.state7, this.state8, this.state9, this.mutableState, this.mutableState1, this.mutableState2, this.snackbarState, it, intValue);
    }
}
