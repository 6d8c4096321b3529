/*
 * Application subclass that runs the shared base initialization first. It then creates the push
 * notification channel and requests an FCM token, logging each stage.
 */
package com.belnonia.percussao

import android.util.Log
import com.belnonia.instrument.core.MyApplication
import com.belnonia.instrument.features.notifications.PushNotificationManager

class PercussaoApp : MyApplication() {
    
    override fun onCreate() {
        Log.d("PercussaoApp", "=== PercussaoApp.onCreate() STARTED ===")
        
        // Base application initialization runs first
        super.onCreate()
        
        // Now we can do Percussão-specific initialization
        Log.d("PercussaoApp", "Initializing Percussão-specific features...")
        
        // Create notification channel
        Log.d("PercussaoApp", "Initializing Firebase Cloud Messaging...")
        PushNotificationManager.createNotificationChannel(this)
        
        // Get FCM token
        try {
            // The token arrives asynchronously through these callbacks. It is only noted in the
            // log and is not stored or sent anywhere here.
            PushNotificationManager.getFcmToken(
                onSuccess = { token ->
                    Log.d("PercussaoApp", "FCM token retrieved")
                },
                onError = { error ->
                    Log.e("PercussaoApp", "Failed to get FCM token: ${error.message}")
                }
            )
        } catch (e: Exception) {
            // This catches only exceptions thrown synchronously by the request. Asynchronous
            // failures arrive through onError, so startup continues in either case.
            Log.e("PercussaoApp", "Error initializing FCM", e)
        }
        
        Log.d("PercussaoApp", "=== PercussaoApp.onCreate() COMPLETED ===")
    }
}
