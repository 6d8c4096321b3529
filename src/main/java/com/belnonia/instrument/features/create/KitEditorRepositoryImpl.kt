/*
 * Reads and writes kit editor data in the Supabase tables kits, kit_pad and pads for one user and
 * one instrument. loadKit joins a kit row, its kit_pad link rows and the linked pad rows into an
 * EditableKit. saveKit reverses that join: it updates the kit row, deletes all of the kit's links,
 * then upserts each pad and inserts a new link for it. fetchPresets runs the same read join for
 * every kit of the configured instrument and exposes the pads' images and sounds. Uploads are
 * passed straight to FileUploadManager, and the client, config and userId fixed at construction
 * are the only shared state.
 */
package com.belnonia.instrument.features.create

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.remote.dto.KitDto
import com.belnonia.instrument.core.remote.dto.KitPadDto
import com.belnonia.instrument.core.remote.dto.PadDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.features.create.edit.KitPresets
import com.belnonia.instrument.features.create.edit.PresetImage
import com.belnonia.instrument.features.create.edit.PresetSound
import io.github.jan.supabase.postgrest.from
import java.util.UUID

/**
 * Implementação do repositório do KitEditor.
 * Gerencia todas as operações de dados relacionadas a kits, pads, imagens e sons.
 * 
 * @param config Configuração do app
 * @param fileUploadManager Gerenciador de upload de arquivos
 * @param userId ID do usuário autenticado
 */
class KitEditorRepositoryImpl(
    private val config: InstrumentConfig,
    private val fileUploadManager: FileUploadManager,
    private val userId: String
) : KitEditorRepository {

    /**
     * Obtained once when the repository is built and reused by every query in this class.
     */
    private val supabaseClient = SupabaseClientProvider.getInstance()

    companion object {
        private const val TAG = "KitEditorRepository"
    }

    // ==================== KIT CRUD ====================

    override suspend fun createKit(name: String, description: String): String {
        // The kit id is generated on the client, so the caller gets it back without reading the
        // insert response. Errors are logged and rethrown here, whereas loadKit and fetchPresets
        // swallow them.
        return try {
            val newKitId = UUID.randomUUID().toString()
            Log.d(TAG, "========================================")
            Log.d(TAG, "🆕 CREATING NEW KIT - Repository")
            Log.d(TAG, "  Kit ID: $newKitId")
            Log.d(TAG, "  Name: $name")
            Log.d(TAG, "  Description: $description")
            Log.d(TAG, "  User ID: $userId")
            Log.d(TAG, "  Instrument: ${config.appTypeForDatabase}")

            // A new kit is owned by userId, tagged with the configured instrument and never marked
            // as default.
            val kitData = KitInsertDto(
                id = newKitId,
                profileId = userId,
                name = name,
                description = description,
                instrument = config.appTypeForDatabase,
                isDefault = false
            )

            Log.d(TAG, "  📦 Kit data to insert: $kitData")

            supabaseClient.from("kits").insert(listOf(kitData))
            Log.d(TAG, "  ✅ Kit created successfully with ID: $newKitId")
            Log.d(TAG, "========================================")
            newKitId
        } catch (e: Exception) {
            Log.e(TAG, "❌ ERROR creating kit: ${e.message}", e)
            Log.e(TAG, "  Error type: ${e.javaClass.simpleName}")
            Log.e(TAG, "  Stack trace:", e)
            throw e
        }
    }

    override suspend fun deleteKit(kitId: String) {
        // TODO: Implementar exclusão de kit
    }

    /**
     * Returns null both when no kit row matches and when any query throws, so callers cannot tell
     * "missing" from "failed".
     */
    override suspend fun loadKit(kitId: String): EditableKit? {
        return try {
            Log.d(TAG, "========================================")
            Log.d(TAG, "📂 LOADING KIT - Repository")
            Log.d(TAG, "  Kit ID: $kitId")
            Log.d(TAG, "  User ID: $userId")

            // Carrega dados do kit
            val kits = supabaseClient.from("kits").select {
                filter { eq("id", kitId) }
            }.decodeList<KitDto>()

            // The return inside run leaves loadKit itself, because run is inline, so no further
            // query is made for an unknown id.
            val kitDto = kits.firstOrNull() ?: run {
                Log.w(TAG, "  ⚠️ Kit não encontrado: $kitId")
                return null
            }

            Log.d(TAG, "  ✅ Kit encontrado: ${kitDto.name}")
            Log.d(TAG, "  Description: ${kitDto.description}")
            Log.d(TAG, "  Cover URL: ${kitDto.coverUrl}")
            Log.d(TAG, "  Background URL: ${kitDto.backgroundUrl}")

            // Carrega relacionamentos kit-pad
            val kitPads = supabaseClient.from("kit_pad").select {
                filter { eq("kit_id", kitId) }
            }.decodeList<KitPadDto>()

            Log.d(TAG, "  📦 Found ${kitPads.size} kit_pad relationships")

            // Carrega dados dos pads
            val padIds = kitPads.map { it.padId }
            // When the kit has no links, the pads query is skipped and the map stays empty, so the
            // kit loads with zero pads.
            val padsById = if (padIds.isNotEmpty()) {
                supabaseClient.from("pads").select {
                    filter { isIn("id", padIds) }
                }.decodeList<PadDto>().associateBy { it.id }
            } else {
                emptyMap()
            }

            Log.d(TAG, "  🎵 Found ${padsById.size} pads")

            // Mapeia para EditablePad
            val editablePads = kitPads.mapNotNull { kitPad ->
                val pad = padsById[kitPad.padId]
                // A link whose pad row was not returned is dropped instead of failing the whole
                // load. Pads come out in the order the kit_pad rows were returned, because the
                // query sets no ordering and sortOrder is not used to sort.
                if (pad == null) {
                    Log.w(TAG, "  ⚠️ Pad ${kitPad.padId} não encontrado, ignorando")
                    return@mapNotNull null
                }

                Log.d(TAG, "  📍 Pad: ${pad.name}")
                Log.d(TAG, "    Position: (${kitPad.posX}%, ${kitPad.posY}%)")
                Log.d(TAG, "    Size: ${kitPad.width}dp (altura calculada pela proporção)")
                Log.d(TAG, "    Rotation: ${kitPad.rotation}°")
                Log.d(TAG, "    Image URL: ${pad.imageUrl}")
                Log.d(TAG, "    Sound URL: ${pad.soundUrl}")

                // Fallbacks apply here. A null pad name becomes "Pad " plus the sortOrder, so
                // sortOrder 2 gives "Pad 2". A null width becomes 20 and a null rotation becomes
                // 0. The stored width column is read back as widthPercent, and all values are
                // narrowed from Double to Float.
                EditablePad(
                    id = pad.id,
                    name = pad.name ?: "Pad ${kitPad.sortOrder}",
                    imageUrl = pad.imageUrl,
                    soundUrl = pad.soundUrl,
                    xPercent = kitPad.posX.toFloat(),
                    yPercent = kitPad.posY.toFloat(),
                    widthPercent = (kitPad.width ?: 20.0).toFloat(),
                    rotation = (kitPad.rotation ?: 0.0).toFloat()
                )
            }

            // A null description is turned into an empty string, so the editor never receives null
            // there.
            val result = EditableKit(
                id = kitDto.id,
                name = kitDto.name,
                description = kitDto.description ?: "",
                coverUrl = kitDto.coverUrl,
                backgroundUrl = kitDto.backgroundUrl,
                pads = editablePads
            )

            Log.d(TAG, "  ✅✅✅ KIT LOADED SUCCESSFULLY ✅✅✅")
            Log.d(TAG, "  Total pads: ${editablePads.size}")
            Log.d(TAG, "========================================")

            result
        } catch (e: Exception) {
            Log.e(TAG, "❌ ERROR loading kit: ${e.message}", e)
            Log.e(TAG, "  Error type: ${e.javaClass.simpleName}")
            Log.e(TAG, "  Stack trace:", e)
            null
        }
    }

    /**
     * Each step is a separate request, and this code has no rollback. If an exception occurs after
     * the link delete, the kit keeps only the links inserted before it. The exception is logged
     * and rethrown.
     */
    override suspend fun saveKit(kit: EditableKit) {
        try {
            Log.d(TAG, "========================================")
            Log.d(TAG, "💾 SAVING KIT - Repository")
            Log.d(TAG, "  Kit ID: ${kit.id}")
            Log.d(TAG, "  Kit Name: ${kit.name}")
            Log.d(TAG, "  Kit Description: ${kit.description}")
            Log.d(TAG, "  Kit Cover URL: ${kit.coverUrl}")
            Log.d(TAG, "  Kit Background URL: ${kit.backgroundUrl}")
            Log.d(TAG, "  User ID: $userId")
            Log.d(TAG, "  Number of pads: ${kit.pads.size}")

            // 1. Atualiza metadados do KIT
            val kitUpdateData = KitUpdateDto(
                name = kit.name,
                description = kit.description,
                profileId = userId,
                instrument = config.appTypeForDatabase,
                isDefault = false,
                coverUrl = kit.coverUrl,
                backgroundUrl = kit.backgroundUrl
            )

            Log.d(TAG, "  📦 Updating kit with data: $kitUpdateData")

            // isDefault is forced to false and profileId to the current user on every save,
            // whatever the stored row held.
            supabaseClient.from("kits").update(kitUpdateData) {
                filter { eq("id", kit.id) }
            }

            Log.d(TAG, "  ✅ Kit metadata updated")

            // 2. Remove relacionamentos antigos do kit_pad
            Log.d(TAG, "  🗑️ Deleting old kit_pad relationships...")
            // Deleting every link first makes kit_pad mirror kit.pads exactly, which also removes
            // pads dropped in the editor. Those pad rows themselves are left in the pads table.
            supabaseClient.from("kit_pad").delete {
                filter { eq("kit_id", kit.id) }
            }
            Log.d(TAG, "  ✅ Old kit_pad relationships deleted")

            // 3. Salva cada pad
            kit.pads.forEachIndexed { index, pad ->
                Log.d(TAG, "  📍 Processing pad ${index + 1}/${kit.pads.size}: ${pad.name}")
                Log.d(TAG, "    Pad ID: ${pad.id}")
                Log.d(TAG, "    Image URL: ${pad.imageUrl}")
                Log.d(TAG, "    Sound URL: ${pad.soundUrl}")
                Log.d(TAG, "    Position: (${pad.xPercent}%, ${pad.yPercent}%)")
                Log.d(TAG, "    Size: ${pad.widthPercent}%")
                Log.d(TAG, "    Rotation: ${pad.rotation}°")

                // Upsert pad
                val padData = PadUpsertDto(
                    id = pad.id,
                    name = pad.name,
                    imageUrl = pad.imageUrl,
                    soundUrl = pad.soundUrl,
                    profileId = userId
                )

                Log.d(TAG, "    📦 Upserting pad: $padData")

                // Upsert writes the pad row whether or not it exists yet, and on every save it
                // sets profileId to the current user.
                supabaseClient.from("pads").upsert(listOf(padData))

                Log.d(TAG, "    ✅ Pad upserted")

                // Cria relacionamento kit-pad
                val linkData = KitPadInsertDto(
                    id = UUID.randomUUID().toString(),
                    kitId = kit.id,
                    padId = pad.id,
                    posX = pad.xPercent.toDouble(),
                    posY = pad.yPercent.toDouble(),
                    width = pad.widthPercent.toDouble(),
                    rotation = pad.rotation.toDouble(),
                    sortOrder = index
                )

                Log.d(TAG, "    📦 Inserting kit_pad relationship: $linkData")

                // Every pad costs two requests, one upsert and one insert. Three pads therefore
                // take six requests plus the kit update and the link delete.
                supabaseClient.from("kit_pad").insert(listOf(linkData))

                Log.d(TAG, "    ✅ Kit_pad relationship created")
            }

            Log.d(TAG, "  ✅✅✅ KIT SAVED SUCCESSFULLY ✅✅✅")
            Log.d(TAG, "========================================")
        } catch (e: Exception) {
            Log.e(TAG, "❌ ERROR saving kit: ${e.message}", e)
            Log.e(TAG, "  Error type: ${e.javaClass.simpleName}")
            Log.e(TAG, "  Stack trace:", e)
            throw e
        }
    }

    // ==================== UPLOAD DE ARQUIVOS ====================

    override suspend fun uploadImage(imageUri: Uri): String {
        // The URL string from FileUploadManager is returned unchanged, and any exception it throws
        // reaches the caller. The same holds for the two upload methods below.
        return fileUploadManager.uploadImage(imageUri)
    }

    override suspend fun uploadSound(soundUri: Uri): String {
        return fileUploadManager.uploadSound(soundUri)
    }

    /**
     * This does not touch the kits row. The returned value reaches the table only if it is put in
     * EditableKit.coverUrl and the kit is then saved.
     */
    override suspend fun uploadKitCover(bitmap: Bitmap, kitId: String): String {
        return fileUploadManager.uploadKitCover(bitmap, kitId)
    }

    // ==================== APIs DE PRESETS ====================

    override suspend fun fetchPresets(): List<KitPresets> {
        // Failure of the initial kits query yields an empty list. A failure inside one kit only
        // drops that kit.
        return try {
            Log.d(TAG, "========================================")
            Log.d(TAG, "📦 FETCHING PRESETS - Repository")
            val instrumentType = config.appTypeForDatabase
            Log.d(TAG, "  Instrument filter: $instrumentType")

            // Busca os kits do instrumento no banco
            val kits = supabaseClient.from("kits").select {
                // Kits are filtered by instrument only, with no profile filter. Kits of every
                // owner for this instrument are considered.
                filter { eq("instrument", instrumentType) }
            }.decodeList<KitDto>()
            
            Log.d(TAG, "  Found ${kits.size} kits")

            // Para cada kit, carrega seus pads e mapeia para KitPresets
            val presetsList = kits.mapNotNull { kit ->
                try {
                    // Carrega relacionamentos kit-pad
                    val kitPads = supabaseClient.from("kit_pad").select {
                        filter { eq("kit_id", kit.id) }
                    }.decodeList<KitPadDto>()

                    // Kits with no links are left out of the presets, which also avoids a pads
                    // query with an empty id list.
                    if (kitPads.isEmpty()) {
                        Log.d(TAG, "  Kit ${kit.name}: no pads, skipping")
                        return@mapNotNull null
                    }

                    // Carrega dados dos pads
                    val padIds = kitPads.map { it.padId }
                    val pads = supabaseClient.from("pads").select {
                        filter { isIn("id", padIds) }
                    }.decodeList<PadDto>()

                    // Mapeia para componentes do Editor
                    val images = pads.mapNotNull { pad ->
                        val imageUrl = pad.imageUrl
                        // A pad with a blank or null image is left out of images but can still
                        // appear in sounds. The same pad id can therefore show up in both lists;
                        // for example, a pad with only a sound gives one PresetSound and no
                        // PresetImage.
                        if (imageUrl.isNullOrBlank()) null
                        else PresetImage(
                            id = pad.id,
                            imageUrl = imageUrl,
                            name = pad.name ?: "Pad"
                        )
                    }

                    val sounds = pads.mapNotNull { pad ->
                        val soundUrl = pad.soundUrl
                        // Sound presets keep the pad's imageUrl, which may be null here.
                        if (soundUrl.isNullOrBlank()) null
                        else PresetSound(
                            id = pad.id,
                            soundUrl = soundUrl,
                            name = pad.name ?: "Pad",
                            imageUrl = pad.imageUrl
                        )
                    }

                    Log.d(TAG, "  Kit ${kit.name}: ${images.size} images, ${sounds.size} sounds")

                    // A kit whose linked pads have neither image nor sound is still returned, with
                    // both lists empty.
                    KitPresets(
                        kitId = kit.id,
                        kitName = kit.name,
                        images = images,
                        sounds = sounds
                    )
                } catch (e: Exception) {
                    // Per-kit errors are logged without the throwable, and mapNotNull drops that
                    // kit from the result.
                    Log.e(TAG, "  Error loading presets for kit ${kit.name}: ${e.message}")
                    null
                }
            }

            Log.d(TAG, "  ✅ Loaded presets from ${presetsList.size} kits")
            Log.d(TAG, "========================================")
            
            presetsList
        } catch (e: Exception) {
            Log.e(TAG, "❌ ERROR fetching presets: ${e.message}", e)
            emptyList()
        }
    }
}
