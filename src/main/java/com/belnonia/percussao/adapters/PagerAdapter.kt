/*
 * Supplies the kit center pages to a ViewPager2, one page per entry in contents, and chooses each
 * page's fragment by its position.
 */
package com.belnonia.percussao.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.belnonia.percussao.fragments.KitCenterDefault
import com.belnonia.percussao.fragments.KitCenterPremium
import com.belnonia.percussao.fragments.KitCenterUser

class PagerAdapter(fa: FragmentActivity, private val contents: List<String>) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int = contents.size

    override fun createFragment(position: Int): Fragment {
        // Pages 0 to 2 map to the default, user and premium kits; any further page falls back to
        // the default kit fragment.
        return when (position) {
            0 -> KitCenterDefault()
            1 -> KitCenterUser()
            2 -> KitCenterPremium()
            else -> KitCenterDefault()
        }
    }
}
