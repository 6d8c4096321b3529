package com.belnonia.instrument.features.create.edit

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.drawToBitmap
import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.request.CachePolicy
import com.belnonia.instrument.features.create.EditablePad
import kotlinx.coroutines.delay

/**
 * KitScreenshotCapture - Utilitário para capturar EditKitContent como bitmap
 */
object KitScreenshotCapture {
    
    private const val TAG = "KitScreenshotCapture"
    
    /**
     * Captura o conteúdo do EditKitContent como bitmap (IDÊNTICO ao layout exibido)
     * @param context Contexto Android (deve ser ComponentActivity)
     * @param pads Lista de pads a serem renderizados
     * @param backgroundUrl URL da imagem de background
     * @param width Largura desejada do bitmap
     * @param height Altura desejada do bitmap
     * @return Bitmap capturado
     * @throws IllegalStateException se o context não for ComponentActivity
     */
    suspend fun capture(
        context: Context,
        pads: List<EditablePad>,
        backgroundUrl: String,
        width: Int,
        height: Int
    ): Bitmap {
        Log.d(TAG, "========================================")
        Log.d(TAG, "Capturando EditKitContent como bitmap")
        Log.d(TAG, "Dimensões: ${width}x${height}")
        Log.d(TAG, "Pads: ${pads.size}")
        Log.d(TAG, "Background: $backgroundUrl")
        
        // Verificar se o context é ComponentActivity
        val activity = context as? ComponentActivity
        // The check runs before any view is added, so nothing needs cleanup when it throws.
        if (activity == null) {
            Log.e(TAG, "Context não é ComponentActivity")
            throw IllegalStateException("Context must be ComponentActivity")
        }
        
        val rootView = activity.window.decorView.rootView as ViewGroup
        
        Log.d(TAG, "Root view: ${rootView.width}x${rootView.height}")
        
        // Criar ImageLoader com hardware bitmaps DESATIVADO para permitir captura
        Log.d(TAG, "Criando ImageLoader com allowHardware=false...")
        // Hardware bitmaps can't be drawn into the software Canvas that drawToBitmap uses, so
        // images must load as software bitmaps.
        val imageLoader = ImageLoader.Builder(context)
            .allowHardware(false)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
        Log.d(TAG, "✅ ImageLoader criado")
        
        // Criar ComposeView
        Log.d(TAG, "Criando ComposeView...")
        val composeView = ComposeView(context).apply {
            // Usar layer type software
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            Log.d(TAG, "Layer type configurado para SOFTWARE")
            setContent {
                CompositionLocalProvider(LocalImageLoader provides imageLoader) {
                    EditKitContent(
                        pads,
                        null,
                        emptyMap(),
                        backgroundUrl,
                        { _: String -> },
                        { _: String, _: Float, _: Float -> },
                        { _: String, _: Float -> },
                        { _: String, _: Float -> }
                    )
                }
            }
        }
        
        // Adicionar à hierarquia
        Log.d(TAG, "Adicionando à hierarquia...")
        val layoutParams = ViewGroup.LayoutParams(width, height)
        // The ComposeView must be attached to the window before its content composes. It sits on
        // top of the activity's views until the finally block removes it.
        rootView.addView(composeView, layoutParams)
        
        // If the coroutine is cancelled during the delay, or the draw throws, the finally block
        // still detaches the view from the window.
        return try {
            // Forçar measure e layout
            Log.d(TAG, "Executando measure e layout...")
            // Exact specs make the bitmap exactly width x height whatever the root's size.
            // drawToBitmap requires the view to be laid out first.
            composeView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            composeView.layout(0, 0, width, height)
            Log.d(TAG, "✅ Measure e layout concluídos")
            
            // Aguardar renderização completa (importante para imagens)
            Log.d(TAG, "Aguardando 2s para carregamento completo de imagens...")
            // This is a fixed wait, not a wait for loading to finish. Images still loading after
            // 2000 ms are captured in whatever state they are in.
            delay(2000)
            
            // Capturar bitmap
            Log.d(TAG, "Capturando bitmap...")
            val startTime = System.currentTimeMillis()
            val bitmap = composeView.drawToBitmap(Bitmap.Config.ARGB_8888)
            val captureTime = System.currentTimeMillis() - startTime
            
            Log.d(TAG, "✅ Bitmap capturado em ${captureTime}ms")
            Log.d(TAG, "Dimensões finais: ${bitmap.width}x${bitmap.height}")
            Log.d(TAG, "Config: ${bitmap.config}")
            
            // Verificar se o bitmap não está vazio (todos pixels transparentes)
            if (bitmap.width >= 10 && bitmap.height >= 10) {
                val pixels = IntArray(100)
                bitmap.getPixels(pixels, 0, 10, 0, 0, 10, 10)
                val hasContent = pixels.any { it != 0 }
                val uniqueColors = pixels.toSet().size
                Log.d(TAG, "Análise: conteúdo=$hasContent, cores=$uniqueColors")
            }
            
            Log.d(TAG, "========================================")
            bitmap
        } finally {
            // Remover view
            Log.d(TAG, "Removendo ComposeView...")
            rootView.removeView(composeView)
            Log.d(TAG, "✅ View removida")
        }
    }
}
