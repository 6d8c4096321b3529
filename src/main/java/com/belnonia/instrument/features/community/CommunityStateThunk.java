/*
 * A no-argument click handler that carries a State, a scope, the community view model, a name and
 * three MutableState holders. The constructor used picks whether it runs the post-details like
 * action or the recording-detail author action.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

import ld.b0_2;

public final class CommunityStateThunk implements Function0 {
   public final int classId;
   public final State state;
   public final b0_2 scope;
   public final CommunityViewModel model;
   public final String name;
   public final MutableState state1;
   public final MutableState state2;
   public final MutableState state3;

   /**
    * The scope-first constructor sets classId 0 for the post like handler; its second parameter
    * becomes state1, not state.
    */
   public CommunityStateThunk(b0_2 scope, MutableState state1, State state, CommunityViewModel model, String name, MutableState state2, MutableState state3) {
      this.classId = 0;
      this.scope = scope;
      this.state1 = state1;
      this.state = state;
      this.model = model;
      this.name = name;
      this.state2 = state2;
      this.state3 = state3;
   }

   /**
    * The State-first constructor sets classId 1, and its parameters map straight onto the fields
    * of the same name.
    */
   public CommunityStateThunk(State state, b0_2 scope, CommunityViewModel model, String name, MutableState state1, MutableState state2, MutableState state3) {
      this.classId = 1;
      this.state = state;
      this.scope = scope;
      this.model = model;
      this.name = name;
      this.state1 = state1;
      this.state2 = state2;
      this.state3 = state3;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.classId) {
         case 0:
            // Both branches forward the fields in the same order, so only the constructor
            // parameter order differs between the two uses.
            result = PostDetailsScreenKt.onLikeClick(this.state, this.scope, this.model, this.name, this.state1, this.state2, this.state3);
            break;
         default:
            result = RecordingDetailScreenKt.onAuthorActionClicked(this.state, this.scope, this.model, this.name, this.state1, this.state2, this.state3);
      }

      return result;
   }
}
