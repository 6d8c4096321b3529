package com.belnonia.instrument.features.play.kits

import android.content.Context
import android.util.Log
import java.io.File

/**
 * KitAudioManager - Utility class for finding actual kit directories with audio files
 * 
 * Kit Types:
 * - DEFAULT kits
 * - USER kits
 * - COMMUNITY kits
 */
class KitAudioManager(private val context: Context) {
    
    companion object {
        private const val TAG = "KitAudioManager"
        private const val KITS_CACHE_DIR = "kits"
        private const val USER_KITS_DIR = "user_kits"
        private const val PADS_DIR = "pads"
    }
    
    /**
     * Find ALL available sound files for a specific kit.
     * @param kitId The kit directory name
     * @param kitType Optional: "DEFAULT" or "USER"
     * @return Map of pad number (1-12) to File location
     */
    fun getKitSoundFiles(kitId: String, kitType: String? = null): Map<Int, File> {
        // Pads are fixed at 1..12; a missing pad has no key, so the map may be sparse or empty
        // (pads 1-8 present gives 8 entries).
        val soundFiles = mutableMapOf<Int, File>()
        
        // Try to find files for pads 1-12
        for (padId in 1..12) {
            // Each call repeats the directory search, which may create an empty fallback
            // directory.
            val soundFile = getPadSoundFile(kitId, padId, kitType)
            if (soundFile != null) {
                soundFiles[padId] = soundFile
            }
        }
        
        Log.d(TAG, "Found ${soundFiles.size} pad sounds for kit: $kitId")
        return soundFiles
    }
    
    /**
     * Get the sound file for a specific pad in a kit.
     * @param kitId The kit directory name
     * @param padNumber The pad number
     * @param kitType Optional: "DEFAULT" or "USER"
     * @return The File containing the sound, or null if not found
     */
    fun getPadSoundFile(kitId: String, padNumber: Int, kitType: String? = null): File? {
        // getKitDirectory may create an empty directory as a side effect, so looking up an unknown
        // kit leaves one in the cache.
        val kitDir = getKitDirectory(kitId, kitType)
        
        // Check for numbered pads (pad_X.wav)
        val padFile = File(kitDir, "pad_$padNumber.wav")
        if (padFile.exists()) {
            Log.d(TAG, "Found standard pad sound: ${padFile.absolutePath}")
            return padFile
        }
        
        Log.w(TAG, "Pad sound not found: kit=$kitId, pad=$padNumber")
        return null
    }

    /**
     * Direct access to the sound file for a specific User Pad Sound ID.
     */
    fun getUserPadSoundFile(padId: String): File? {
        // User pad sounds live under filesDir, not under cacheDir like kits.
        val padsDir = File(context.filesDir, USER_KITS_DIR + "/" + PADS_DIR)
        val soundDir = File(padsDir, padId)
        
        if (!soundDir.exists()) {
            Log.w(TAG, "User pad directory not found: $padId")
            return null
        }
        
        // Look for "sound.wav", "sound.mp3", etc.
        val soundFile = soundDir.listFiles()?.find { 
            // The extension check is case-sensitive, so "sound.WAV" does not match.
            it.name.startsWith("sound.") && 
            it.extension in listOf("wav", "mp3", "m4a", "ogg")
        }
        
        if (soundFile != null) {
            Log.d(TAG, "Found user pad sound: ${soundFile.absolutePath}")
            return soundFile
        }
        
        Log.w(TAG, "User pad sound not found: $padId")
        return null
    }
    
    /**
     * Get the directory for a kit based on its name and type.
     */
    fun getKitDirectory(kitId: String, kitType: String? = null): File {
        // A candidate counts only if it exists and holds at least one entry, so an empty directory
        // lets a later candidate win.
        val searchPaths = mutableListOf<File>()
        
        // Order decides the winner when several exist: USER prefers user_kit_{id}, COMMUNITY looks
        // only in community_kit_{id}, every other type prefers kit_{id}.
        when (kitType) {
            "USER" -> {
                // First try: user_kit_{id} format
                searchPaths.add(File(context.cacheDir, "user_kit_$kitId"))
                // Second try: kit_{id} format
                searchPaths.add(File(context.cacheDir, "kit_$kitId"))
                // Third try: kits/{id} format
                searchPaths.add(File(context.cacheDir, "$KITS_CACHE_DIR/$kitId"))
            }
            "COMMUNITY" -> {
                // Community kits are set up in community_kit_{id}
                searchPaths.add(File(context.cacheDir, "community_kit_$kitId"))
            }
            "DEFAULT" -> {
                // Default kits might be in various locations
                searchPaths.add(File(context.cacheDir, "kit_$kitId"))
                searchPaths.add(File(context.cacheDir, "user_kit_$kitId"))
                searchPaths.add(File(context.cacheDir, "$KITS_CACHE_DIR/$kitId"))
            }
            else -> {
                // Auto-detect: Try all formats
                searchPaths.add(File(context.cacheDir, "kit_$kitId"))
                searchPaths.add(File(context.cacheDir, "user_kit_$kitId"))
                searchPaths.add(File(context.cacheDir, "$KITS_CACHE_DIR/$kitId"))
            }
        }
        
        // Check if any directory exists and is not empty
        searchPaths.forEach { dir ->
            if (dir.exists() && dir.listFiles()?.isNotEmpty() == true) {
                Log.d(TAG, "Found kit directory: ${dir.absolutePath}")
                return dir
            }
        }
        
        // If none found, return the most likely path based on type
        val defaultDir = when (kitType) {
            "USER" -> File(context.cacheDir, "user_kit_$kitId")
            "COMMUNITY" -> File(context.cacheDir, "community_kit_$kitId")
            else -> File(context.cacheDir, "kit_$kitId")
        }
        
        // Create the directory if it doesn't exist
        if (!defaultDir.exists()) {
            // Fallback is user_kit_{id} for USER, community_kit_{id} for COMMUNITY and kit_{id}
            // otherwise, created empty on first miss.
            defaultDir.mkdirs()
            Log.d(TAG, "Created kit directory: ${defaultDir.absolutePath}")
        }
        
        return defaultDir
    }
    
    /**
     * Check if a specific kit has audio files available.
     * @param kitId The kit directory name
     * @param kitType Optional: "DEFAULT" or "USER"
     * @return true if at least one wav file exists, false otherwise
     */
    fun isKitAvailable(kitId: String, kitType: String? = null): Boolean {
        val kitDir = getKitDirectory(kitId, kitType)
        
        // The fallback is created above, so this branch is reached only if mkdirs did not create
        // it.
        if (!kitDir.exists()) {
            Log.w(TAG, "Kit directory doesn't exist: $kitId")
            return false
        }
        
        // Only top-level files with a lowercase "wav" extension count, whatever their names.
        val audioFiles = kitDir.listFiles()?.filter { file ->
            file.extension == "wav"
        }
        
        // A null listing counts as unavailable.
        val isAvailable = !audioFiles.isNullOrEmpty()
        
        if (isAvailable) {
            Log.d(TAG, "Kit available with ${audioFiles?.size} wav files: $kitId")
        } else {
            Log.w(TAG, "Kit not available (no wav files found): $kitId")
        }
        
        return isAvailable
    }
}
