/*
 * Handles text entered as a comment. When invoked with a String, it passes that text, together
 * with the captured State, scope, community view model, name and MutableState, to a
 * comment-posting function. classId 0 picks the kit-detail screen's function, 1 the post-details
 * one, and any other value the recording-detail one.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function1;

import ld.b0_2;

public final class CommunityStringLambda implements Function1 {
   public final int classId;
   public final State state;
   public final b0_2 scope;
   public final CommunityViewModel model;
   public final String name;
   public final MutableState state1;

   public CommunityStringLambda(State state, b0_2 scope, CommunityViewModel model, String name, MutableState state1, int id) {
      this.classId = id;
      this.state = state;
      this.scope = scope;
      this.model = model;
      this.name = name;
      this.state1 = state1;
   }

   @Override
   public final Object invoke(Object p1) {
      Object result;
      switch (this.classId) {
         case 0:
            // The entered text is cast to String and always passed last; a non-String argument
            // fails with ClassCastException before any posting happens.
            result = KitDetailScreenKt.postComment(
               this.state, this.scope, this.model, this.name, this.state1, (String)p1
            );
            break;
         case 1:
            result = PostDetailsScreenKt.onCommentSubmit(
               this.state, this.scope, this.model, this.name, this.state1, (String)p1
            );
            break;
         default:
            result = RecordingDetailScreenKt.submitComment(
               this.state, this.scope, this.model, this.name, this.state1, (String)p1
            );
      }

      return result;
   }
}
