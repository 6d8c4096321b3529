/*
 * Defers unlocking a kit or a loop through an AdManager. Kind 0 passes a Kit and a
 * KitCenterViewModel to unlockKitWithAd, and any other kind passes a Loop and a LoopsTabViewModel
 * to unlockLoopWithAd. Both calls also get the same context, scope, AdManager, snackbar host,
 * handler and state.
 */
package com.belnonia.instrument.features.play.kits;

import android.content.Context;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.ViewModel;

import com.belnonia.instrument.core.ads.AdManager;
import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel;

import async.TaskScope;

import lambdas.Action;
import lambdas.Handler;

public final class KitTabSupplier implements Action {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * Holds a Kit or a Loop depending on kind, and viewModel must be the matching view model type
     * or invoke() throws ClassCastException.
     */
    public final Object item;
    public final Context context;
    public final TaskScope scope;
    public final AdManager adManager;
    public final SnackbarHostState snackbarState;
    public final ViewModel viewModel;
    public final Handler onAction;
    public final MutableState state;

    /**
     * One constructor serves both kinds, so nothing checks that item and model agree with kind
     * until invoke() casts them.
     */
    public KitTabSupplier(Object obj, Context context, TaskScope taskScope, AdManager adManager, SnackbarHostState snackbarState, ViewModel model, Handler function1, MutableState mutableState, int i) {
        this.kind = i;
        this.item = obj;
        this.context = context;
        this.scope = taskScope;
        this.adManager = adManager;
        this.snackbarState = snackbarState;
        this.viewModel = model;
        this.onAction = function1;
        this.state = mutableState;
    }

    @Override // lambdas.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitsTabContentKt.unlockKitWithAd((Kit) this.item, this.context, this.scope, this.adManager, this.snackbarState, (KitCenterViewModel) this.viewModel, this.onAction, this.state);
            default:
                // Both unlock calls take the same argument order, so only item and viewModel
                // change between the two branches.
                return LoopsTabContentKt.unlockLoopWithAd((Loop) this.item, this.context, this.scope, this.adManager, this.snackbarState, (LoopsTabViewModel) this.viewModel, this.onAction, this.state);
        }
    }
}
