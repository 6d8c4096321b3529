package com.belnonia.instrument.features.settings

/**
 * A partner app entry.
 *
 * @param name        Display name of the app
 * @param description Short description of the app
 * @param iconRes     Drawable resource ID of the app icon
 * @param screenshots Drawable resource IDs of the app screenshots
 * @param appPackage  Android package name of the app
 * @param utmCampaign Campaign identifier for this app
 */
data class PartnerApp(
    val name: String,
    val description: String,
    val iconRes: Int,
    val screenshots: List<Int>,
    val appPackage: String,
    val utmCampaign: String
)
