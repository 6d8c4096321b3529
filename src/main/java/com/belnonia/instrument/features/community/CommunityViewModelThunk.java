/*
 * Wraps the community view model as a no-argument action: classId 0 refreshes the feed, and any
 * other value loads more items.
 */
package com.belnonia.instrument.features.community;

import kotlin.jvm.functions.Function0;

public final class CommunityViewModelThunk implements Function0 {
   public final int classId;
   public final CommunityViewModel model;

   public CommunityViewModelThunk(CommunityViewModel model, int id) {
      this.classId = id;
      this.model = model;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.classId) {
         case 0:
            result = CommunityScreenKt.refreshFeed(this.model);
            break;
         default:
            // Every classId except 0, negative values included, ends up here.
            result = CommunityScreenKt.loadMore(this.model);
      }

      return result;
   }
}
