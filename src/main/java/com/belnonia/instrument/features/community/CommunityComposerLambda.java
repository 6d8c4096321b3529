/*
 * Routes a two-argument call to one of ten top-bar or navigation helpers, each handed the stored
 * navController. Cases 0 to 7 treat the arguments as a Composer and an Integer and draw back icons
 * or top bars for the create-post, kit-detail, post-details and recording-detail screens. Case 8
 * and the default instead take two Strings and navigate.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.Composer;

import com.belnonia.instrument.core.navigation.InstrumentNavHostKt;

import kotlin.jvm.functions.Function2;

import s3.c0_2;

public final class CommunityComposerLambda implements Function2 {
   public final int classId;
   public final c0_2 navController;

   public CommunityComposerLambda(c0_2 navController, int id) {
      this.classId = id;
      this.navController = navController;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      Object result;
      // The argument types depend on classId, and nothing checks them beforehand; a String passed
      // to a case below 8 fails with ClassCastException at the cast.
      switch (this.classId) {
         case 0:
            result = CreatePostScreenKt.renderNavigationIcon(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 1:
            result = CreatePostScreenKt.renderTopAppBar(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 2:
            result = KitDetailScreenKt.renderBackButton(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 3:
            result = KitDetailScreenKt.renderDetailTopBar(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 4:
            result = PostDetailsScreenKt.topBarNavIcon(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 5:
            result = PostDetailsScreenKt.postTopBar(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 6:
            result = RecordingDetailScreenKt.renderBackButton(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 7:
            result = RecordingDetailScreenKt.renderTopAppBar(this.navController, (Composer)p1, (Integer)p2);
            break;
         case 8:
            result = InstrumentNavHostKt.navigateToRecordingDoneFromCommunity(this.navController, (String)p1, (String)p2);
            break;
         // classId 9 and every value outside 0 to 8, negatives included, fall through to this
         // navigation call.
         default:
            result = InstrumentNavHostKt.navigateToRecordingDone(this.navController, (String)p1, (String)p2);
      }

      return result;
   }
}
