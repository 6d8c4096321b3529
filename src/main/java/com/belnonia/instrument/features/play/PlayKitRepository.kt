package com.belnonia.instrument.features.play

import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.cache.SessionCacheManager
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.KitPadDto
import com.belnonia.instrument.core.remote.dto.PadDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.play.kits.OfflineKitManager
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Repositório para carregar dados do kit.
 * Fornece kit com pads e posições.
 *
 * Estratégia de cache:
 * 1. Cache de sessão (5 minutos): evita queries repetidas
 * 2. Cache offline: kits sincronizados ficam disponíveis sem rede
 * 3. Fallback para offline quando sem conexão
 */
class PlayKitRepository(private val context: Context? = null) {
    companion object {
        private const val TAG = "PlayKitRepository"
    }

    // Cache de sessão por kitId (em memória)
    private val kitCaches = ConcurrentHashMap<String, SessionCacheManager<KitData>>()

    // OfflineKitManager para fallback offline (opcional, depende de context)
    private val offlineKitManager: OfflineKitManager? by lazy {
        // Stays null when no context was given, and then offline fallback always returns null.
        context?.let { OfflineKitManager(it) }
    }

    /**
     * Obtém ou cria cache de sessão para um kitId
     */
    private fun getCacheForKit(kitId: String): SessionCacheManager<KitData> {
        // ConcurrentHashMap.getOrPut may run the factory more than once under contention, but
        // every caller gets the same stored instance.
        return kitCaches.getOrPut(kitId) {
            // 300_000 ms is 5 minutes, keyed as "play_kit_<kitId>".
            SessionCacheManager("play_kit_$kitId", 300_000L)
        }
    }

    /**
     * Carrega kit do cache offline (fallback sem rede)
     */
    private suspend fun getKitFromOfflineCache(kitId: String): KitData? {
        val manager = offlineKitManager ?: run {
            Log.w(TAG, "OfflineKitManager não disponível (context null)")
            return null
        }

        val offlineKit = manager.getOfflineKitData(kitId)
        if (offlineKit == null) {
            Log.w(TAG, "Kit $kitId não encontrado no cache offline")
            return null
        }

        // A stored record is not enough. It must also be flagged available offline.
        if (!offlineKit.isAvailableOffline) {
            Log.w(TAG, "Kit $kitId não está disponível offline")
            return null
        }

        // Offline pads point at local file paths instead of remote URLs.
        val pads = offlineKit.pads.map { p ->
            KitPadDisplay(
                id = p.padId,
                name = p.name,
                xPercent = p.posX.toFloat(),
                yPercent = p.posY.toFloat(),
                widthPercent = p.width.toFloat(),
                rotation = p.rotation.toFloat(),
                imageUrl = p.localImagePath,
                soundUrl = p.localSoundPath
            )
        }

        Log.d(TAG, "✅ Kit carregado do cache offline: ${offlineKit.name}, ${pads.size} pads")
        return KitData(
            id = offlineKit.kitId,
            name = offlineKit.name,
            coverUrl = offlineKit.coverUrl,
            localCoverPath = offlineKit.localCoverPath,
            backgroundUrl = offlineKit.backgroundUrl,
            localBackgroundPath = offlineKit.localBackgroundPath,
            priority = offlineKit.priority,
            pads = pads
        )
    }

    /**
     * Carrega kit do Supabase
     */
    private suspend fun getKitFromSupabase(kitId: String): KitData? {
        val client = SupabaseClientProvider.getInstance()

        val kitDto = client.from("kits")
            .select(Columns.list("id", "name", "cover_url", "background_url", "priority")) {
                filter { eq("id", kitId) }
            }
            .decodeSingleOrNull<KitDto>()

        if (kitDto == null) {
            Log.w(TAG, "Kit $kitId não encontrado")
            return null
        }

        // Carregar junction table, na ordem dos pads no kit
        val kitPads = client.from("kit_pad")
            .select(Columns.ALL) {
                filter { eq("kit_id", kitId) }
                order("sort_order", Order.ASCENDING)
            }
            .decodeList<KitPadDto>()

        // Carregar pads associados
        val padIds = kitPads.map { it.padId }
        // With no kit_pad rows the pads query is skipped and the kit loads with an empty pad list.
        val padsMap = if (padIds.isNotEmpty()) {
            client.from("pads")
                .select(Columns.ALL) {
                    filter { isIn("id", padIds) }
                }
                .decodeList<PadDto>()
                .associateBy { it.id }
        } else {
            emptyMap()
        }

        // Mapear para KitPadDisplay
        val pads = kitPads.mapNotNull { kp ->
            val pad = padsMap[kp.padId] ?: return@mapNotNull null
            // Rows whose pad is absent from the pads result are dropped. Order follows the kit_pad
            // rows' sort_order, and a repeated padId yields repeated displays.
            KitPadDisplay(
                id = pad.id,
                name = pad.name ?: "Pad",
                xPercent = kp.posX.toFloat(),
                yPercent = kp.posY.toFloat(),
                widthPercent = kp.width?.toFloat() ?: 100f,
                rotation = kp.rotation?.toFloat() ?: 0f,
                imageUrl = pad.imageUrl,
                soundUrl = pad.soundUrl
            )
        }

        Log.d(TAG, "Kit carregado: ${kitDto.name}, ${pads.size} pads")
        // Kits loaded from Supabase carry no local cover or background paths.
        return KitData(
            id = kitDto.id,
            name = kitDto.name,
            coverUrl = kitDto.coverUrl,
            backgroundUrl = kitDto.backgroundUrl,
            priority = kitDto.priority,
            pads = pads
        )
    }

    /**
     * Carrega kit com posições dos pads.
     * Usa cache de sessão (5 minutos) para evitar queries repetidas.
     * Fallback para cache offline quando sem conexão.
     * @param kitId ID do kit
     */
    suspend fun getKit(kitId: String): KitData? = withContext(Dispatchers.IO) {
        val cache = getCacheForKit(kitId)

        // Tentar cache de sessão primeiro
        cache.get()?.let { cachedKit ->
            Log.d(TAG, "📦 CACHE HIT: Kit $kitId carregado do cache de sessão")
            return@withContext cachedKit
        }

        // Only a thrown error falls back to the offline copy. A kit the server reports as missing
        // returns null without trying offline.
        return@withContext try {
            // Cache miss - buscar do Supabase
            Log.d(TAG, "🌐 Buscando kit $kitId do Supabase...")
            val kitData = getKitFromSupabase(kitId)

            // Atualizar cache
            if (kitData != null) {
                // Only found kits are cached, so a missing kitId is queried again on every call.
                cache.set(kitData)
                Log.d(TAG, "✅ Kit $kitId cacheado por 5 minutos")
            }

            kitData
        } catch (e: Exception) {
            // Fallback para cache offline
            Log.d(TAG, "📴 Sem conexão com Supabase: ${e.message}")
            Log.d(TAG, "📴 Tentando carregar kit $kitId do cache offline...")
            // Offline results are not stored in the session cache, so the next call tries Supabase
            // again.
            getKitFromOfflineCache(kitId)
        }
    }

    /**
     * Invalida o cache de todos os kits.
     */
    fun invalidateAllCaches() {
        kitCaches.values.forEach { it.clear() }
        // Each cache is cleared before the map is emptied, so later calls create fresh instances.
        kitCaches.clear()
        Log.d(TAG, "🗑️ Todos os caches de kits invalidados")
    }

    /**
     * Invalida o cache de um kit específico.
     */
    fun invalidateCache(kitId: String) {
        // Does nothing for a kit never loaded, and keeps the emptied instance in the map.
        kitCaches[kitId]?.clear()
        Log.d(TAG, "🗑️ Cache do kit $kitId invalidado")
    }
}
