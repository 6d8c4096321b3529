/*
 * Binds a PadDownloadManager to a no-argument supplier that returns resolveKitsDirectory for kind
 * 0 and resolvePadsDirectory otherwise.
 */
package com.belnonia.instrument.features.create;

import kotlin.jvm.functions.Function0;

public final class PadDownloadSupplier implements Function0 {
    // Selects which of the shared lambda bodies this instance runs.
    public final int kind;
    /**
     * Handed to the static resolver on every call, so each invocation consults this same manager.
     */
    public final PadDownloadManager manager;

    public PadDownloadSupplier(PadDownloadManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PadDownloadManager.resolveKitsDirectory(this.manager);
            default:
                return PadDownloadManager.resolvePadsDirectory(this.manager);
        }
    }
}
