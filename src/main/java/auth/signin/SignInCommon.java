/*
 * Clears stored sign-in state for a context, then notifies one of two places depending on whether
 * any ApiClient is registered.
 */
package auth.signin;

import android.content.Context;
import android.os.Handler;

import api.ApiClient;

import app.stream.TypedHolder;

import java.util.Iterator;
import java.util.Set;

import manager.ApiManager;

public abstract class SignInCommon {
    public static final TypedHolder logger = new TypedHolder("GoogleSignInCommon", new String[0]);

    public static void clearSignInState(Context context) {
        BlobStringArrayItem.getInstance(context).clear();
        Set clients = ApiClient.CLIENTS;
        synchronized (clients) {
            Iterator iterator = clients.iterator();
            // Only the first registered client is looked at, and returning here skips the
            // ApiManager step below.
            if (iterator.hasNext()) {
                ((ApiClient) iterator.next()).getClass();
                com.google.firebase.messaging.b_2.v();
                return;
            }
        }
        synchronized (ApiManager.LOCK) {
            ApiManager apiManager = ApiManager.instance;
            if (apiManager != null) {
                // Runs only when CLIENTS is empty and an ApiManager exists. The counter is bumped
                // before message 10 is queued ahead of all pending messages.
                apiManager.counter.incrementAndGet();
                Handler handler = apiManager.handler;
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(10));
            }
        }
    }
}
