/*
 * Prepares a kit's sounds for playback. Pads whose sound or image is not yet stored locally are
 * downloaded in parallel, then each pad's sound is copied into a freshly emptied cache directory
 * as pad_N.wav, and those names are loaded into InstrumentPlayerManager under an ID that depends
 * on the kit type. When metadata is given, the kit is then recorded through OfflineKitManager with
 * its cover, background and per-pad local paths. The order matters, because copying and
 * registration both read the files the downloads produce. Failures on the main path are logged,
 * reported to Crashlytics and rethrown, while a failed registration is only logged.
 */
package com.belnonia.instrument.features.play

import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.core.audio.InstrumentPlayerManager
import com.belnonia.instrument.features.create.KitImageCacheManager
import com.belnonia.instrument.features.create.KitType
import com.belnonia.instrument.features.create.PadDownloadManager
import com.belnonia.instrument.features.play.kits.OfflineKitData
import com.belnonia.instrument.features.play.kits.OfflineKitManager
import com.belnonia.instrument.features.play.kits.OfflinePadData
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Gerencia a configuração de áudio do kit:
 * - Download de sons e imagens
 * - Cópia e renomeação para kit_X
 * - Inicialização no InstrumentPlayerManager
 */
class KitAudioSetupManager(
    private val context: Context,
    private val kitType: KitType
) {
    companion object {
        private const val TAG = "KitAudioSetupManager"
    }

    /**
     * Both managers use this instance's kit type, the same one that picks the directory prefix and
     * the player ID.
     */
    private val padDownloadManager = PadDownloadManager(context, kitType)
    private val kitImageCacheManager = KitImageCacheManager(context, kitType)
    /**
     * Built on first use, so setting up a kit without metadata never constructs an
     * OfflineKitManager.
     */
    private val offlineKitManager by lazy { OfflineKitManager(context) }

    /**
     * Configura o áudio do kit completo:
     * 1. Baixa sons e imagens necessários
     * 2. Copia sons para diretório temporário
     * 3. Inicializa no InstrumentPlayerManager
     * 4. Registra kit como offline (quando há metadata)
     */
    suspend fun setupAudio(
        kitId: String,
        pads: List<KitPadDisplay>,
        metadata: KitMetadata?,
        onProgressUpdate: (Float) -> Unit
    ): AudioSetupResult = withContext(Dispatchers.IO) {
        // The whole body runs on Dispatchers.IO, which keeps the file checks and copies off the
        // caller's thread.
        try {
            Log.d(TAG, "Inicializando áudio com ${pads.size} pads...")

            // 1. Baixar sons e imagens se necessário
            downloadRequiredAssets(pads, onProgressUpdate)

            // 2. Copiar sons para kit_X/
            val tempKitDir = createKitDirectory(kitId)
            // The returned names keep pad order but skip pads with no sound URL or no local file,
            // so three pads where the second lacks a file yield pad_1.wav and pad_3.wav.
            val soundFiles = copyPadSoundsToKitDirectory(pads, tempKitDir)

            // Ending up with no sound at all counts as a failure, and this exception goes through
            // the catch below like any other error.
            if (soundFiles.isEmpty()) {
                Log.w(TAG, "⚠️ Nenhum arquivo de som válido encontrado")
                throw Exception("Nenhum som válido encontrado no kit")
            }

            // 3. Inicializar InstrumentPlayerManager
            val playerKitId = getInstrumentPlayerKitId(kitId)
            // Mappings are the file names without the extension, e.g. pad_3.wav becomes pad_3, and
            // the player gets them together with the directory path.
            val mappings = soundFiles.map { it.removeSuffix(".wav") }.asSequence()

            val audioSuccess = InstrumentPlayerManager.setupAndLoadKit(
                playerKitId,
                mappings,
                tempKitDir.absolutePath
            )

            // A false result from the player becomes an exception, so the caller gets either a
            // result or an exception.
            if (!audioSuccess) {
                Log.e(TAG, "❌ Falha ao inicializar áudio")
                throw Exception("Falha ao carregar sons do kit")
            }

            Log.d(TAG, "✅ Áudio inicializado com sucesso")

            // 4. Registrar como offline se temos metadata
            if (metadata != null) {
                // Registration runs only after audio has loaded and catches its own errors, so a
                // registration failure never undoes a successful setup.
                registerKitAsOffline(kitId, pads, metadata)
            }

            // The count is the number of copied sounds, which can be smaller than pads.size.
            AudioSetupResult(tempKitDir, soundFiles.size)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao configurar áudio", e)
            // Download, copy and load failures from the steps above are all reported with the kit
            // ID and type before being rethrown.
            CrashlyticsHelper.recordException(
                e,
                mapOf(
                    "operation" to "setup_kit_audio",
                    "kit_id" to kitId,
                    "kit_type" to kitType.name,
                    "error_type" to e.javaClass.simpleName
                )
            )
            throw e
        }
    }

    /**
     * Baixa sons e imagens que ainda não estão em cache
     */
    private suspend fun downloadRequiredAssets(
        pads: List<KitPadDisplay>,
        onProgressUpdate: (Float) -> Unit
    ) = coroutineScope {
        // A pad is queued only when it has a URL and its file is not already stored; a pad can be
        // in both lists and then counts once per file.
        val padsToDownloadSounds = pads.filter { it.soundUrl != null && !padDownloadManager.isPadDownloaded(it.id) }
        val padsToDownloadImages = pads.filter { it.imageUrl != null && !padDownloadManager.isPadImageDownloaded(it.id) }
        // The total counts files, not pads, so two pads that each need a sound and an image give
        // 4.
        val totalToDownload = padsToDownloadSounds.size + padsToDownloadImages.size

        // With nothing to fetch, progress goes straight to 1 so the caller still sees completion.
        if (totalToDownload == 0) {
            Log.d(TAG, "Todos os arquivos já estão em cache local")
            onProgressUpdate(1f)
            return@coroutineScope
        }

        // The counter is shared by download coroutines running at the same time on IO threads, so
        // it is atomic, and onProgressUpdate may be called from several threads.
        val downloadedCount = AtomicInteger(0)
        Log.d(TAG, "Downloads necessários: $totalToDownload (sons: ${padsToDownloadSounds.size}, imagens: ${padsToDownloadImages.size})")

        // Log dos arquivos que já existem localmente
        pads.forEach { pad ->
            if (pad.soundUrl != null && padDownloadManager.isPadDownloaded(pad.id)) {
                Log.d(TAG, "Som do pad ${pad.id} (${pad.name}) já existe localmente")
            }
            if (pad.imageUrl != null && padDownloadManager.isPadImageDownloaded(pad.id)) {
                Log.d(TAG, "Imagem do pad ${pad.id} (${pad.name}) já existe localmente")
            }
        }

        // Download paralelo de sons
        val soundDownloadJobs = padsToDownloadSounds.map { pad ->
            async(Dispatchers.IO) {
                Log.d(TAG, "Baixando som do pad ${pad.id} (${pad.name})...")
                // The !! holds because this list was filtered on a non-null soundUrl.
                val success = padDownloadManager.downloadPadSound(pad.id, pad.soundUrl!!)
                if (success) {
                    val count = downloadedCount.incrementAndGet()
                    // Only successful downloads advance progress, so with 4 files and one failure
                    // the last value reported is 0.75.
                    onProgressUpdate(count.toFloat() / totalToDownload)
                    Log.d(TAG, "Som do pad ${pad.id} baixado ($count/$totalToDownload)")
                } else {
                    Log.e(TAG, "Falha ao baixar som do pad ${pad.id}")
                }
                // A failed download does not stop setup; it shows up later when copying finds no
                // local file for that pad.
                success
            }
        }

        // Download paralelo de imagens
        val imageDownloadJobs = padsToDownloadImages.map { pad ->
            async(Dispatchers.IO) {
                Log.d(TAG, "Baixando imagem do pad ${pad.id} (${pad.name})...")
                val success = padDownloadManager.downloadPadImage(pad.id, pad.imageUrl!!)
                if (success) {
                    val count = downloadedCount.incrementAndGet()
                    onProgressUpdate(count.toFloat() / totalToDownload)
                    Log.d(TAG, "Imagem do pad ${pad.id} baixada ($count/$totalToDownload)")
                } else {
                    Log.e(TAG, "Falha ao baixar imagem do pad ${pad.id}")
                }
                success
            }
        }

        // Aguardar todos os downloads terminarem
        (soundDownloadJobs + imageDownloadJobs).awaitAll()
        // awaitAll has waited for every sound and image job, so the count logged here is final.
        Log.d(TAG, "Downloads paralelos finalizados: ${downloadedCount.get()}/$totalToDownload completados")
    }

    /**
     * Cria diretório temporário do kit
     */
    private fun createKitDirectory(kitId: String): File {
        // The prefix keeps different kit types apart in the cache, e.g. USER with ID 7 uses
        // user_kit_7.
        val prefix = when (kitType) {
            KitType.USER -> "user_kit"
            KitType.DEFAULT -> "kit"
            KitType.COMMUNITY -> "community_kit"
        }

        val dir = File(context.cacheDir, "${prefix}_$kitId")
        // Deleting an existing directory first means files from an earlier setup of the same kit
        // never stay next to the new pad files.
        if (dir.exists()) {
            dir.deleteRecursively()
        }
        dir.mkdirs()
        return dir
    }

    /**
     * Copia sons dos pads para o diretório temporário com nomes padronizados
     * Formato: pad_1.wav, pad_2.wav, etc.
     */
    private fun copyPadSoundsToKitDirectory(
        pads: List<KitPadDisplay>,
        tempKitDir: File
    ): List<String> {
        val soundFiles = mutableListOf<String>()

        pads.forEachIndexed { index, pad ->
            if (pad.soundUrl != null) {
                val padSoundFile = padDownloadManager.getPadSoundFile(pad.id)

                if (padSoundFile != null && padSoundFile.exists()) {
                    // Names use the pad's 1-based position in the list, not its ID, so the
                    // numbering follows pad order.
                    val targetFileName = "pad_${index + 1}.wav"
                    val targetFile = File(tempKitDir, targetFileName)

                    // Copying leaves the downloaded file in place, so it stays available for later
                    // setups and for the paths registerKitAsOffline records.
                    padSoundFile.copyTo(targetFile, overwrite = true)
                    soundFiles.add(targetFileName)
                    Log.d(TAG, "Pad $index copiado: ${padSoundFile.name} -> $targetFileName")
                } else {
                    Log.e(TAG, "Arquivo de som não encontrado para pad ${pad.id} (index: $index)")
                }
            } else {
                Log.d(TAG, "Pad $index não tem som configurado")
            }
        }

        return soundFiles
    }

    /**
     * Gera ID para InstrumentPlayerManager
     */
    private fun getInstrumentPlayerKitId(kitId: String): String {
        // DEFAULT kits keep the raw ID, while the other two types get the same prefixes as their
        // cache directories, e.g. COMMUNITY with ID 5 becomes community_kit_5.
        return when (kitType) {
            KitType.USER -> "user_kit_$kitId"
            KitType.DEFAULT -> kitId
            KitType.COMMUNITY -> "community_kit_$kitId"
        }
    }

    /**
     * Registra kit como offline com todos os dados necessários
     * Nota: Arquivos já devem estar baixados antes de chamar este método
     */
    private suspend fun registerKitAsOffline(
        kitId: String,
        pads: List<KitPadDisplay>,
        metadata: KitMetadata
    ) {
        // Any exception here, including one from the image download, is logged as a warning and
        // swallowed, so setupAudio still returns its result.
        try {
            // 1. Baixar imagens de capa/background
            val cachedImages = kitImageCacheManager.downloadKitImages(
                kitId,
                metadata.coverUrl,
                metadata.backgroundUrl
            )

            // 2. Construir lista de OfflinePadData
            val offlinePads = pads.map { pad ->
                val imageFile = padDownloadManager.getPadImageFile(pad.id)
                // Paths point at the download manager's own files, not at the pad_N copies in the
                // cache directory.
                val soundFile = padDownloadManager.getPadSoundFile(pad.id)

                OfflinePadData(
                    pad.id,
                    pad.name,
                    pad.xPercent.toDouble(),
                    pad.yPercent.toDouble(),
                    pad.widthPercent.toDouble(),
                    pad.rotation.toDouble(),
                    0,
                    imageFile?.absolutePath,
                    soundFile?.absolutePath
                )
            }

            // 3. Verificar se todos os pads têm som (arquivos já foram baixados anteriormente)
            val allSoundsDownloaded = offlinePads.all { it.hasSound }

            // 4. Criar objeto OfflineKitData
            val offlineKitData = OfflineKitData(
                kitId = kitId,
                kitType = kitType,
                isAvailableOffline = allSoundsDownloaded,
                lastVerifiedAt = System.currentTimeMillis(),
                name = metadata.name,
                description = metadata.description,
                coverUrl = metadata.coverUrl,
                localCoverPath = cachedImages.localCoverPath,
                backgroundUrl = metadata.backgroundUrl,
                localBackgroundPath = cachedImages.localBackgroundPath,
                profileId = metadata.profileId,
                isPublished = metadata.isPublished,
                priority = metadata.priority,
                pads = offlinePads
            )

            // 5. Marcar como offline
            offlineKitManager.markKitAsOffline(offlineKitData)
            Log.d(TAG, "📦 Kit $kitId registrado como offline (cover: ${cachedImages.localCoverPath != null}, bg: ${cachedImages.localBackgroundPath != null})")
        } catch (e: Exception) {
            Log.w(TAG, "❌ Erro ao registrar kit offline: ${e.message}", e)
        }
    }

    /**
     * Versão simplificada sem registro offline
     */
    suspend fun setupAudio(
        kitId: String,
        pads: List<KitPadDisplay>,
        onProgressUpdate: (Float) -> Unit
    ): AudioSetupResult {
        // Passing null metadata skips offline registration; everything else behaves as in the
        // four-argument setupAudio.
        return setupAudio(kitId, pads, null, onProgressUpdate)
    }
}
