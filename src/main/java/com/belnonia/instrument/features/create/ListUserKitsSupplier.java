/*
 * Exposes one captured target as a no-argument supplier. Kinds 0 and 1 resolve directories through
 * KitImageCacheManager, and any other kind calls navigateToProfile with a c0_2.
 */
package com.belnonia.instrument.features.create;

import kotlin.jvm.functions.Function0;

import s3.c0_2;

public final class ListUserKitsSupplier implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * Must be a KitImageCacheManager for kinds 0 and 1 and a c0_2 otherwise; the cast happens only
     * at invoke time.
     */
    public final Object target;

    public ListUserKitsSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return KitImageCacheManager.resolveKitsDirectory((KitImageCacheManager) this.target);
            case 1:
                return KitImageCacheManager.resolveImagesDirectory((KitImageCacheManager) this.target);
            default:
                return ListUserKitsScreenKt.navigateToProfile((c0_2) this.target);
        }
    }
}
