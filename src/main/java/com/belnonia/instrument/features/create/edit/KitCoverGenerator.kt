/*
 * Renders a kit cover into a new ARGB_8888 bitmap of the given size on Dispatchers.Default.
 * generate loads the optional background, then all pad images in parallel. It paints the
 * background scaled to cover the canvas, or a fixed color when there is none. It then draws each
 * pad that got an image, in list order, with its own size, position and rotation. Finally it
 * recycles the loaded bitmaps, so only the returned bitmap survives.
 */
package com.belnonia.instrument.features.create.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Size
import com.belnonia.instrument.features.create.EditablePad
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

object KitCoverGenerator {

    private const val TAG = "KitCoverGenerator"

    /**
     * Gera capa em BITMAP usando Canvas
     */
    suspend fun generate(
        context: Context,
        pads: List<EditablePad>,
        backgroundUrl: String?,
        width: Int,
        height: Int
    ): Bitmap = withContext(Dispatchers.Default) {

        val startTime = System.currentTimeMillis()

        Log.d(TAG, "========================================")
        Log.d(TAG, "Gerando capa do kit via Canvas")
        Log.d(TAG, "Dimensões: ${width}x${height}")
        Log.d(TAG, "Pads: ${pads.size}")
        Log.d(TAG, "Background: $backgroundUrl")

        // Hardware bitmaps are turned off because they cannot be drawn onto the software Canvas
        // built below.
        val imageLoader = ImageLoader.Builder(context)
            .allowHardware(false)
            .build()

        val loadStartTime = System.currentTimeMillis()

        // 1. Carregar background (se houver)
        val backgroundBitmap = if (!backgroundUrl.isNullOrBlank()) {
            // The background loads first and alone; pad loads start only once it has finished.
            loadBitmap(context, imageLoader, backgroundUrl, width, height)
        } else {
            null
        }

       // 2. Carregar imagens dos pads (em paralelo)
        val padImages = pads.map { pad ->
            async {
                // Each pad loads in its own async child and awaitAll waits for all of them; a
                // blank URL yields null with no request made.
                val imageUrl = pad.imageUrl
                if (imageUrl.isNullOrBlank()) {
                    return@async pad.id to null
                }

                val bitmap = loadBitmap(context, imageLoader, imageUrl, width, height)
                // Results are keyed by pad id, so with duplicate ids the last loaded bitmap wins
                // and every pad with that id draws it.
                pad.id to bitmap
            }
        }.awaitAll().associate { it.first to it.second }

        val loadTime = System.currentTimeMillis() - loadStartTime
        Log.d(TAG, "✅ Imagens carregadas em ${loadTime}ms")

        // 3. Criar bitmap final
        val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)

        val drawStartTime = System.currentTimeMillis()

        // 4. Desenhar background
        if (backgroundBitmap != null) {
            // The background is drawn with no paint, scaled to cover the whole canvas with any
            // overflow cropped.
            drawBitmapCentered(canvas, backgroundBitmap, width, height)
            Log.d(TAG, "✅ Background desenhado")
        } else {
            // Without a background the canvas gets a fixed solid color instead.
            canvas.drawColor(Color.parseColor("#1a1a1a"))
            Log.d(TAG, "✅ Fundo padrão aplicado")
        }

        // 5. Desenhar pads com rotação e transformação
        val paint = Paint().apply {
            // One shared paint; antialiasing and filtering smooth pads that are scaled or rotated.
            isAntiAlias = true
            isFilterBitmap = true
        }

        // Pads are drawn in list order, so a later pad covers an earlier one where they overlap.
        pads.forEach { pad ->
            val padBitmap = padImages[pad.id]
            if (padBitmap != null) {
                drawPad(canvas, padBitmap, pad, width.toFloat(), height.toFloat(), paint)
                Log.d(TAG, "✅ Pad ${pad.name} desenhado")
            } else {
                Log.w(TAG, "⚠️ Pad ${pad.name} sem imagem")
            }
        }

        val drawTime = System.currentTimeMillis() - drawStartTime
        Log.d(TAG, "✅ Desenho concluído em ${drawTime}ms")

        // 6. Liberar bitmaps
            backgroundBitmap?.recycle()
        // Recycling comes only after every draw, because a recycled bitmap can no longer be drawn;
        // the pixels already live in finalBitmap.
        padImages.values.forEach { it?.recycle() }


        val totalTime = System.currentTimeMillis() - startTime
        Log.d(TAG, "========================================")
        Log.d(TAG, "✅ Capa gerada em ${totalTime}ms (vs ~2000ms do método antigo)")
        Log.d(TAG, "========================================")

        finalBitmap
    }

    /**
     * Carrega imagem da URL e retorna bitmap
     */
    private suspend fun loadBitmap(
        context: Context,
        imageLoader: ImageLoader,
        url: String?,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        // Returns null on an error result, a thrown exception, or a drawable that is not a
        // BitmapDrawable; otherwise it returns a new immutable ARGB_8888 copy that the caller owns
        // and recycles.
        return try {
            val request = ImageRequest.Builder(context)
                .data(url)
                .size(Size(maxWidth, maxHeight))
                .allowHardware(false)
                .build()

            val result = imageLoader.execute(request)

            if (result is SuccessResult) {
                (result.drawable as? BitmapDrawable)
                    ?.bitmap
                    ?.copy(Bitmap.Config.ARGB_8888, false)
            } else {
                Log.w(TAG, "Falha ao carregar imagem: $url")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao carregar imagem: $url", e)
            null
        }
    }

    /**
     * Desenha bitmap em coordenadas centradas
     */
    private fun drawBitmapCentered(
        canvas: Canvas,
        bitmap: Bitmap,
        canvasWidth: Int,
        canvasHeight: Int
    ) {
        // Scales to cover the canvas, cropping the overflow evenly on both sides. Example: a
        // 1000x500 canvas (aspect 2) with a 400x400 bitmap takes the else branch and gives
        // 1000x1000 at top -250; a 1600x400 bitmap gives 2000x500 at left -500.
        val bitmapAspect = bitmap.width.toFloat() / bitmap.height.toFloat()
        val canvasAspect = canvasWidth.toFloat() / canvasHeight.toFloat()

        // Escala mantendo aspect ratio
        val (scaledWidth, scaledHeight) = when {
            bitmapAspect > canvasAspect -> {
                // Imagem mais larga, ajustar pela altura
                val scaledWidth = canvasHeight * bitmapAspect
                scaledWidth to canvasHeight.toFloat()
            }
            else -> {
                // Imagem mais alta, ajustar pela largura
                val scaledHeight = canvasWidth / bitmapAspect
                canvasWidth.toFloat() to scaledHeight
            }
        }

        // Centralizar
        val left = (canvasWidth - scaledWidth) / 2f
        val top = (canvasHeight - scaledHeight) / 2f

        val destRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
        canvas.drawBitmap(bitmap, null, destRect, null)
    }

    /**
     * Desenha pad com transformações (posição, escala, rotação)
     */
    private fun drawPad(
        canvas: Canvas,
        bitmap: Bitmap,
        pad: EditablePad,
        canvasWidth: Float,
        canvasHeight: Float,
        paint: Paint
    ) {
        // Calcular tamanho em pixels
        val widthPx = (pad.widthPercent / 100f) * canvasWidth
        // Pad width is widthPercent of the canvas width; the height follows the bitmap's own
        // aspect, not the canvas height.
        val heightPx = widthPx * (bitmap.height.toFloat() / bitmap.width.toFloat())

        // Calcular posição em pixels
        val xPx = (pad.xPercent / 100f) * canvasWidth
        // xPercent and yPercent place the top-left corner as fractions of canvas width and height.
        // Example: on a 1000x500 canvas, widthPercent 20, xPercent 10, yPercent 50 and a 200x100
        // bitmap give a 200x100 pad at (100, 250) with center (200, 300).
        val yPx = (pad.yPercent / 100f) * canvasHeight

        // Centro do pad
        val centerX = xPx + widthPx / 2f
        val centerY = yPx + heightPx / 2f

        // Criar matriz de transformação
        val matrix = Matrix().apply {
            // 1. Escalar bitmap
            setScale(
                widthPx / bitmap.width.toFloat(),
                heightPx / bitmap.height.toFloat()
            )

            // 2. Transladar para posição
            postTranslate(xPx, yPx)

            // 3. Rotacionar em torno do centro
            if (pad.rotation != 0f) {
                // Rotation, in degrees, comes after the scale and the translate and pivots on the
                // pad's placed center, so the pad turns in place about its own middle.
                postRotate(pad.rotation, centerX, centerY)
            }
        }

        // Desenhar bitmap com a matriz
        canvas.drawBitmap(bitmap, matrix, paint)
    }
}
