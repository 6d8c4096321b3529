/*
 * Passes the Mobile Ads SDK's initialization-complete callback, with its status object unchanged,
 * to MyApplication.onMobileAdsInitialized.
 */
package com.belnonia.instrument.core;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        MyApplication.onMobileAdsInitialized(initializationStatus);
    }
}
