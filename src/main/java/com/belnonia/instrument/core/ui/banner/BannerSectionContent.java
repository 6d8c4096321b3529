/*
 * Stores a title, a Modifier, an action and two ints. On invoke, it passes them with the given
 * Composer and int to one of four static methods in the banner, premium and profile code. Each
 * branch passes title, modifier, action, changed and defaultFlags in that fixed order, whichever
 * constructor built the instance.
 */
package com.belnonia.instrument.core.ui.banner;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.profile.ProfileComponentsKt;
import com.belnonia.instrument.features.profile.PublicProfileScreenKt;

import ra.p_2;

public final class BannerSectionContent implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final String title;
   public final Modifier modifier;
   public final ra.a_2 action;
   public final int changed;
   public final int defaultFlags;

   /**
    * Always builds the selector 2 instance, which calls AvatarImage. Here modifier comes before
    * action, unlike in the other constructor.
    */
   public BannerSectionContent(String title, Modifier modifier, ra.a_2 action, int changed, int defaultFlags) {
      this.selector = 2;
      this.title = title;
      this.modifier = modifier;
      this.action = action;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   /**
    * Takes action before modifier, the reverse of the first constructor, and lets the caller pick
    * any selector.
    */
   public BannerSectionContent(String title, ra.a_2 action, Modifier modifier, int changed, int defaultFlags, int selector) {
      this.selector = selector;
      this.title = title;
      this.action = action;
      this.modifier = modifier;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.selector) {
      // Selector 0 can only be reached through the second constructor, because the first one fixes
      // the selector at 2.
      case 0:
         Composer fallbackComposer = (Composer)composerArg;
         int fallbackValue = (Integer)flagsArg;
         return AdMobBannerKt.BannerFallback$lambda$2(this.title, this.modifier, this.action, this.changed, this.defaultFlags, fallbackComposer, fallbackValue);
      case 1:
         Composer benefitComposer = (Composer)composerArg;
         int benefitValue = (Integer)flagsArg;
         return BuyPremiumScreenKt.BenefitItem$lambda$3(this.title, this.modifier, this.action, this.changed, this.defaultFlags, benefitComposer, benefitValue);
      case 2:
         Composer avatarComposer = (Composer)composerArg;
         int avatarValue = (Integer)flagsArg;
         return ProfileComponentsKt.AvatarImage$lambda$0(this.title, this.modifier, this.action, this.changed, this.defaultFlags, avatarComposer, avatarValue);
      // Selector 3, and any value outside 0 to 2, calls ProfileHeaderOtherUser.
      default:
         Composer headerComposer = (Composer)composerArg;
         int headerValue = (Integer)flagsArg;
         return PublicProfileScreenKt.ProfileHeaderOtherUser$lambda$0(this.title, this.modifier, this.action, this.changed, this.defaultFlags, headerComposer, headerValue);
      }
   }
}
