/*
 * Names the about-menu entries, from buying premium to social links.
 */
package com.belnonia.percussao.adapters

enum class MenuAboutEnum {
    BUY_PREMIUM,
    MORE_FREE_APPS,
    YOUTUBE,
    INSTAGRAM,
    RATE,
    SHARE,
    FACEBOOK,
    TWITTER,
}
