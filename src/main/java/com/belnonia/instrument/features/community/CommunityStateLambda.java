/*
 * Pairs two untyped captured values with a classId and runs one screen action with them when
 * invoked with no arguments. The actions toggle the community column count using shared
 * preferences, submit a new post, open an author profile from post or recording details, or toggle
 * recording playback. Each branch casts firstArg and secondArg to its own types, so the id and the
 * argument types must be chosen together.
 */
package com.belnonia.instrument.features.community;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.community.models.PublishedRecording;
import com.belnonia.instrument.features.play.recordings.AudioFilePlaybackEngine;

import kotlin.jvm.functions.Function0;

import s3.c0_2;

public final class CommunityStateLambda implements Function0 {
   public final int classId;
   public final Object firstArg;
   public final Object secondArg;

   /**
    * Unlike the sibling classes, this constructor takes id first rather than last.
    */
   public CommunityStateLambda(int id, Object firstArg, Object secondArg) {
      this.classId = id;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.classId) {
         case 0:
            result = CommunityScreenKt.toggleColumnCount((SharedPreferences) this.firstArg, (MutableState) this.secondArg);
            break;
         case 1:
            result = CreatePostScreenKt.submitPost((State) this.firstArg, (CreatePostViewModel) this.secondArg);
            break;
         case 2:
            result = PostDetailsScreenKt.onAuthorClick((c0_2) this.firstArg, (MutableState) this.secondArg);
            break;
         case 3:
            result = RecordingDetailScreenKt.togglePlayback((AudioFilePlaybackEngine) this.firstArg, (MutableState) this.secondArg);
            break;
         // classId 4 and every value outside 0 to 3 reach this branch, which needs a
         // navController-typed firstArg and a PublishedRecording as secondArg.
         default:
            result = RecordingDetailScreenKt.navigateToAuthorProfile((c0_2) this.firstArg, (PublishedRecording) this.secondArg);
      }

      return result;
   }
}
