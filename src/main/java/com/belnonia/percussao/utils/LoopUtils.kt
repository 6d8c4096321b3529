/*
 * Reports two facts about a loop, both keyed by its path: whether its sound file sits under the
 * app's loops folder, and whether that path is in the stored set of unlocked loops.
 */
package com.belnonia.percussao.utils

import android.content.Context
import com.belnonia.percussao.models.Loop
import java.io.File

object LoopUtils {
    fun isDownloaded(loop: Loop, ctx: Context): Boolean {
        val loopsFolder = "${ctx.filesDir}/loops"
        val loopFolder = File("$loopsFolder/${loop.path}")

        if (!loopFolder.exists()) return false

        // A loop counts as downloaded only when sound.mp3 exists inside its own folder.
        val soundFile = File("$loopFolder/sound.mp3")

        if (!soundFile.exists()) return false

        return true
    }

    fun isLoopUnlocked(obj: Loop?, ctx: Context): Boolean {
        val globalPreferences = ctx.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE)
        val unlockedLoops = globalPreferences.getStringSet("unlocked_loops_key", hashSetOf())

        // Matching is by exact path string, so a loop is unlocked only if its path was stored
        // verbatim.
        return unlockedLoops!!.contains(obj!!.path)
    }
}
