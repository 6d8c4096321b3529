package com.belnonia.instrument.core.ads

/**
 * Where ads are shown. Each key names the placement's ad unit id in InstrumentConfig's AdMob maps.
 */
enum class BannerAdPlacement(val key: String) {
    MAIN_MENU("main_menu"),
}

enum class InterstitialAdPlacement(val key: String) {
    POST_RECORDING("post_recording"),
}

enum class RewardedAdPlacement(val key: String) {
    UNLOCK_KIT("unlock_kit"),
    UNLOCK_LOOP("unlock_loop"),
}
