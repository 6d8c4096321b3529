/*
 * One about-menu row: title, subtitle and a drawable resource id.
 */
package com.belnonia.percussao.adapters

data class MenuAboutItem(
    val title: String,
    val subtitle: String,
    val icon: Int
)
