/*
 * Wraps one of two single-argument callbacks in one Handler class, chosen by kind: kind 0 compares
 * the stored Music with the argument, and any other kind navigates the stored NavigatorHandler to
 * the String argument.
 */
package com.belnonia.instrument.features.play;

import lambdas.Handler;

import navigation.NavigatorHandler;

public final class PlayDispatchFunction1 implements Handler {
    // Selects which body invoke() runs
    public final int kind;
    public final Object target;

    public PlayDispatchFunction1(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // lambdas.Handler
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return DeviceMusicRepository.isSameMusic((Music) this.target, (Music) obj);
            default:
                // Every kind other than 0 lands here, so target must be a NavigatorHandler, or the
                // cast throws ClassCastException.
                return PlayKitScreenKt.navigateTo((NavigatorHandler) this.target, (String) obj);
        }
    }
}
