/*
 * Holds three untyped captured values and a State, and when invoked with a scope or padding, a
 * Composer and an Integer, passes them to one of three content builders. classId 0 lays out the
 * create-post screen body, 1 builds sort menu entries for a search bar, and any other value builds
 * dropdown items for an instrument header. Because the captured fields are plain Object, their
 * real types are fixed only by the casts in the chosen branch.
 */
package com.belnonia.instrument.features.community;

import android.content.Context;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;
import com.belnonia.instrument.shared.ExpandableSearchBarKt;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class CommunityLayoutLambda implements Function3 {
   public final int classId;
   public final Object firstArg;
   public final Object secondArg;
   public final Object thirdArg;
   public final State state;

   /**
    * Callers must supply arguments whose runtime types match the branch selected by id; nothing is
    * checked until invoke casts them.
    */
   public CommunityLayoutLambda(Object firstArg, Object secondArg, Object thirdArg, State state, int id) {
      this.classId = id;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
      this.thirdArg = thirdArg;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p1, Object p2, Object p3) {
      Object result;
      switch (this.classId) {
         case 0:
            result = CreatePostScreenKt.renderContent(
               (CreatePostViewModel)this.firstArg, (State)this.secondArg, (State)this.thirdArg, this.state, (PaddingValues)p1, (Composer)p2, (Integer)p3
            );
            break;
         // Case 1 and the default require state to be a MutableState, while case 0 accepts any
         // State.
         case 1:
            result = ExpandableSearchBarKt.buildSortMenuItems(
               (Map)this.firstArg, (Function1)this.secondArg, (String)this.thirdArg, (MutableState)this.state, (ColumnScope)p1, (Composer)p2, (Integer)p3
            );
            break;
         default:
            result = InstrumentHeaderKt.buildDropdownItems(
               (Function0)this.firstArg, (Context)this.secondArg, (Function0)this.thirdArg, (MutableState)this.state, (ColumnScope)p1, (Composer)p2, (Integer)p3
            );
      }

      return result;
   }
}
