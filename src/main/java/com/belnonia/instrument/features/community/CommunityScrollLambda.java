/*
 * Captures the state a detail screen needs and renders it when invoked with PaddingValues, a
 * Composer and an Integer. That state is the scroll position, navController, scope, view model, a
 * title value and several MutableState holders. The constructor used decides the branch: the
 * ScrollState-first one sets classId 1 and draws post details, and the MutableState-first one sets
 * classId 0 and draws kit content. The two constructors map their parameters onto the same fields
 * differently, so each branch reads the fields in its own order to rebuild its original argument
 * list.
 */
package com.belnonia.instrument.features.community;

import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function3;

import ld.b0_2;

import s3.c0_2;

public final class CommunityScrollLambda implements Function3 {
   public final int classId;
   public final ScrollState scrollState;
   public final MutableState state;
   public final c0_2 navController;
   public final State state1;
   public final b0_2 scope;
   public final CommunityViewModel model;
   /**
    * Declared as Object because it holds a String for post details and a State for kit content.
    */
   public final Object title;
   public final MutableState state2;
   public final MutableState state3;
   public final MutableState state4;
   public final MutableState state5;
   public final State state6;

   /**
    * Used for post details: title is a String, and state6 holds a MutableState that postContent
    * receives as its last captured argument.
    */
   public CommunityScrollLambda(
      ScrollState scrollState,
      MutableState state,
      c0_2 navController,
      b0_2 scope,
      State state1,
      CommunityViewModel model,
      String title,
      MutableState state2,
      MutableState state3,
      MutableState state4,
      MutableState state5,
      MutableState state6
   ) {
      this.classId = 1;
      this.scrollState = scrollState;
      this.state = state;
      this.navController = navController;
      this.state1 = state1;
      this.scope = scope;
      this.model = model;
      this.title = title;
      this.state2 = state2;
      this.state3 = state3;
      this.state4 = state4;
      this.state5 = state5;
      this.state6 = state6;
   }

   /**
    * Used for kit content: title holds a State, and the state2 to state6 parameters are shifted,
    * so state2 lands in state6 and state3 to state6 land in state2 to state5.
    */
   public CommunityScrollLambda(
      MutableState state,
      ScrollState scrollState,
      c0_2 navController,
      State state1,
      b0_2 scope,
      CommunityViewModel model,
      State title,
      State state2,
      MutableState state3,
      MutableState state4,
      MutableState state5,
      MutableState state6
   ) {
      this.classId = 0;
      this.state = state;
      this.scrollState = scrollState;
      this.navController = navController;
      this.state1 = state1;
      this.scope = scope;
      this.model = model;
      this.title = title;
      this.state6 = state2;
      this.state2 = state3;
      this.state3 = state4;
      this.state4 = state5;
      this.state5 = state6;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      Object result;
      switch (this.classId) {
         // This field order undoes the constructor's shift. state6 is passed eighth, which puts
         // the caller's original state2 parameter back in its position.
         case 0:
            result = KitDetailScreenKt.renderKitContent(
               this.state,
               this.scrollState,
               this.navController,
               this.state1,
               this.scope,
               this.model,
               (State)this.title,
               this.state6,
               this.state2,
               this.state3,
               this.state4,
               this.state5,
               (PaddingValues)p1,
               (Composer)p2,
               (Integer)p3
            );
            break;
         // Here scrollState comes before state and scope before state1, matching postContent's
         // parameter order; state6 is cast back to MutableState and passed last among the captured
         // values.
         default:
            result = PostDetailsScreenKt.postContent(
               this.scrollState,
               this.state,
               this.navController,
               this.scope,
               this.state1,
               this.model,
               (String)this.title,
               this.state2,
               this.state3,
               this.state4,
               this.state5,
               (MutableState)this.state6,
               (PaddingValues)p1,
               (Composer)p2,
               (Integer)p3
            );
      }

      return result;
   }
}
