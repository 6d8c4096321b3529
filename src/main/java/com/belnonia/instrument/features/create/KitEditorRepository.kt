/*
 * Declares the suspend operations of a kit editor: listing presets, creating, loading, saving and
 * deleting kits, and uploading images, sounds and kit covers, each upload returning a String.
 */
package com.belnonia.instrument.features.create

import android.graphics.Bitmap
import android.net.Uri
import com.belnonia.instrument.features.create.edit.KitPresets
import java.io.IOException

interface KitEditorRepository {
    suspend fun fetchPresets(): List<KitPresets>
    suspend fun createKit(name: String, description: String): String
    /**
     * The nullable result lets an implementation report a kit that cannot be found without
     * throwing.
     */
    suspend fun loadKit(kitId: String): EditableKit?
    suspend fun saveKit(kit: EditableKit)
    suspend fun deleteKit(kitId: String)
    suspend fun uploadImage(imageUri: Uri): String
    suspend fun uploadSound(soundUri: Uri): String
    /**
     * Declared to throw IOException, so Java callers must catch it.
     */
    @Throws(IOException::class)
    suspend fun uploadKitCover(bitmap: Bitmap, kitId: String): String
}
