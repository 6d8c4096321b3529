/*
 * Zero-argument callback with six captured values that calls forwardShowRewardedAd, toggleKitLike
 * or togglePadSoundPreview, chosen by switching_field. The single constructor stores its arguments
 * in order into target and action1 to action5. invoke() casts each slot to the type that the
 * selected handler takes in that position.
 */
package com.belnonia.instrument.core.ads;

import android.app.Activity;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.community.CommunityViewModel;
import com.belnonia.instrument.features.community.KitDetailScreenKt;
import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.create.EditablePad;
import com.belnonia.instrument.features.create.edit.SoundPickerDialogKt;

import coroutines.CoroutineScope;

import lambdas.Function0;
import lambdas.Function1;

public final class AdSwitchAction implements Function0 {

    public final Object action1;
    public final Object action2;
    public final Object action3;
    public final Object action4;
    public final Object action5;
    public final Object target;
    // Selects which callback invoke() runs.
    public final int switching_field;

    @Override
    public final Object invoke() {
        // Only 0 and 1 have their own case; 2 and every other value run togglePadSoundPreview.
        switch (this.switching_field) {
            case 0:
                return RewardedAdManager.forwardShowRewardedAd((RewardedAdManager) this.target, (Activity) this.action1, (String) this.action2, (Function0) this.action3, (Function0) this.action4, (Function1) this.action5);
            case 1:
                return KitDetailScreenKt.toggleKitLike((State) this.target, (CoroutineScope) this.action1, (CommunityViewModel) this.action2, (PublishedKit) this.action3, (MutableState) this.action4, (MutableState) this.action5);
            default:
                return SoundPickerDialogKt.togglePadSoundPreview((EditablePad) this.target, (CoroutineScope) this.action1, (MutableState) this.action2, (MutableState) this.action3, (MutableState) this.action4, (MutableState) this.action5);
        }
    }

    /**
     * Arguments map by position, obj to target, obj2 to action1 and on to obj6 in action5, with i
     * as the mode. In mode 0, obj must be the RewardedAdManager and obj2 the Activity, or the cast
     * in invoke() fails.
     */
    public AdSwitchAction(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, int i) {
        this.switching_field = i;
        this.target = obj;
        this.action1 = obj2;
        this.action2 = obj3;
        this.action3 = obj4;
        this.action4 = obj5;
        this.action5 = obj6;
    }
}
