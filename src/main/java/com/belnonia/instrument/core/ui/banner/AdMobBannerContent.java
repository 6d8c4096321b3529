/*
 * Captures two strings, a Modifier, a content value and two ints so that a later invoke can call
 * one of three static AdMobBannerKt methods with them, plus the Composer and int it receives.
 * Every branch passes the six stored values in constructor order. Reordering the constructor
 * parameters therefore means reordering each call as well.
 */
package com.belnonia.instrument.core.ui.banner;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import ra.p_2;

public final class AdMobBannerContent implements p_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   public final String text;
   public final Modifier modifier;
   /**
    * Kept apart from text. Both strings are passed by position, so swapping them at a call site
    * would still compile.
    */
   public final String label;
   public final ra.a_2 content;
   public final int changed;
   public final int defaultFlags;

   public AdMobBannerContent(String text, Modifier modifier, String label, ra.a_2 content, int changed, int defaultFlags, int selector) {
      this.selector = selector;
      this.text = text;
      this.modifier = modifier;
      this.label = label;
      this.content = content;
      this.changed = changed;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.selector) {
      case 0:
         Composer entryComposer = (Composer)composerArg;
         int entryValue = (Integer)flagsArg;
         return AdMobBannerKt.AdMobBannerEntry$lambda$1(this.text, this.modifier, this.label, this.content, this.changed, this.defaultFlags, entryComposer, entryValue);
      case 1:
         Composer restartComposer = (Composer)composerArg;
         int restartValue = (Integer)flagsArg;
         return AdMobBannerKt.AdMobBannerRestart$lambda$2(this.text, this.modifier, this.label, this.content, this.changed, this.defaultFlags, restartComposer, restartValue);
      // Selector 2, and any other value that is not 0 or 1 (negatives included), lands here.
      default:
         Composer scopedComposer = (Composer)composerArg;
         int scopedValue = (Integer)flagsArg;
         return AdMobBannerKt.AdMobBannerScoped$lambda$0(this.text, this.modifier, this.label, this.content, this.changed, this.defaultFlags, scopedComposer, scopedValue);
      }
   }
}
