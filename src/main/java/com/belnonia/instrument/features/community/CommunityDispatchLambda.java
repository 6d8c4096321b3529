/*
 * Turns a single-argument callback into a navigation action on the stored navController, with
 * classId choosing the destination. Cases 0 to 3 open community detail or profile screens from a
 * kit, recording, post or user. Cases 4 to 6 open kit editing or play screens, and the default
 * treats the argument as a route String. Each case casts the argument to the type it expects, so
 * the caller must pair classId with the argument type.
 */
package com.belnonia.instrument.features.community;

import com.belnonia.instrument.core.navigation.InstrumentNavHostKt;
import com.belnonia.instrument.features.community.models.CommunityUser;
import com.belnonia.instrument.features.community.models.PublishedKit;
import com.belnonia.instrument.features.community.models.PublishedPost;
import com.belnonia.instrument.features.community.models.PublishedRecording;
import com.belnonia.instrument.features.play.Kit;
import com.belnonia.instrument.ui.MainScaffoldKt;

import kotlin.jvm.functions.Function1;

import s3.c0_2;

public final class CommunityDispatchLambda implements Function1 {
   public final int classId;
   public final c0_2 navController;

   public CommunityDispatchLambda(c0_2 navController, int id) {
      this.classId = id;
      this.navController = navController;
   }

   @Override
   public final Object invoke(Object p1) {
      Object result;
      switch (this.classId) {
         case 0:
            // openKitDetail takes the kit first and the navController second, the reverse of the
            // other community calls here.
            result = CommunityScreenKt.openKitDetail((PublishedKit) p1, this.navController);
            break;
         case 1:
            result = CommunityScreenKt.openRecordingDetail(this.navController, (PublishedRecording) p1);
            break;
         case 2:
            result = CommunityScreenKt.openPostDetail(this.navController, (PublishedPost) p1);
            break;
         case 3:
            result = CommunityScreenKt.openPublicProfile(this.navController, (CommunityUser) p1);
            break;
         case 4:
            result = InstrumentNavHostKt.navigateToEditKit(this.navController, (String) p1);
            break;
         case 5:
            result = InstrumentNavHostKt.navigateToPlayKitFromCenter(this.navController, (Kit) p1);
            break;
         case 6:
            result = InstrumentNavHostKt.navigateToPlayKit(this.navController, (Kit) p1);
            break;
         // classId 7 and any value outside 0 to 6 land here, treating the argument as a route
         // String.
         default:
            result = MainScaffoldKt.navigateToRoute(this.navController, (String) p1);
      }

      return result;
   }
}
