/*
 * Defers the confirm step of unlocking either a kit or a loop. The first constructor sets kind 0
 * and stores a Kit with a KitCenterViewModel, and the second sets kind 1 and stores a Loop with a
 * LoopsTabViewModel. Both fill the same fields, typed broadly as Object and ViewModel so one class
 * can hold either case. invoke() casts item and viewModel back by kind and calls confirmKitUnlock
 * or confirmLoopUnlock.
 */
package com.belnonia.instrument.features.play.kits;

import android.content.Context;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.ViewModel;

import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel;

import async.TaskScope;

import lambdas.Action;
import lambdas.Handler;

public final class KitTabLambdaSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * A Kit for kind 0 and a Loop for kind 1. viewModel pairs with it as a KitCenterViewModel or a
     * LoopsTabViewModel.
     */
    public final Object item;
    public final TaskScope scope;
    public final MutableState state;
    public final SnackbarHostState snackbarState;
    public final Context context;
    public final ViewModel viewModel;
    public final Handler onAction;

    public KitTabLambdaSupplier(Kit kit, TaskScope taskScope, KitCenterViewModel kitCenterViewModel, Handler function1, SnackbarHostState snackbarState, Context context, MutableState mutableState) {
        this.kind = 0;
        this.item = kit;
        this.scope = taskScope;
        this.viewModel = kitCenterViewModel;
        this.onAction = function1;
        this.snackbarState = snackbarState;
        this.context = context;
        this.state = mutableState;
    }

    /**
     * Parameter order differs from the first constructor: the view model comes second and the task
     * scope fourth, but both land in the same fields.
     */
    public KitTabLambdaSupplier(Loop loop, LoopsTabViewModel loopsTabViewModel, Handler function1, TaskScope taskScope, MutableState mutableState, SnackbarHostState snackbarState, Context context) {
        this.kind = 1;
        this.item = loop;
        this.scope = taskScope;
        this.viewModel = loopsTabViewModel;
        this.onAction = function1;
        this.snackbarState = snackbarState;
        this.context = context;
        this.state = mutableState;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitsTabContentKt.confirmKitUnlock((Kit) this.item, this.scope, (KitCenterViewModel) this.viewModel, this.onAction, this.snackbarState, this.context, this.state);
            default:
                // Loop unlock takes its arguments in a different order from kit unlock: the view
                // model and handler come before the scope, and the state comes before the snackbar
                // host and context.
                return LoopsTabContentKt.confirmLoopUnlock((Loop) this.item, (LoopsTabViewModel) this.viewModel, this.onAction, this.scope, this.state, this.snackbarState, this.context);
        }
    }
}
