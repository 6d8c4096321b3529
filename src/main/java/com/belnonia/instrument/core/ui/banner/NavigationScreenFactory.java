/*
 * Wraps a single c0_2 value. When invoked with no arguments, it hands that value to one of sixteen
 * static methods picked by selector, spread across the banner, community, navigation host,
 * instrument header and main scaffold code. Whatever the chosen method returns is passed straight
 * back to the caller. Because selector and scope are final, an instance always runs the same
 * method on the same object.
 */
package com.belnonia.instrument.core.ui.banner;

import com.belnonia.instrument.core.navigation.InstrumentNavHostKt;
import com.belnonia.instrument.features.community.CommunityScreenKt;
import com.belnonia.instrument.features.community.CreatePostScreenKt;
import com.belnonia.instrument.features.community.KitDetailScreenKt;
import com.belnonia.instrument.features.community.PostDetailsScreenKt;
import com.belnonia.instrument.features.community.RecordingDetailScreenKt;
import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;
import com.belnonia.instrument.ui.MainScaffoldKt;

import s3.c0_2;

public final class NavigationScreenFactory implements ra.a_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   /**
    * The only captured value. Every branch passes this same object, so one instance cannot serve
    * two different scopes.
    */
   public final c0_2 scope;

   public NavigationScreenFactory(c0_2 scope, int selector) {
      this.selector = selector;
      this.scope = scope;
   }

   @Override
   public final Object invoke() {
      // Selectors 1 to 2 and 7 to 11 each pick neighbouring methods in the same file. Renumbering
      // or inserting a case therefore silently changes which method an existing selector runs.
      switch(this.selector) {
      case 0:
         return AdMobBannerKt.BannerView$lambda$3$lambda$2$0(this.scope);
      case 1:
         return CommunityScreenKt.navigatorFactory$lambda$1$index_133(this.scope);
      case 2:
         return CommunityScreenKt.navigatorFactory$lambda$1$index_134(this.scope);
      case 3:
         return CreatePostScreenKt.CreatePostScreen$lambda$1(this.scope);
      case 4:
         return KitDetailScreenKt.KitDetailScreen$lambda$12$0(this.scope);
      case 5:
         return PostDetailsScreenKt.PostDetailsScreen$lambda$4(this.scope);
      case 6:
         return RecordingDetailScreenKt.RecordingDetailScreen$lambda$10(this.scope);
      case 7:
         return InstrumentNavHostKt.InstrumentNavHost$lambda$5$12(this.scope);
      case 8:
         return InstrumentNavHostKt.InstrumentNavHost$lambda$5$13(this.scope);
      case 9:
         return InstrumentNavHostKt.InstrumentNavHost$lambda$5$14(this.scope);
      case 10:
         return InstrumentNavHostKt.InstrumentNavHost$lambda$5$15(this.scope);
      case 11:
         return InstrumentNavHostKt.InstrumentNavHost$lambda$5$16(this.scope);
      case 12:
         return InstrumentHeaderKt.navigateBack$lambda$18(this.scope);
      case 13:
         return InstrumentHeaderKt.InstrumentHeader$lambda$25(this.scope);
      case 14:
         return MainScaffoldKt.MainScaffold$lambda$10$8(this.scope);
      // Selector 15, and any value outside 0 to 14, falls through to this MainScaffold method.
      default:
         return MainScaffoldKt.MainScaffold$lambda$0$11(this.scope);
      }
   }
}
