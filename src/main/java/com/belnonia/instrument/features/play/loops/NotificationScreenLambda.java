/*
 * Holds a title, a Function0 and an int so that one of four error or notification screen
 * composables can be replayed when Compose calls it with a Composer and an int flag. The kind
 * value picks the target. Any value other than 0, 1 or 2 goes to
 * LoopNotificationScreenKt.recomposeScreen.
 */
package com.belnonia.instrument.features.play.loops;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.notifications.KitNotificationScreenKt;
import com.belnonia.instrument.features.notifications.LoopNotificationScreenKt;
import com.belnonia.instrument.shared.KitComponentsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class NotificationScreenLambda implements Function2 {
    // Selects which composable invoke() forwards to.
    public final int kind;
    public final String title;
    public final Function0 content;
    public final int changed;

    /**
     * The onRetry argument is stored as content, and every branch passes it to its target right
     * after the title.
     */
    public NotificationScreenLambda(final String title, final Function0 onRetry, final int changed, final int kind) {
        this.kind = kind;
        this.title = title;
        this.content = onRetry;
        this.changed = changed;
    }

    /**
     * Every branch forwards title, content and changed in the same order; only the target differs.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Catches every kind outside 0 to 2, including negative values.
                return LoopNotificationScreenKt.recomposeScreen(this.title, this.content, this.changed, (Composer) o, (int) o2);
            }
            case 0: {
                return LoopsTabContentKt.invokeErrorLoopsContent(this.title, this.content, this.changed, (Composer) o, (int) o2);
            }
            case 1: {
                return KitComponentsKt.recomposeKitErrorContent(this.title, this.content, this.changed, (Composer) o, (int) o2);
            }
            case 2: {
                return KitNotificationScreenKt.KitNotificationScreenUpdate(this.title, this.content, this.changed, (Composer) o, (int) o2);
            }
        }
    }
}
