package com.belnonia.instrument.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shrinks a picked image before it is uploaded: a pad image to at most 512 px on its longer side, kept as PNG (pads
 * keep their transparency), a kit background to at most 1920 px as JPEG. The result is a file in cacheDir, one per
 * kind, written over by the next image of that kind.
 */
object ImageOptimizer {
    private const val PAD_MAX_SIDE = 512
    private const val BACKGROUND_MAX_SIDE = 1920

    /** The image's width and height in pixels, read from its header only. */
    suspend fun getImageDimensions(context: Context, uri: Uri): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(context, uri).use { BitmapFactory.decodeStream(it, null, options) }
        options.outWidth to options.outHeight
    }

    suspend fun optimizePadImage(context: Context, uri: Uri): Uri =
        optimize(context, uri, PAD_MAX_SIDE, Bitmap.CompressFormat.PNG, "optimized_pad_image.png")

    suspend fun optimizeBackgroundImage(context: Context, uri: Uri): Uri =
        optimize(context, uri, BACKGROUND_MAX_SIDE, Bitmap.CompressFormat.JPEG, "optimized_background.jpg")

    private suspend fun optimize(
        context: Context,
        uri: Uri,
        maxSide: Int,
        format: Bitmap.CompressFormat,
        fileName: String
    ): Uri = withContext(Dispatchers.IO) {
        val (width, height) = getImageDimensions(context, uri)
        if (width <= 0 || height <= 0) throw IOException("Not an image: $uri")
        // Decode at the largest power-of-two reduction that still covers maxSide, then scale to it exactly.
        var sampleSize = 1
        while (maxOf(width, height) / (sampleSize * 2) >= maxSide) sampleSize *= 2
        val decoded = open(context, uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        } ?: throw IOException("Could not decode $uri")
        val scale = minOf(1f, maxSide.toFloat() / maxOf(decoded.width, decoded.height))
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt().coerceAtLeast(1), (decoded.height * scale).toInt().coerceAtLeast(1), true)
        } else decoded
        val file = File(context.cacheDir, fileName)
        file.outputStream().use { bitmap.compress(format, 85, it) }
        if (bitmap !== decoded) bitmap.recycle()
        decoded.recycle()
        Uri.fromFile(file)
    }

    private fun open(context: Context, uri: Uri) =
        context.contentResolver.openInputStream(uri) ?: throw IOException("Could not open $uri")
}
