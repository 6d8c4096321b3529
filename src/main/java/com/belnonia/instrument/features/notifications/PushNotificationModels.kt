/*
 * Defines a log tag visible only inside this file.
 */
package com.belnonia.instrument.features.notifications

private const val TAG = "PushNotificationModels"
