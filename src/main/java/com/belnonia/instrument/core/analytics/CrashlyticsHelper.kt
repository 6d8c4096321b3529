package com.belnonia.instrument.core.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Every method catches any exception thrown by Crashlytics and only writes it to logcat, so
 * reporting never throws into the caller.
 */
object CrashlyticsHelper {
    private const val TAG = "CrashlyticsHelper"
    
    /**
     * Registra uma mensagem de log no Crashlytics
     */
    fun log(message: String) {
        try {
            FirebaseCrashlytics.getInstance().log(message)
        } catch (e: Exception) {
            // Ignora erros do Crashlytics
            Log.w(TAG, "Failed to log message", e)
        }
    }
    
    /**
     * Define uma chave customizada no Crashlytics
     */
    fun setCustomKey(key: String, value: Any?) {
        try {
            // A null value is sent as the text "null", so it looks the same as the string "null".
            FirebaseCrashlytics.getInstance().setCustomKey(key, value?.toString() ?: "null")
        } catch (e: Exception) {
            // Ignora erros do Crashlytics
            Log.w(TAG, "Failed to set custom key", e)
        }
    }
    
    /**
     * Define o ID do usuário para o Crashlytics
     */
    fun setUserId(userId: String?) {
        try {
            // Null becomes the empty string. The call still runs and replaces any earlier user ID.
            FirebaseCrashlytics.getInstance().setUserId(userId ?: "")
        } catch (e: Exception) {
            // Ignora erros do Crashlytics
            Log.w(TAG, "Failed to set user ID", e)
        }
    }
    
    /**
     * Registra uma exception no Firebase Crashlytics
     */
    fun recordException(
        exception: Throwable,
        context: Map<String, Any?>
    ) {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            
            // Adiciona contexto como keys customizadas
            context.forEach { (key, value) ->
                crashlytics.setCustomKey(key, value?.toString() ?: "null")
            }
            
            // Registra a exception
            crashlytics.recordException(exception)
            
        } catch (e: Exception) {
            // Ignora erros do Crashlytics
            Log.w(TAG, "Failed to record exception to Crashlytics", e)
        }
    }
    
    /**
     * Registra uma exception no Firebase Crashlytics sem contexto
     */
    fun recordException(exception: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(exception)
        } catch (e: Exception) {
            // Ignora erros do Crashlytics
            Log.w(TAG, "Failed to record exception to Crashlytics", e)
        }
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de áudio
     */
    fun recordAudioException(
        exception: Throwable,
        operation: String? = null,
        kitId: String? = null,
        padIndex: Int? = null
    ) {
        // Only non-null arguments become keys, so a key left over from an earlier report keeps its
        // old value. For example, kit_id stays set when a later audio error passes no kitId.
        // "module" is always written, so it is always current.
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "audio")
            operation?.let { put("operation", it) }
            kitId?.let { put("kit_id", it) }
            padIndex?.let { put("pad_index", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de billing
     */
    fun recordBillingException(
        exception: Throwable,
        operation: String? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "billing")
            operation?.let { put("operation", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de comunidade
     */
    fun recordCommunityException(
        exception: Throwable,
        operation: String? = null,
        kitId: String? = null,
        postId: String? = null,
        userId: String? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "community")
            operation?.let { put("operation", it) }
            kitId?.let { put("kit_id", it) }
            postId?.let { put("post_id", it) }
            // user_id is only a custom key on this report. It does not change the ID set by
            // setUserId.
            userId?.let { put("user_id", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de carregamento de dados
     */
    fun recordDataLoadingException(
        exception: Throwable,
        dataType: String? = null,
        isFallbackUsed: Boolean = false
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "data_loading")
            dataType?.let { put("data_type", it) }
            // fallback_used is always written, even when false. A stale true value from an earlier
            // report can't remain.
            put("fallback_used", isFallbackUsed)
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de gravação/reprodução
     */
    fun recordPlaybackException(
        exception: Throwable,
        operation: String? = null,
        recordingId: String? = null,
        eventCount: Int? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "playback")
            operation?.let { put("operation", it) }
            recordingId?.let { put("recording_id", it) }
            eventCount?.let { put("event_count", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de download
     */
    fun recordDownloadException(
        exception: Throwable,
        padId: String? = null,
        downloadUrl: String? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "download")
            padId?.let { put("pad_id", it) }
            downloadUrl?.let { put("download_url", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de cache
     */
    fun recordCacheException(
        exception: Throwable,
        operation: String? = null,
        imageSize: Long? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "cache")
            operation?.let { put("operation", it) }
            imageSize?.let { put("image_size", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de edição de kits
     */
    fun recordKitEditException(
        exception: Throwable,
        operation: String? = null,
        kitId: String? = null,
        uploadStage: String? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            // Kit edit errors are grouped under the module name "kit_creation".
            put("module", "kit_creation")
            operation?.let { put("operation", it) }
            kitId?.let { put("kit_id", it) }
            uploadStage?.let { put("upload_stage", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de notificações
     */
    fun recordNotificationException(
        exception: Throwable,
        notificationType: String? = null,
        action: String? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "notifications")
            notificationType?.let { put("notification_type", it) }
            action?.let { put("action", it) }
        }
        recordException(exception, context)
    }
    
    /**
     * Registra uma exception com contexto específico do módulo de upload
     */
    fun recordUploadException(
        exception: Throwable,
        fileType: String? = null,
        statusCode: Int? = null,
        endpoint: String? = null,
        fileSizeBytes: Long? = null
    ) {
        val context = mutableMapOf<String, Any?>().apply {
            put("module", "upload")
            fileType?.let { put("file_type", it) }
            // Numbers are stored as text by recordException. For example, a 404 status becomes
            // "404".
            statusCode?.let { put("status_code", it) }
            endpoint?.let { put("upload_url", it) }
            fileSizeBytes?.let { put("file_size", it) }
        }
        recordException(exception, context)
    }
}
