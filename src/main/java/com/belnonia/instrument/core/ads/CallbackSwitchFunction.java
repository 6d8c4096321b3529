/*
 * One-argument callback that passes a captured Function1, together with the incoming argument, to
 * one of three handlers chosen by switching_field.
 */
package com.belnonia.instrument.core.ads;

import com.belnonia.instrument.features.notifications.PushNotificationManager;
import com.belnonia.instrument.features.play.Loop;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;

import lambdas.Function1;

public final class CallbackSwitchFunction implements Function1 {

    // Selects which callback invoke() runs.
    public final int switching_field;
    public final Function1 callback;

    @Override
    public final Object invoke(Object p) {
        switch (this.switching_field) {
            case 0:
                return RewardedAdManager.invokeCallbackWithKey((String) p, this.callback);
            case 1:
                return LoopsTabContentKt.onLoopSelected(this.callback, (Loop) p);
            default:
                return PushNotificationManager.logTokenRetrieved((String) p, this.callback);
        }
    }

    public CallbackSwitchFunction(Function1 function1, int i) {
        this.switching_field = i;
        this.callback = function1;
    }
}
