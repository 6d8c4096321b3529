/*
 * Builds the About menu as a vertical list and turns a tapped position into an action. Each item
 * is inserted at the ordinal of its MenuAboutEnum constant. handleClick compares a list position
 * against those same ordinals, so the enum order fixes both where items appear and what they do.
 * The premium check picks the first item's title and icon and also decides whether tapping it
 * opens the purchase screen.
 */
package com.belnonia.percussao.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.MenuAboutAdapter
import com.belnonia.percussao.adapters.MenuAboutEnum
import com.belnonia.percussao.adapters.MenuAboutItem
import com.belnonia.percussao.constants.Social
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.Utils

class MenuAbout : Fragment(){

    /**
     * Holds the inflated view's context, which is read straight away for the premium check.
     */
    private lateinit var ctx: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.menu_about, null)
        view.layoutParams = ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if (view.context != null){
            ctx = view.context
        }

        val rvMenuAbout: RecyclerView = view.findViewById(R.id.rvMenuAbout)
        rvMenuAbout.layoutManager = LinearLayoutManager(activity)

        val menuAboutItems = mutableListOf<MenuAboutItem>()

        // Premium users get a confirmation item with a checked crown, and others get a purchase
        // prompt in the same slot, so handleClick's BUY_PREMIUM branch matches either one.
        if (PremiumUser.isPremium(ctx)) {
            menuAboutItems.add(MenuAboutEnum.BUY_PREMIUM.ordinal, MenuAboutItem (getString(R.string.you_are_using_the_premium_version), getString(R.string.enjoy_your_benefits), R.drawable.crown_checked)
            )
        }else{
            menuAboutItems.add(MenuAboutEnum.BUY_PREMIUM.ordinal, MenuAboutItem (getString(R.string.buy_premium), getString(R.string.buy_premium_subtitle), R.drawable.crown)
            )
        }

        // add(index, item) throws IndexOutOfBoundsException when the index exceeds the current
        // size. These calls must therefore run in an order where each ordinal is at most the
        // number of items already added; reordering enum constants without reordering these lines
        // can crash or misplace items.
        menuAboutItems.add(MenuAboutEnum.MORE_FREE_APPS.ordinal, MenuAboutItem (getString(R.string.more_free_apps), getString(R.string.more_free_apps_subtitle), R.drawable.playstore)
        )

        menuAboutItems.add(MenuAboutEnum.YOUTUBE.ordinal, MenuAboutItem (getString(R.string.youtube), getString(R.string.youtube_subtitle), R.drawable.social_youtube)
        )
        menuAboutItems.add(MenuAboutEnum.INSTAGRAM.ordinal, MenuAboutItem (getString(R.string.instagram), getString(R.string.instagram_subtitle), R.drawable.social_instagram)
        )

        menuAboutItems.add(MenuAboutEnum.RATE.ordinal, MenuAboutItem (getString(R.string.rate), getString(R.string.rate_subtitle), R.drawable.ic_baseline_thumb_up_24)
        ) // avaliar o app

        menuAboutItems.add(MenuAboutEnum.SHARE.ordinal, MenuAboutItem (getString(R.string.share), getString(R.string.share_subtitle), R.drawable.ic_baseline_share_24)
        )

        rvMenuAbout.adapter = MenuAboutAdapter(menuAboutItems.toTypedArray())

        rvMenuAbout.isNestedScrollingEnabled = false

        return view
    }

    companion object {
        fun handleClick(position: Int, ctx: Context) {
            if (position == MenuAboutEnum.RATE.ordinal){
                Utils.openGooglePlayLegacy(ctx)

            }else if (position == MenuAboutEnum.BUY_PREMIUM.ordinal) {
                if (!PremiumUser.isPremium(ctx))
                    // The cast requires ctx to be an Activity, or a ClassCastException follows.
                    // Users who are already premium get no action.
                    ActUtils.start(ctx as Activity, "activities.BuyPremiumActivity")

            }else if (position == MenuAboutEnum.SHARE.ordinal) {
                shareApp(ctx)

            }else if (position == MenuAboutEnum.MORE_FREE_APPS.ordinal) {
                // Opens the address stored in a string resource with ACTION_VIEW; startActivity
                // throws ActivityNotFoundException if nothing can handle it.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.oliveira_labs_google_play_link))))

            }else if (position == MenuAboutEnum.YOUTUBE.ordinal) {
                openSocialNetwork("youtube", ctx)

            }else if (position == MenuAboutEnum.INSTAGRAM.ordinal) {
                openSocialNetwork("instagram", ctx)

            }else if (position == MenuAboutEnum.FACEBOOK.ordinal) {
                openSocialNetwork("facebook", ctx)

            }else if (position == MenuAboutEnum.TWITTER.ordinal) {
                openSocialNetwork("twitter", ctx)

            }
        }

        private fun shareApp(ctx: Context) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND

            intent.putExtra(Intent.EXTRA_TEXT, ctx.resources.getString(R.string.text_share))
            intent.type = "text/plain"
            ctx.startActivity(intent)
        }

        private fun openSocialNetwork(name: String, ctx: Context) {
            // A name that matches no branch does nothing. YouTube and Instagram go to
            // Social.openApp, which gets the Instagram package name but null for YouTube.
            when (name) {
                "youtube" -> Social.openApp("https://www.youtube.com/c/ExampleChannel?sub_confirmation=1", null, ctx)
                "instagram" -> Social.openApp("https://www.instagram.com/examplestudio/", "com.instagram.android", ctx)
                "twitter" -> {
                    //Open Twitter page
                    var intent: Intent
                    try {
                        // get the Twitter app if possible
                        ctx.packageManager.getPackageInfo("com.twitter.android", 0);
                        // getPackageInfo above throws when the Twitter app is absent, so reaching
                        // this line means the app is installed and its own URI scheme is used. Any
                        // exception drops to the web address.
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=EXAMPLE_APP"))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (e: Exception) {
                        // no Twitter app, revert to browser
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app"));
                    }
                    ctx.startActivity(intent);
                }
                "facebook" -> {
                    //Open Facebook page
                    var facebookUrl = "https://www.facebook.com/exampleapp";
                    try {
                        // Throws NameNotFoundException when the Facebook app is absent, which
                        // leaves the plain web address in place.
                        val packageInfo = ctx.packageManager.getApplicationInfo("com.facebook.katana", 0)
                        if (packageInfo.enabled) {
                            // An installed but disabled app also keeps the web address; only an
                            // enabled app gets the page wrapped in its deep-link scheme.
                            facebookUrl = "fb://facewebmodal/f?href=" + facebookUrl;
                        }
                    } catch (ignored: PackageManager.NameNotFoundException) {
                    }
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                }
            }
        }
    }

}
