/*
 * Walks a Context's wrapper chain via baseContext until it finds an Activity, returning null if
 * the chain ends first.
 */
package com.belnonia.instrument.features.play.kits

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

internal fun Context.findActivity(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}
