package com.belnonia.instrument.features.create

import android.graphics.Bitmap
import android.net.Uri
import java.io.IOException

interface KitEditorRepository {
    suspend fun fetchPresets(): Result<List<Kit>>
    suspend fun createKit(name: String, description: String): Result<EditableKit>
    suspend fun loadKit(kitId: String): Result<EditableKit>
    suspend fun saveKit(kit: EditableKit): Result<EditableKit>
    suspend fun deleteKit(kitId: String): Result<Unit>
    suspend fun uploadImage(imageUri: Uri): Result<String>
    suspend fun uploadSound(soundUri: Uri): Result<String>
    /**
     * Besides its Result, this is declared to throw IOException, so Java callers must catch it as
     * well.
     */
    @Throws(IOException::class)
    suspend fun uploadKitCover(bitmap: Bitmap, kitId: String): Result<String>
}
