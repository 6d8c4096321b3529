/*
 * Responds to a tap on a community user by passing the user, the navController and a captured
 * MutableState to a profile-opening handler. It uses the kit-detail handler when classId is 0 and
 * the post-comment author handler otherwise.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.community.models.CommunityUser;

import kotlin.jvm.functions.Function1;

import s3.c0_2;

public final class CommunityUserLambda implements Function1 {
   public final int classId;
   public final c0_2 navController;
   public final MutableState state;

   public CommunityUserLambda(c0_2 navController, MutableState state, int id) {
      this.classId = id;
      this.navController = navController;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p1) {
      Object result;
      switch (this.classId) {
         case 0:
            result = KitDetailScreenKt.openCommunityUserProfile(this.navController, this.state, (CommunityUser)p1);
            break;
         default:
            result = PostDetailsScreenKt.onCommentAuthorClick(this.navController, this.state, (CommunityUser)p1);
      }

      return result;
   }
}
