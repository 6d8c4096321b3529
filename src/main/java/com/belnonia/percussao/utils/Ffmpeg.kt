/*
 * Invokes the optional callback first, then logs the command at debug level.
 */
package com.belnonia.percussao.utils

import android.util.Log

object Ffmpeg {
    fun run(command: String, callback: (() -> Unit)?) {
        if (callback != null) callback()
        Log.d("belnonia-logs", "Ffmpeg.run(\"$command\")");
    }
}
