/*
 * Reads and changes one user's kits in the Supabase tables "kits", "kit_profile" and "kit_pad".
 * getUserKits merges the kits the user made with the kits they saved, sorts them and keeps the
 * result in a per-user SessionCacheManager. Each write method calls invalidateCache only after its
 * request returns, so the next read goes back to the server. deleteKit first asks canDeleteKit
 * and, from its answer, either removes the row or only clears its owner. Every method logs and
 * rethrows failures, except canDeleteKit, which returns false instead.
 */
package com.belnonia.instrument.features.create

import android.util.Log
import com.belnonia.instrument.core.cache.SessionCacheManager
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.KitPadDto
import com.belnonia.instrument.core.remote.dto.toKit
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.play.Kit
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * Implementação do repositório de kits do usuário para acesso ao Supabase
 */
class UserKitsRepositoryImpl(
    private val config: InstrumentConfig
) : UserKitsRepository {
    
    companion object {
        private const val TAG = "UserKitsRepository"
    }
    
    /**
     * Every query and write in this class goes through this one client instance.
     */
    private val supabaseClient = SupabaseClientProvider.getInstance()
    
    // Cache por usuário (pode ter múltiplos usuários em memória)
    private val userKitsCaches = ConcurrentHashMap<String, SessionCacheManager<List<Kit>>>()
    
    /**
     * Obtém ou cria o cache para um usuário específico (validade de 5 minutos)
     */
    private fun getCacheForUser(userId: String): SessionCacheManager<List<Kit>> {
        // Entries are created only here, lazily on the first read for a user. The key is built
        // from the user id, and 300000L milliseconds is 300 seconds, the five minutes the comment
        // above states.
        return userKitsCaches.getOrPut(userId) {
            SessionCacheManager("user_kits_$userId", 300000L)
        }
    }
    
    /**
     * Invalida o cache de kits de um usuário específico
     * Deve ser chamado quando kits são criados/atualizados/deletados
     */
    override fun invalidateCache(userId: String) {
        // The safe call does nothing for a user whose cache was never created, so invalidating
        // does not add a map entry.
        userKitsCaches[userId]?.clear()
        Log.d(TAG, "🗑️ Cache de kits do usuário $userId invalidado")
    }
    /**
     * The result comes from the cache when available. Otherwise it comes from three queries: the
     * user's own kits, the ids the user saved, and the saved kits not already owned. The merged
     * list is sorted and stored before it is returned.
     */
    override suspend fun getUserKits(userId: String): List<Kit> {
        // Verificar cache primeiro
        val cacheManager = getCacheForUser(userId)
        // A null from the cache manager means nothing usable is stored for this user, so the code
        // falls through to the network path.
        val cached = cacheManager.get()
        if (cached != null) {
            Log.d(TAG, "📦 CACHE HIT: Kits do usuário $userId carregados do cache de sessão (${cached.size} kits)")
            return cached
        }
        return try {
            Log.d(TAG, "🌐 Buscando kits do usuário: $userId para app: ${config.appType}")
            
            // 1. Buscar kits criados pelo usuário no app atual
            val ownKits = supabaseClient.from("kits")
                .select {
                    filter {
                        eq("profile_id", userId)
                        // Both filters apply together, so a kit the user made for another
                        // instrument value is not returned here.
                        eq("instrument", config.appTypeForDatabase)
                    }
                }
                .decodeList<KitDto>()
            
            Log.d(TAG, "Kits criados pelo usuário: ${ownKits.size}")
            
            // 2. Buscar IDs de kits salvos da comunidade
            val savedKitsRelations = supabaseClient.from("kit_profile")
                .select(columns = Columns.list("kit_id")) {
                    filter {
                        eq("profile_id", userId)
                    }
                }
                .decodeList<Map<String, String>>()
            
            // Rows that decode without a "kit_id" entry are dropped rather than failing the whole
            // list.
            val savedKitIds = savedKitsRelations.mapNotNull { it["kit_id"] }
            Log.d(TAG, "Kits salvos da comunidade: ${savedKitIds.size}")
            
            // 3. Buscar kits salvos
            val ownKitIds = ownKits.map { it.id }.toSet()
            // Saved ids that are also the user's own kits are removed so a kit is not fetched and
            // listed twice. For example, own {A, B} and saved [B, C] leave [C].
            val uniqueSavedKitIds = savedKitIds.filter { it !in ownKitIds }
            
            // When nothing is left to look up, no request is sent and the saved list is simply
            // empty.
            val savedKits = if (uniqueSavedKitIds.isNotEmpty()) {
                supabaseClient.from("kits")
                    .select {
                        filter {
                            isIn("id", uniqueSavedKitIds)
                            // The kit_profile query has no instrument filter, so saved kits of
                            // other instruments are removed at this point.
                            eq("instrument", config.appTypeForDatabase)
                        }
                    }
                    .decodeList<KitDto>()
            } else {
                emptyList()
            }
            
            Log.d(TAG, "Kits salvos carregados: ${savedKits.size}")
            
            // 4. Combinar todos os kits
            val allKits = (ownKits + savedKits)
                .map { it.toKit() }
                .sortedWith(compareBy({ it.priority == null }, { it.priority }, { it.name })) // Sort by priority nulls last, then name
            
            // In the sort above, false orders before true, so kits with a priority come first, in
            // ascending order, and ties and null priorities are ordered by name. For example, (B,
            // 2), (A, null), (C, 1) sorts to C, B, A.
            Log.d(TAG, "✅ Total: ${allKits.size} kits encontrados para o usuário (${allKits.count { it.priority != null }} com priority)")
            
            // Cachear resultado usando SessionCacheManager
            cacheManager.set(allKits)
            Log.d(TAG, "✅ Kits do usuário $userId cacheados por 5 minutos")
            
            allKits
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao buscar kits do usuário: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Inserts a new custom kit owned by userId and returns its id. The id is generated on the
     * device, so it is known without reading the inserted row back.
     */
    override suspend fun createKit(userId: String, name: String, description: String): String {
        return try {
            Log.d(TAG, "Criando novo kit: $name para usuário: $userId")
            
            val kitId = java.util.UUID.randomUUID().toString()
            
            // Inserir kit
            supabaseClient.from("kits")
                .insert(
                    buildJsonObject {
                        put("id", kitId)
                        put("profile_id", userId)
                        put("name", name)
                        put("description", description)
                        put("instrument", config.appTypeForDatabase)
                        put("is_custom", true)
                        // The timestamp comes from the device clock as an ISO-8601 UTC string.
                        put("created_at", Instant.now().toString())
                    }
                )
            
            Log.d(TAG, "✅ Kit criado com ID: $kitId")
            
            // Invalidar cache para refletir o novo kit
            invalidateCache(userId)
            
            kitId
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao criar kit: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Either removes the kit row or clears its owner, depending on canDeleteKit. Both writes
     * filter on id and profile_id, so only a row whose owner is userId is changed.
     */
    override suspend fun deleteKit(kitId: String, userId: String) {
        try {
            Log.d(TAG, "Processando exclusão/desvinculação do kit: $kitId do usuário: $userId")
            
            // Verificar se o kit foi publicado e tem vinculações
            val canDelete = canDeleteKit(kitId, userId)
            
            // canDeleteKit also returns false when its own queries fail or find no matching row.
            // In those cases this branch runs, and the kit is unlinked rather than deleted.
            if (!canDelete) {
                // Se o kit foi publicado com salvamentos, apenas desvincular do usuário
                Log.d(TAG, "Desvinculando kit $kitId do autor (profile_id = null)")
                
                // With profile_id set to null, the row stays available to users who saved it. It
                // no longer matches the first query in getUserKits, so it leaves the author's own
                // list.
                val unlinkData = UnlinkKitUpdate(profileId = null)
                
                supabaseClient.from("kits")
                    .update(unlinkData) {
                        filter {
                            eq("id", kitId)
                            eq("profile_id", userId)
                        }
                    }
                Log.d(TAG, "✅ Kit $kitId desvinculado do autor com sucesso (agora é órfão da comunidade)")
            } else {
                // Se não foi publicado OU não tem salvamentos, deletar fisicamente
                Log.d(TAG, "Deletando kit $kitId fisicamente")
                
                supabaseClient.from("kits")
                    .delete {
                        filter {
                            eq("id", kitId)
                            eq("profile_id", userId)
                        }
                    }
                Log.d(TAG, "✅ Kit $kitId deletado fisicamente com sucesso")
            }
            
            // Invalidar cache para refletir mudanças
            invalidateCache(userId)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao processar exclusão/desvinculação do kit $kitId: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Copies a kit and its pad rows under new ids for userId and returns the new kit id. The
     * source is looked up by id alone, with no owner or instrument filter.
     */
    override suspend fun duplicateKit(sourceKitId: String, userId: String): String {
        return try {
            Log.d(TAG, "Duplicando kit: $sourceKitId para usuário: $userId")
            
            // 1. Buscar o kit original
            val originalKit = supabaseClient.from("kits")
                .select {
                    filter {
                        eq("id", sourceKitId)
                    }
                }
                .decodeList<KitDto>()
                .firstOrNull() ?: throw Exception("Kit original não encontrado")
            
            // 2. Criar novo kit com novo ID
            val newKitId = java.util.UUID.randomUUID().toString()
            // The copy's name is the source name plus a suffix, for example "Rock" becomes "Rock
            // (cópia)".
            val newKitName = "${originalKit.name} (cópia)"
            
            val duplicatedKit = buildJsonObject {
                put("id", newKitId)
                put("profile_id", userId)
                put("name", newKitName)
                // A null description on the source is stored as an empty string. A null cover or
                // background URL is written as JSON null.
                put("description", originalKit.description ?: "")
                put("instrument", config.appTypeForDatabase)
                put("cover_url", originalKit.coverUrl)
                put("background_url", originalKit.backgroundUrl)
                put("is_custom", true)
                // The copy always starts unpublished, whatever the state of the source.
                put("is_published", false)
            }
            
            // Inserir kit duplicado
            supabaseClient.from("kits")
                .insert(duplicatedKit)
            
            // The kit row is written before its pads, so the pad rows' kit_id refers to a row that
            // already exists. If the pad copy then throws, the new kit row remains stored and the
            // error propagates.
            Log.d(TAG, "Kit criado com ID: $newKitId, copiando kit_pads...")
            
            // 3. Buscar e duplicar todos os kit_pads
            val originalPads = supabaseClient.from("kit_pad")
                .select {
                    filter {
                        eq("kit_id", sourceKitId)
                    }
                }
                .decodeList<KitPadDto>()
            
            Log.d(TAG, "Encontrados ${originalPads.size} kit_pads para copiar")
            
            // 4. Inserir kit_pads duplicados
            if (originalPads.isNotEmpty()) {
                // Each pad gets a fresh id and points at the new kit; the pad and its layout
                // (position, width, rotation, order) are copied.
                val duplicatedPads = originalPads.map { pad ->
                    KitPadInsertDto(
                        id = java.util.UUID.randomUUID().toString(),
                        kitId = newKitId,
                        padId = pad.padId,
                        posX = pad.posX,
                        posY = pad.posY,
                        width = pad.width ?: 100.0,
                        rotation = pad.rotation ?: 0.0,
                        sortOrder = pad.sortOrder
                    )
                }
                
                // All copied pads go in one insert call. Three source pads become three new rows,
                // each with its own new id and the new kit id.
                supabaseClient.from("kit_pad")
                    .insert(duplicatedPads)
                
                Log.d(TAG, "✅ ${duplicatedPads.size} kit_pads copiados")
            }
            
            Log.d(TAG, "✅ Kit duplicado com sucesso: $newKitId")
            
            // Invalidar cache para refletir o novo kit
            invalidateCache(userId)
            
            newKitId
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao duplicar kit: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Marks the kit published with the given name and description. published_at is taken from the
     * device clock, and only a row owned by userId matches the filter.
     */
    override suspend fun publishKit(
        kitId: String,
        userId: String,
        name: String,
        description: String
    ) {
        try {
            Log.d(TAG, "Publicando kit $kitId do usuário $userId")
            
            val updateData = PublishKitUpdate(
                name = name,
                description = description,
                isPublished = true,
                publishedAt = Instant.now().toString()
            )
            
            supabaseClient.from("kits")
                .update(updateData) {
                    filter {
                        eq("id", kitId)
                        eq("profile_id", userId)
                    }
                }
            
            Log.d(TAG, "✅ Kit publicado com sucesso")
            
            // Invalidar cache para refletir mudanças
            invalidateCache(userId)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao publicar kit: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Deletes only the user's link row in kit_profile, never the kit itself. The kit then drops
     * out of the saved-kits part of getUserKits, but a kit the user owns still appears through the
     * first query.
     */
    override suspend fun removeFromLibrary(kitId: String, userId: String) {
        try {
            Log.d(TAG, "Removendo kit $kitId da biblioteca do usuário $userId")
            
            supabaseClient.from("kit_profile")
                .delete {
                    filter {
                        eq("kit_id", kitId)
                        eq("profile_id", userId)
                    }
                }
            
            Log.d(TAG, "✅ Kit removido da biblioteca com sucesso")
            
            // Invalidar cache para refletir mudanças
            invalidateCache(userId)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao remover kit da biblioteca: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Changes only name and description, because KitInfoUpdate serializes no other columns.
     */
    override suspend fun updateKitInfo(
        kitId: String,
        userId: String,
        name: String,
        description: String
    ) {
        try {
            Log.d(TAG, "Atualizando informações do kit $kitId")
            
            val updateData = KitInfoUpdate(
                name = name,
                description = description
            )
            
            supabaseClient.from("kits")
                .update(updateData) {
                    filter {
                        eq("id", kitId)
                        eq("profile_id", userId)
                    }
                }
            
            Log.d(TAG, "✅ Informações do kit atualizadas com sucesso")
            
            // Invalidar cache para refletir mudanças
            invalidateCache(userId)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao atualizar informações do kit: ${e.message}", e)
            throw e
        }
    }

    /**
     * Returns true when the kit is unpublished, or when it is published and no kit_profile row
     * references it. Returns false when at least one row references it, when no row matches id and
     * owner (first() throws), or when any query fails.
     */
    override suspend fun canDeleteKit(kitId: String, userId: String): Boolean {
        return try {
            Log.d(TAG, "Verificando se kit $kitId pode ser deletado")
            
            // Buscar o kit para verificar se foi publicado
            val kit = supabaseClient.from("kits")
                .select(columns = Columns.list("id", "is_published", "profile_id")) {
                    filter {
                        eq("id", kitId)
                        eq("profile_id", userId)
                    }
                }
                .decodeList<KitPublicationInfo>()
                .first()
            
            // An unpublished kit returns before kit_profile is queried at all.
            if (!kit.isPublished) {
                // Se não foi publicado, pode deletar livremente
                Log.d(TAG, "✅ Kit não publicado, pode deletar")
                return true
            }
            
            // Se foi publicado, verificar se há usuários que salvaram o kit
            val savedByUsers = supabaseClient.from("kit_profile")
                .select(columns = Columns.list("kit_id")) {
                    filter {
                        eq("kit_id", kitId)
                    }
                }
                .decodeList<KitSaveInfo>()
            
            // Every kit_profile row for this kit counts, whichever profile it belongs to. For
            // example, two rows give 2, the answer is false, and deleteKit unlinks instead of
            // deleting.
            val savedCount = savedByUsers.size
            
            if (savedCount == 0) {
                // Kit foi publicado mas ninguém salvou, pode deletar
                Log.d(TAG, "✅ Kit publicado mas sem salvamentos, pode deletar")
                true
            } else {
                // Kit foi publicado E outros usuários salvaram, não pode deletar
                Log.d(TAG, "⚠️ Kit publicado com $savedCount salvamentos, NÃO pode deletar")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erro ao verificar se kit pode ser deletado: ${e.message}", e)
            false // Em caso de erro, melhor não deletar
        }
    }
    
    // DTOs para serialização e deserialização
    @Serializable
    private data class PublishKitUpdate(
        val name: String,
        val description: String,
        @SerialName("is_published")
        val isPublished: Boolean,
        @SerialName("published_at")
        val publishedAt: String
    )
    
    /**
     * Update body for updateKitInfo. Serializing only these two fields keeps the other kit columns
     * untouched.
     */
    @Serializable
    private data class KitInfoUpdate(
        val name: String,
        val description: String
    )
    
    /**
     * Matches the three columns selected in canDeleteKit. profileId is nullable, so a row whose
     * owner was cleared still decodes.
     */
    @Serializable
    private data class KitPublicationInfo(
        val id: String,
        @SerialName("is_published")
        val isPublished: Boolean,
        @SerialName("profile_id")
        val profileId: String?
    )
    
    /**
     * Only the row count of this list is used. The single field mirrors the one column that is
     * selected.
     */
    @Serializable
    private data class KitSaveInfo(
        @SerialName("kit_id")
        val kitId: String
    )
    
    /**
     * The nullable field lets deleteKit write profile_id as null to unlink a kit from its author.
     */
    @Serializable
    private data class UnlinkKitUpdate(
        @SerialName("profile_id")
        val profileId: String?
    )
}
