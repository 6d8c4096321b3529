/*
 * Zero-argument callback that calls one of nine screen handlers, chosen by switching_field, each
 * taking three captured values. Four constructors fill the three Object fields, each storing its
 * arguments in a different slot order. invoke() casts each slot back to the type the selected
 * handler needs. The constructor used therefore decides where each argument lands, and that
 * placement must match the case that reads it.
 */
package com.belnonia.instrument;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.auth.LoginScreenKt;
import com.belnonia.instrument.features.create.ListUserKitsScreenKt;
import com.belnonia.instrument.features.create.ListUserKitsViewModel;
import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;
import com.belnonia.instrument.features.play.kits.KitCenterViewModel;
import com.belnonia.instrument.features.play.kits.KitsTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabViewModel;
import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.premium.PremiumViewModel;
import com.belnonia.instrument.features.profile.ProfileCompletionScreenKt;
import com.belnonia.instrument.features.profile.SocialPlatform;
import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import signin.BlobStringArrayItem;

import purchase.PurchaseHost;

import coroutines.CoroutineScope;

import lambdas.Function0;
import lambdas.Function1;

public final class ScreenSwitchAction implements Function0 {

    /**
     * Slots hold different types per mode, for example a State in mode 0, a BlobStringArrayItem in
     * mode 1 and a String in mode 7.
     */
    public final Object action1;
    public final Object action2;
    public final Object target;
    // Selects which callback invoke() runs.
    public final int switching_field;

    @Override
    public final Object invoke() {
        // Values 0 to 7 each pick one handler; 8 and any other value fall to chooseMusicOption.
        switch (this.switching_field) {
            case 0:
                return InstrumentRootKt.onStartupDone((MutableState) this.target, (State) this.action1, (MutableState) this.action2);
            case 1:
                return LoginScreenKt.onLoginButtonClicked((CoroutineScope) this.action2, (MutableState) this.target, (BlobStringArrayItem) this.action1);
            case 2:
                return ListUserKitsScreenKt.launchKitsRefresh((CoroutineScope) this.action2, (ListUserKitsViewModel) this.action1, (MutableState) this.target);
            case 3:
                return KitsTabContentKt.onPullToRefresh((CoroutineScope) this.action2, (KitCenterViewModel) this.action1, (MutableState) this.target);
            case 4:
                return LoopsTabContentKt.launchLoopsInit((CoroutineScope) this.action2, (LoopsTabViewModel) this.action1, (MutableState) this.target);
            case 5:
                // Reads target as the PurchaseHost and action2 as the view model, which matches
                // the constructor that stores obj in target and obj2 in action2.
                return BuyPremiumScreenKt.onSubscribeClicked((PurchaseHost) this.target, (PremiumViewModel) this.action2, (State) this.action1);
            case 6:
                return ProfileCompletionScreenKt.onSocialPlatformSelected((Function1) this.target, (SocialPlatform) this.action2, (Function0) this.action1);
            case 7:
                return ExpandableSearchBarKt.selectMenuItem((Function1) this.action2, (String) this.action1, (MutableState) this.target);
            default:
                return InstrumentHeaderKt.chooseMusicOption((Context) this.action2, (Function0) this.action1, (MutableState) this.target);
        }
    }

    /**
     * Fixed to mode 1: the scope goes to action2, the state to target and the item to action1.
     */
    public ScreenSwitchAction(CoroutineScope coroutineScope, MutableState mutableState, BlobStringArrayItem blobStringArrayItem) {
        this.switching_field = 1;
        this.action2 = coroutineScope;
        this.target = mutableState;
        this.action1 = blobStringArrayItem;
    }

    /**
     * Fixed to mode 0, storing in the order target, action1, action2, which is the order
     * onStartupDone reads them.
     */
    public ScreenSwitchAction(MutableState mutableState, State state, MutableState mutableState2) {
        this.switching_field = 0;
        this.target = mutableState;
        this.action1 = state;
        this.action2 = mutableState2;
    }

    /**
     * Stores in the order target, action2, action1; this fits modes 5 and 6, whose handlers take
     * the target value first.
     */
    public ScreenSwitchAction(Object obj, Object obj2, Object obj3, int i) {
        this.switching_field = i;
        this.target = obj;
        this.action2 = obj2;
        this.action1 = obj3;
    }

    /**
     * Stores in the order action2, action1, target; this fits handlers that take a scope, Context
     * or other object first and a MutableState last, as in modes 2, 3, 4, 7 and 8.
     */
    public ScreenSwitchAction(Object obj, Object obj2, MutableState mutableState, int i) {
        this.switching_field = i;
        this.action2 = obj;
        this.action1 = obj2;
        this.target = mutableState;
    }
}
