/*
 * Holds public profile links and opens a link with an ACTION_VIEW intent, aimed at a given app
 * package when one is passed and otherwise at whatever handler the system picks.
 */
package com.belnonia.percussao.constants

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object Social {

    const val FACEBOOK = "https://www.facebook.com/exampleapp"
    const val TWITTER = "https://twitter.com/example_app"
    const val YOUTUBE_CONFIRM = "https://www.youtube.com/c/ExampleChannel?sub_confirmation=1"
    const val INSTAGRAM = "https://www.instagram.com/examplestudio/"

    fun openApp(url: String, pkg: String?, ctx: Context) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // A null package leaves the intent implicit from the start.
        if (pkg != null) {
            intent.setPackage(pkg)
        }
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If the named package cannot handle the intent, it retries with a fresh intent that
            // has no package set, so any app able to view the URL can open it.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
