/*
 * Passes the single invoke argument to one of two static methods picked by selector. For 0 the
 * argument is cast to g0_2, and for any other value it is cast to Throwable.
 */
package com.belnonia.instrument.core.auth;

import ra.l_2;

import s3.g0_2;

public final class RequireAuthCallback implements l_2 {
   // Index of the lambda body this instance runs.
   public final int selector;

   public RequireAuthCallback(int selector) {
      this.selector = selector;
   }

   @Override
   public final Object invoke(Object argument) {
      switch(this.selector) {
      case 0:
         g0_2 builder = (g0_2)argument;
         return RequireAuthKt$RequireAuth$5$1.invoke$lambda$0(builder);
      default:
         // An argument that is not a Throwable fails here with ClassCastException, before the call
         // is made.
         Throwable error = (Throwable)argument;
         return RequireAuthKt.RequireAuth$lambda$5(error);
      }
   }
}
