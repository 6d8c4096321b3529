/*
 * Implements a three-argument invoke that takes a layout scope, a Composer and an int. It passes
 * these, together with one captured MutableState, to one of three static methods. Selector 0
 * expects a RowScope, while 1 and every other value expect a ColumnScope, so the caller must
 * supply the kind of scope that its selector casts to.
 */
package com.belnonia.instrument.core.ui.components;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.belnonia.instrument.features.community.PostDetailsScreenKt;
import com.belnonia.instrument.features.community.components.FeedItemCardMasonryKt;

import ra.q_2;

public final class ScopedComposable implements q_2 {
   // Index of the lambda body this instance runs.
   public final int selector;
   /**
    * Shared by every branch and always passed first, ahead of the scope.
    */
   public final MutableState state;

   public ScopedComposable(MutableState state, int selector) {
      this.selector = selector;
      this.state = state;
   }

   @Override
   public final Object invoke(Object scopeArg, Object composerArg, Object flagsArg) {
      switch(this.selector) {
      case 0:
         // Passing a ColumnScope here throws ClassCastException unless that object also implements
         // RowScope.
         RowScope rowScope = (RowScope)scopeArg;
         Composer rowComposer = (Composer)composerArg;
         int rowValue = (Integer)flagsArg;
         return ClearDataSuggestionKt.ClearDataSuggestion$lambda$6$lambda$5$2(this.state, rowScope, rowComposer, rowValue);
      case 1:
         ColumnScope headerScope = (ColumnScope)scopeArg;
         Composer headerComposer = (Composer)composerArg;
         int headerValue = (Integer)flagsArg;
         return PostDetailsScreenKt.PostHeader$lambda$8(this.state, headerScope, headerComposer, headerValue);
      default:
         ColumnScope cardScope = (ColumnScope)scopeArg;
         Composer cardComposer = (Composer)composerArg;
         int cardValue = (Integer)flagsArg;
         return FeedItemCardMasonryKt.FeedItemCardMasonry$lambda$12$1$1(this.state, cardScope, cardComposer, cardValue);
      }
   }
}
