/*
 * Forwards a stored action to a ProfileComponentsKt click handler chosen by kind.
 */
package com.belnonia.instrument.features.profile;

import kotlin.jvm.functions.Function0;

public final class ActionLambda implements Function0 {
    public final int kind;
    public final Function0 action;
    @Override
    public final Object invoke() {
        // Kind 0 reaches the avatar handler; any other value, such as 1, reaches the kit handler.
        switch (this.kind) {
            case 0: return ProfileComponentsKt.invokeAvatarClick(this.action);
             default: return ProfileComponentsKt.invokeKitClick(this.action);
        }
    }
    public ActionLambda(int kind, Function0 action) { this.kind = kind; this.action = action; }
}
