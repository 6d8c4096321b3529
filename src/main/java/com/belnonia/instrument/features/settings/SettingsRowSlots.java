/*
 * Routes fifteen stateless slot bodies through one three-argument function class that takes a
 * receiver scope, a Composer and an int. The bodies come from the settings screen, the shared kit
 * components, the kit info dialog and two notification screens. The index is the only field and
 * decides both which singleton body runs and which scope type the first argument is cast to.
 * Indices 9 and 12 expect a ColumnScope and all others a RowScope, so an instance built with 9 or
 * 12 must be given a ColumnScope.
 */
package com.belnonia.instrument.features.settings;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.belnonia.instrument.features.notifications.ComposableSingletons$KitNotificationScreenKt;
import com.belnonia.instrument.features.notifications.ComposableSingletons$LoopNotificationScreenKt;
import com.belnonia.instrument.shared.ComposableSingletons$KitComponentsKt;
import com.belnonia.instrument.shared.ComposableSingletons$KitInfoDialogKt;

import kotlin.jvm.functions.Function3;

public final class SettingsRowSlots implements Function3 {
    public final int index;

    public SettingsRowSlots(int i) {
        this.index = i;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Unboxed before the switch, so every branch sees the same int.
        int intValue = ((Number) obj3).intValue();
        switch (this.index) {
            case 0:
                return ComposableSingletons$SettingsScreenKt.d((RowScope) obj, (Composer) obj2, intValue);
            case 1:
                return ComposableSingletons$SettingsScreenKt.m((RowScope) obj, (Composer) obj2, intValue);
            case 2:
                return ComposableSingletons$SettingsScreenKt.i((RowScope) obj, (Composer) obj2, intValue);
            case 3:
                return ComposableSingletons$KitComponentsKt.e((RowScope) obj, (Composer) obj2, intValue);
            case 4:
                return ComposableSingletons$KitComponentsKt.j((RowScope) obj, (Composer) obj2, intValue);
            case 5:
                return ComposableSingletons$KitComponentsKt.g((RowScope) obj, (Composer) obj2, intValue);
            case 6:
                return ComposableSingletons$KitComponentsKt.h((RowScope) obj, (Composer) obj2, intValue);
            case 7:
                return ComposableSingletons$KitComponentsKt.k((RowScope) obj, (Composer) obj2, intValue);
            case 8:
                return ComposableSingletons$KitInfoDialogKt.e((RowScope) obj, (Composer) obj2, intValue);
            // This branch casts the receiver to ColumnScope, so passing a RowScope here throws
            // ClassCastException.
            case 9:
                return ComposableSingletons$KitNotificationScreenKt.c((ColumnScope) obj, (Composer) obj2, intValue);
            case 10:
                return ComposableSingletons$KitNotificationScreenKt.d((RowScope) obj, (Composer) obj2, intValue);
            case 11:
                return ComposableSingletons$KitNotificationScreenKt.b((RowScope) obj, (Composer) obj2, intValue);
            case 12:
                return ComposableSingletons$LoopNotificationScreenKt.e((ColumnScope) obj, (Composer) obj2, intValue);
            case 13:
                return ComposableSingletons$LoopNotificationScreenKt.f((RowScope) obj, (Composer) obj2, intValue);
            // Index 14 and any value outside 0 to 13 end up here.
            default:
                return ComposableSingletons$LoopNotificationScreenKt.d((RowScope) obj, (Composer) obj2, intValue);
        }
    }
}
