/*
 * Persists the premium flag as a boolean in private shared preferences. isPremium returns false
 * until setIsPremium has stored a value, and apply writes to disk asynchronously.
 */
package com.belnonia.percussao.other

import android.content.Context

object PremiumUser {

    fun isPremium(ctx: Context): Boolean {

        val sharedPreferences = ctx.getSharedPreferences(
            "global_preferences_key",
            Context.MODE_PRIVATE
        )
        return sharedPreferences.getBoolean("premium_user", false)
    }

    fun setIsPremium(ctx: Context, isPremium: Boolean) {

        val sharedPreferences = ctx.getSharedPreferences(
            "global_preferences_key",
            Context.MODE_PRIVATE
        )
        val edit = sharedPreferences.edit()
        edit.putBoolean("premium_user", isPremium)
        edit.apply()

    }
}
