/*
 * Shows a fixed list of two partner apps in a single-column grid, with display left to
 * MenuOtherAppsAdapter. Each entry is built from string and drawable resource ids, a list of
 * screenshot drawables and a package-style identifier.
 */
package com.belnonia.percussao.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.MenuOtherAppsAdapter
import com.belnonia.percussao.adapters.PartnerApp

class MenuOtherApps : Fragment(){
    /**
     * Null until onCreateView assigns the inflated view's context.
     */
    private var ctx: Context? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.menu_other_apps, null)
        view.layoutParams = ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val rvMenuOtherApps: RecyclerView = view.findViewById(R.id.rvMenuOtherApps)
        // A span count of 1 lays out one item per row, like a vertical list.
        rvMenuOtherApps.layoutManager = GridLayoutManager(view.context, 1)

        // The order here is the display order. The screenshot lists differ in length: one entry
        // against seven.
        val otherApps = mutableListOf(PartnerApp(
            R.string.app_virtual_megapiano,
            R.drawable.partner_app_megapiano_icon,
            R.string.app_megapiano_description,
            listOf(
                R.drawable.megapiano_screenshot_1,
            ),
            "com.belnonia.megapiano"
        ),PartnerApp(
            R.string.app_megadrum,
            R.drawable.partner_app_megadrum,
            R.string.app_virtual_megadrum_description,
            listOf(
                R.drawable.megadrum_screenshot_1,
                R.drawable.megadrum_screenshot_2,
                R.drawable.megadrum_screenshot_3,
                R.drawable.megadrum_screenshot_4,
                R.drawable.megadrum_screenshot_5,
                R.drawable.megadrum_screenshot_6,
                R.drawable.megadrum_screenshot_7
            ),
            "com.belnonia.percussao"
        )
        )

        rvMenuOtherApps.adapter = MenuOtherAppsAdapter(otherApps)

        ctx = view.context

        return view
    }

    /**
     * Matches only Brazilian Portuguese. pt_BR gives true, while pt_PT or a bare pt locale gives
     * false, because the country must also equal BR. It reads the configuration's primary locale.
     */
    private fun userLanguageIsPortuguese(context: Context): Boolean{
        val locale = context.resources.configuration.locale
        return (locale.language == "pt" && locale.country == "BR")
    }
}
