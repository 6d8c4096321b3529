/*
 * Captures the arguments of a composable so Compose can call it later with a Composer and an int:
 * kind 0 renders the play kit content, and kind 1 renders the instrument header. Each constructor
 * fixes kind and fills the shared fields. invoke() then reads the fields back in the order that
 * constructor took them. The label, subtitle and items fields are typed Object because the two
 * kinds store different types in them, and invoke() casts them back by kind.
 */
package com.belnonia.instrument.features.play;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;

import java.util.List;

import lambdas.Action;
import lambdas.BiHandler;
import lambdas.Handler;

public final class PlayKitContentComposable implements BiHandler {
    // Selects which body invoke() runs
    public final int kind;
    /**
     * Holds a String for kind 0 but a LoopPlayerState for kind 1. Likewise, subtitle and items
     * hold a String and a List for kind 0 but Action callbacks for kind 1.
     */
    public final Object label;
    public final Object subtitle;
    public final Object items;
    public final Handler onSelect;
    public final boolean enabled;
    public final double progress;
    public final Action onClick;
    public final MediaPlayerState playerState;
    public final Action onToggle;
    public final Handler onChange;
    public final Handler onDismiss;
    public final Handler onRetry;
    public final int selectedIndex;
    public final int pageCount;
    public final int mode;

    /**
     * Sets kind 0. The three trailing ints go back to renderPlayKitContent unchanged, just before
     * the Composer and the Compose int.
     */
    public PlayKitContentComposable(String str, String str2, List playContent, Handler function1, boolean z, double d, Action function0, MediaPlayerState mediaPlayerState, Action function02, Handler function12, Handler function13, Handler function14, int i, int i2, int i3) {
        this.kind = 0;
        this.label = str;
        this.subtitle = str2;
        this.items = playContent;
        this.onSelect = function1;
        this.enabled = z;
        this.progress = d;
        this.onClick = function0;
        this.playerState = mediaPlayerState;
        this.onToggle = function02;
        this.onChange = function12;
        this.onDismiss = function13;
        this.onRetry = function14;
        this.selectedIndex = i;
        this.pageCount = i2;
        this.mode = i3;
    }

    /**
     * Sets kind 1 and stores the loop player state and two extra actions in the Object fields
     * label, subtitle and items, so invoke() must cast them back as LoopPlayerState, Action and
     * Action.
     */
    public PlayKitContentComposable(boolean z, double d, Action function0, Action function02, LoopPlayerState loopPlayerState, Action function03, Handler function1, MediaPlayerState mediaPlayerState, Action function04, Handler function12, Handler function13, Handler function14, int i, int i2, int i3) {
        this.kind = 1;
        this.enabled = z;
        this.progress = d;
        this.onClick = function0;
        this.onToggle = function02;
        this.label = loopPlayerState;
        this.subtitle = function03;
        this.onSelect = function1;
        this.playerState = mediaPlayerState;
        this.items = function04;
        this.onChange = function12;
        this.onDismiss = function13;
        this.onRetry = function14;
        this.selectedIndex = i;
        this.pageCount = i2;
        this.mode = i3;
    }

    @Override // lambdas.BiHandler
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String str = (String) this.label;
                String str2 = (String) this.subtitle;
                List list = (List) this.items;
                Composer composer = (Composer) obj;
                // Unboxing the Integer throws NullPointerException if the caller passes null.
                int intValue = (Integer) obj2;
                return PlayKitScreenKt.renderPlayKitContent(str, str2, list, this.onSelect, this.enabled, this.progress, this.onClick, this.playerState, this.onToggle, this.onChange, this.onDismiss, this.onRetry, this.selectedIndex, this.pageCount, this.mode, composer, intValue);
            // Any kind other than 0 runs this branch, and it works only for objects built by the
            // second constructor, since the casts assume that constructor's field layout.
            default:
                LoopPlayerState loopPlayerState = (LoopPlayerState) this.label;
                Action function0 = (Action) this.subtitle;
                Action function02 = (Action) this.items;
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                // Arguments go out in the same order the second constructor took them, so the
                // reuse of label, subtitle and items does not reorder the call.
                return InstrumentHeaderKt.instrumentHeaderContent(this.enabled, this.progress, this.onClick, this.onToggle, loopPlayerState, function0, this.onSelect, this.playerState, function02, this.onChange, this.onDismiss, this.onRetry, this.selectedIndex, this.pageCount, this.mode, composer2, intValue2);
        }
    }
}
