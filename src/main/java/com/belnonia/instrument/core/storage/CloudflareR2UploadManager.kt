package com.belnonia.instrument.core.storage

import android.content.Context
import android.net.Uri
import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Gerenciador de upload de arquivos para Cloudflare R2.
 *
 * IMPLEMENTAÇÃO COM OKHTTP:
 * O upload é enviado como multipart/form-data para a Cloudflare Worker usando OkHttp.
 *
 * Suporta:
 * - Áudios (MP3, WAV, M4A, OGG)
 * - Imagens (JPG, PNG, GIF, WEBP)
 *
 * @property context Application context
 * @property config Configuração centralizada do Instrument SDK
 */
class CloudflareR2UploadManager(
    private val context: Context,
    private val config: InstrumentConfig
) {

    /**
     * Cliente OkHttp nativo configurado para multipart uploads
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)  // 2 min
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * ignoreUnknownKeys lets the worker add response fields without breaking decoding. Only the
     * url field is used.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    companion object {
        private const val TAG = "CloudflareR2UploadManager"
        private const val UPLOAD_ENDPOINT = "/upload"
    }

    /**
     * Obtém o token JWT do Supabase Auth.
     * Retorna o access token se o usuário estiver autenticado, lança exceção caso contrário.
     */
    private suspend fun getAuthToken(): String {
        // Only the session already held by the client is read here. A null session throws
        // IllegalStateException, which uploadBytes catches, records and rethrows.
        val supabase = SupabaseClientProvider.getInstance()
        val session = supabase.auth.currentSessionOrNull()

        // Se temos uma sessão válida, retorna o access token
        return session?.accessToken
            ?: error("User not authenticated. No Supabase session found.")
    }

    /**
     * Detecta automaticamente o content-type baseado na extensão do arquivo.
     */
    private fun inferContentType(path: String): String {
        // With no dot the extension is "", which falls to application/octet-stream. The match
        // ignores case, so "audios/u/a.MP3" gives "mp3" and "audio/mpeg". A dot in a folder but
        // not in the file name, as in "a.b/file", gives "b/file" and also falls back.
        val ext = path.substringAfterLast('.', "").lowercase()
        return when (ext) {
            // Áudio
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "m4a" -> "audio/mp4"
            "ogg" -> "audio/ogg"

            // Imagem
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"

            // Fallback
            else -> "application/octet-stream"
        }
    }

    /**
     * Faz upload de bytes para o Cloudflare R2 usando OkHttp.
     *
     * @param bytes Bytes do arquivo (áudio ou imagem)
     * @param path Caminho de destino (ex: "audios/user_id/uuid.mp3")
     * @return URL pública do arquivo no R2
     */
    suspend fun uploadBytes(bytes: ByteArray, path: String): String = withContext(Dispatchers.IO) {
        // Each failure inside is recorded to Crashlytics by the outer catch. A non-2xx status is
        // recorded twice, first with its status code and then without it. When called through
        // uploadFile, each wrapper records the same exception again.
        try {
            // Obtém o token de autenticação do Supabase Auth
            val token = getAuthToken()

            // Obter URL do Worker diretamente
            val workerUrl = config.r2WorkerUrl
            // The two parts are joined as they are, so a worker URL that ends in "/" produces a
            // double slash before "upload".
            val uploadUrl = "$workerUrl$UPLOAD_ENDPOINT"

            Log.d(TAG, "═══════════════════════════════════════")
            Log.d(TAG, "UPLOAD TO R2 - OkHttp Implementation")
            Log.d(TAG, "═══════════════════════════════════════")
            Log.d(TAG, "Worker URL: $uploadUrl")
            Log.d(TAG, "Path: $path")
            Log.d(TAG, "Size: ${bytes.size} bytes")
            Log.d(TAG, "Token present: ${token.isNotEmpty()}")
            Log.d(TAG, "Token prefix: ${token.take(20)}...")

            // Preparar FileName e MimeType
            val fileName = path.substringAfterLast('/', path)
            val mimeType = inferContentType(path)
            Log.d(TAG, "FileName: $fileName")
            Log.d(TAG, "MimeType: $mimeType")

            // Construir multipart body com OkHttp
            Log.d(TAG, "───────────────────────────────────────")
            Log.d(TAG, "Building OkHttp MultipartBody...")

            // The form carries the full destination path in "path" and only the last segment as
            // the file name. For "audios/u/x.mp3" the file name is "x.mp3".
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("path", path)
                .addFormDataPart(
                    "file",
                    fileName,
                    bytes.toRequestBody(mimeType.toMediaType())
                )
                .build()

            Log.d(TAG, "Building HTTP request...")

            // Criar requisição POST com headers obrigatórios
            val request = Request.Builder()
                .url(uploadUrl)
                .header("Authorization", "Bearer $token")
                .post(multipartBody)
                .build()

            Log.d(TAG, "Executing request...")

            // Executar requisição
            httpClient.newCall(request).execute().use { response ->
                val statusCode = response.code
                val statusMessage = response.message
                // The body can be read only once. A missing body becomes "", which fails JSON
                // decoding on the success path and ends in the outer catch.
                val responseBody = response.body?.string() ?: ""

                Log.d(TAG, "Request sent. Status: $statusCode")
                Log.d(TAG, "Response body: $responseBody")

                // Any status from 200 to 299 counts as success. Redirects that OkHttp does not
                // follow land here as failures.
                if (statusCode !in 200..299) {
                    Log.e(TAG, "═══════════════════════════════════════")
                    Log.e(TAG, "UPLOAD FAILED")
                    Log.e(TAG, "Status: $statusCode $statusMessage")
                    Log.e(TAG, "Error body: $responseBody")
                    Log.e(TAG, "═══════════════════════════════════════")

                    // The exception keeps only the status message; the response body goes to the
                    // log alone.
                    val e = Exception("Upload failed: $statusMessage")
                    CrashlyticsHelper.recordUploadException(
                        exception = e,
                        fileType = path.substringAfterLast('.', "unknown"),
                        statusCode = statusCode,
                        endpoint = "$workerUrl$UPLOAD_ENDPOINT",
                        fileSizeBytes = bytes.size.toLong()
                    )

                    throw Exception("Upload failed: $statusMessage")
                }

                // Parse a resposta JSON
                val uploadResponse = json.decodeFromString<R2UploadResponse>(responseBody)
                Log.d(TAG, "═══════════════════════════════════════")
                Log.d(TAG, "✅ UPLOAD SUCCESSFUL!")
                Log.d(TAG, "Public URL: ${uploadResponse.url}")
                Log.d(TAG, "═══════════════════════════════════════")

                uploadResponse.url
            }
        } catch (e: Exception) {
            Log.e(TAG, "═══════════════════════════════════════")
            Log.e(TAG, "EXCEPTION DURING UPLOAD")
            Log.e(TAG, "Exception type: ${e.javaClass.simpleName}")
            Log.e(TAG, "Exception message: ${e.message}")
            Log.e(TAG, "Stack trace:", e)
            Log.e(TAG, "═══════════════════════════════════════")

            // Registrar erro no Crashlytics com detalhes
            CrashlyticsHelper.recordUploadException(
                exception = e,
                fileType = path.substringAfterLast('.', "unknown"),
                endpoint = "${config.r2WorkerUrl}$UPLOAD_ENDPOINT",
                fileSizeBytes = bytes.size.toLong()
            )

            // CancellationException is also an Exception, so a cancelled upload is logged and
            // recorded before it is rethrown.
            throw e
        }
    }

    /**
     * Faz upload de um arquivo a partir de um Uri.
     *
     * @param uri Uri do arquivo selecionado
     * @param path Caminho de destino no R2
     * @return URL pública do arquivo no R2
     */
    suspend fun uploadFile(uri: Uri, path: String): String = withContext(Dispatchers.IO) {
        // The whole stream is read into memory before upload. A null stream from the resolver
        // becomes IllegalArgumentException.
        try {
            Log.d(TAG, "=== UPLOAD TO R2 ===")
            Log.d(TAG, "URI: $uri")
            Log.d(TAG, "Path: $path")

            // Ler bytes do Uri
            val bytes = context.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.readBytes()
            } ?: throw IllegalArgumentException("Não foi possível ler o arquivo")

            Log.d(TAG, "File size: ${bytes.size} bytes")

            // Fazer upload
            uploadBytes(bytes, path)

        } catch (e: Exception) {
            Log.e(TAG, "Error uploading file from URI", e)

            // Registrar erro no Crashlytics
            CrashlyticsHelper.recordUploadException(
                exception = e,
                fileType = path.substringAfterLast('.', "unknown"),
                fileSizeBytes = null
            )

            throw e
        }
    }

    /**
     * Faz upload de um arquivo existente no storage local.
     *
     * @param localFile Arquivo local
     * @param path Caminho de destino no R2
     * @return URL pública do arquivo no R2
     */
    suspend fun uploadFile(localFile: File, path: String): String = withContext(Dispatchers.IO) {
        // If the file is missing, readBytes throws. File.length() then reports 0, so Crashlytics
        // gets a size of 0.
        try {
            Log.d(TAG, "=== UPLOAD FILE TO R2 ===")
            Log.d(TAG, "File: ${localFile.absolutePath}")
            Log.d(TAG, "Path: $path")

            // Ler bytes do arquivo
            val bytes = localFile.readBytes()

            // Fazer upload
            uploadBytes(bytes, path)

        } catch (e: Exception) {
            Log.e(TAG, "Error uploading file to R2", e)

            // Registrar erro no Crashlytics
            CrashlyticsHelper.recordUploadException(
                exception = e,
                fileType = path.substringAfterLast('.', "unknown"),
                fileSizeBytes = localFile.length()
            )

            throw e
        }
    }
}
