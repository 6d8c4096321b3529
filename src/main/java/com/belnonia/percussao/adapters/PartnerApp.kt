package com.belnonia.percussao.adapters

/** Another app of the maker, as the menu's "other apps" list shows it: string and drawable ids, its package. */
class PartnerApp(val nameRes: Int, val iconRes: Int, val descRes: Int, val screenshots: List<Int>, val pkg: String)
