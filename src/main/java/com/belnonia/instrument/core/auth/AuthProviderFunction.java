/*
 * Returns the result of one of two static methods picked by selector: 0 calls into
 * LocalAuthRepositoryKt, and any other value calls into RequireAuthKt.
 */
package com.belnonia.instrument.core.auth;

public final class AuthProviderFunction implements ra.a_2 {
   // Index of the lambda body this instance runs.
   public final int selector;

   public AuthProviderFunction(int selector) {
      this.selector = selector;
   }

   @Override
   public final Object invoke() {
      switch(this.selector) {
      case 0:
         return LocalAuthRepositoryKt.localAuthProvider$lambda$0();
      default:
         return RequireAuthKt.RequireAuth$lambda$0();
      }
   }
}
