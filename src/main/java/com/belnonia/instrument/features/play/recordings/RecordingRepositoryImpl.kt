package com.belnonia.instrument.features.play.recordings

import android.content.Context
import android.util.Log
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.remote.dto.Instrument
import com.belnonia.instrument.core.remote.dto.RecordingDto
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.File
import java.time.Instant

/**
 * Implementation of RecordingRepository using JSON file storage.
 *
 * - One JSON file per project in filesDir/recording_projects/
 * - Uses kotlinx.serialization for JSON encoding/decoding
 *
 * Example file structure:
 * ```
 * filesDir/
 *   └── recording_projects/
 *       ├── abc-123-def.json  (My First Jam)
 *       ├── xyz-789-ghi.json  (Pattern Experiments)
 *       └── mno-456-pqr.json  (Metal Beat)
 * ```
 *
 * @param context Android context for file access
 * @param config Instrument configuration used to resolve the instrument type
 */
class RecordingRepositoryImpl(
    private val context: Context,
    private val config: InstrumentConfig
) : RecordingRepository {

    private val supabaseClient = SupabaseClientProvider.getInstance()

    companion object {
        private const val TAG = "RecordingRepositoryImpl"
        private const val PROJECTS_DIR = "recording_projects"
    }

    /**
     * JSON configuration for project files.
     */
    private val json = Json {
        // Pretty print for readable files
        prettyPrint = true

        // Don't encode default values (saves space)
        encodeDefaults = false

        // Ignore unknown keys when decoding (forward compatibility)
        ignoreUnknownKeys = true
    }

    /**
     * Get the directory where project files are stored.
     *
     * Creates the directory if it doesn't exist:
     * - Path: filesDir/recording_projects/
     *
     * @return Directory handle for project files
     */
    private fun getProjectsDir(): File {
        val dir = File(context.filesDir, PROJECTS_DIR)
        if (!dir.exists()) {
            // If creation fails, later reads and writes in this directory throw. Each caller's
            // catch turns that into false, null or an empty result, and getProjectCount returns 0
            // via the null listFiles result.
            dir.mkdirs()
            Log.d(TAG, "Created projects directory: ${dir.absolutePath}")
        }
        return dir
    }

    /**
     * Save recording project to local filesystem.
     *
     * File naming: {projectId}.json
     * - Example: "8925fa10-6e88-409b-85a4-607e29f2910b.json"
     *
     * Simple and robust:
     * - Direct file write (no locking needed)
     * - If process dies mid-write, file might be corrupted but that's edge case
     * - To make it even safer, we could write to temp file then rename (atomic operation)
     *
     * @param project Recording project to save
     * @return True if save succeeded
     */
    override fun saveProject(project: RecordingProject): Boolean {
        // An existing file with the same id is overwritten in full. Any exception, including a
        // serialization one, becomes false.
        return try {
            // 1. Build file path: filesDir/recording_projects/{id}.json
            val file = File(getProjectsDir(), "${project.id}.json")

            // 2. Serialize project to JSON string
            val jsonString = json.encodeToString(kotlinx.serialization.serializer<RecordingProject>(), project)

            // 3. Write to file
            file.writeText(jsonString, Charsets.UTF_8)

            Log.d(TAG, "Saved project: ${project.id} to ${file.absolutePath}")
            true

        } catch (e: Exception) {
            Log.e(TAG, "Failed to save project: ${project.id}", e)
            false
        }
    }

    /**
     * Load project from local filesystem by ID.
     *
     * Pattern: READ FILE → DESERIALIZE JSON → RETURN PROJECT
     *
     * @param id Project ID to load
     * @return Recording project, or null if not found
     */
    override fun loadProject(id: String): RecordingProject? {
        return try {
            // 1. Build file path
            val file = File(getProjectsDir(), "$id.json")

            // A missing file returns null without logging an error. Only read or decode failures
            // reach the catch below.
            if (!file.exists()) {
                Log.w(TAG, "Project not found: $id")
                return null
            }

            // 2. Read JSON from file
            val jsonString = file.readText()

            // 3. Deserialize project
            val project = json.decodeFromString<RecordingProject>(jsonString)

            Log.d(TAG, "Loaded project: $id")

            project

        } catch (e: Exception) {
            Log.e(TAG, "Failed to load project: $id", e)
            null
        }
    }

    /**
     * List all saved projects (metadata only for performance).
     *
     * Why metadata only?
     * - Don't load full tracks/events (can be large)
     * - Fast listing for UI display
     * - Lazy load full project when user opens project
     *
     * @return List of project metadata
     */
    override fun listProjects(): List<RecordingProjectMetadata> {
        return try {
            // 1. Get all .json files in projects directory
            val files = getProjectsDir().listFiles { file ->
                file.extension == "json"
            } ?: return emptyList()

            // 2. Parse each file to extract metadata
            files.mapNotNull { file ->
                try {
                    // Read and parse project
                    val jsonString = file.readText()
                    // Each file is fully decoded just to build metadata. One bad file is logged
                    // and dropped without failing the whole listing.
                    val project = json.decodeFromString<RecordingProject>(jsonString)

                    // Extract metadata only
                    RecordingProjectMetadata(
                        id = project.id,
                        name = project.name,
                        kitId = project.kitId,
                        createdAt = project.createdAt,
                        updatedAt = project.updatedAt,
                        durationSeconds = project.calculateTotalDuration(),
                        trackCount = project.tracks.size,
                        eventCount = project.getTotalEventCount(),
                        isPublished = project.isPublished,
                        publishedAt = project.publishedAt
                    )

                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse project file: ${file.name}", e)
                    null  // Skip corrupted files
                }
            }.sortedByDescending { it.updatedAt }  // Most recent first

        } catch (e: Exception) {
            Log.e(TAG, "Failed to list projects", e)
            emptyList()
        }
    }

    /**
     * Delete project file.
     *
     * Simple and clean:
     * - Just delete the JSON file
     * - No database cleanup needed (no relations)
     *
     * @param id Project ID to delete
     * @return True if deletion succeeded
     */
    override fun deleteProject(id: String): Boolean {
        return try {
            // 1. Build file path
            val file = File(getProjectsDir(), "$id.json")

            // 2. Delete file
            val deleted = file.delete()

            if (deleted) {
                Log.d(TAG, "Deleted project: $id")
            } else {
                Log.w(TAG, "Failed to delete project (file not found?): $id")
            }

            deleted

        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete project: $id", e)
            false
        }
    }

    /**
     * Delete all project files from the projects directory.
     *
     * Deletes only .json files in recording_projects directory.
     *
     * @return Number of files deleted
     */
    override fun deleteAllProjects(): Int {
        // Declared outside the try so the outer catch can still report how many files were removed
        // before the failure.
        var deleted = 0
        return try {
            val dir = getProjectsDir()
            val files = dir.listFiles { file -> file.extension == "json" }

            files?.forEach { file ->
                try {
                    if (file.delete()) {
                        deleted++
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to delete all projects", e)
                    // forEach is inline, so this returns from deleteAllProjects itself. Remaining
                    // files are left in place and the count so far is returned.
                    return deleted
                }
            }

            Log.d(TAG, "Deleted $deleted projects")
            deleted
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete all projects", e)
            deleted
        }
    }

    /**
     * Get the number of saved project files on disk.
     *
     * @return Number of project files in recording_projects directory
     */
    override fun getProjectCount(): Int {
        val dir = getProjectsDir()
        // There is no parsing here, so corrupted files are counted too. This count can exceed
        // listProjects().size, which skips unreadable files.
        val files = dir.listFiles { file -> file.extension == "json" } ?: return 0
        return files.size
    }

    /**
     * Upload recording to Supabase database.
     *
     * Stores the full recording project JSON and its metadata in the recordings table.
     * If recording already exists (by id), it will be updated instead of inserted.
     *
     * @param project Recording project to upload
     * @param userId Supabase profile ID of the user
     * @param audioUrl Optional URL to the uploaded audio file
     * @return Recording ID in Supabase
     * @throws Exception if upload fails
     */
    override suspend fun uploadRecordingToSupabase(
        project: RecordingProject,
        userId: String,
        audioUrl: String?
    ): String {
        return try {
            Log.d(TAG, "Uploading recording to Supabase: ${project.id}")

            // 1. Serialize entire project as JSON
            val audioDataJson = json.encodeToString(
                kotlinx.serialization.serializer<RecordingProject>(),
                project
            )
            // 2. Create RecordingDto
            val recordingDto = RecordingDto(
                id = project.id,
                profileId = userId,
                instrument = when (config.appTypeForDatabase.lowercase()) {
                    "piano" -> Instrument.PIANO
                    "drum" -> Instrument.DRUM
                    "bass" -> Instrument.BASS
                    "percussion" -> Instrument.PERCUSSION
                    else -> Instrument.PERCUSSION
                },
                kitId = project.kitId,
                title = project.name,
                description = "",
                audioData = audioDataJson,
                isPublished = false,
                publishedAt = null,
                audioUrl = audioUrl,
                createdAt = Instant.ofEpochMilli(project.createdAt).toString()
            )

            // 3. Check if recording already exists in Supabase (a failed lookup counts as not existing)
            val existingRecording = try {
                // Any exception during this lookup, such as a network or decode error, yields
                // null. The code then takes the insert path below, so a row that exists but could
                // not be read is still sent as a new insert.
                supabaseClient.from("recordings")
                    .select {
                        filter {
                            eq("id", project.id)
                        }
                    }
                    .decodeList<RecordingDto>()
                    .firstOrNull()
            } catch (e: Exception) {
                null
            }

            // Only audioData and audioUrl come from this call. Title, description, publish state,
            // instrument, kitId and createdAt keep their stored values, so a re-upload never
            // unpublishes or renames a recording.
            if (existingRecording != null) {
                Log.d(TAG, "Updating existing recording in Supabase")
                // Update with new audioUrl and audioData
                val updatedDto = RecordingDto(
                    id = existingRecording.id,
                    profileId = existingRecording.profileId,
                    instrument = existingRecording.instrument,
                    kitId = existingRecording.kitId,
                    title = existingRecording.title,
                    description = existingRecording.description,
                    audioData = audioDataJson,  // Always include latest audioData
                    isPublished = existingRecording.isPublished,
                    publishedAt = existingRecording.publishedAt,
                    audioUrl = audioUrl,
                    createdAt = existingRecording.createdAt
                )
                // Both filters must match, so a row whose profile_id differs from userId is left
                // untouched even when the id matches.
                supabaseClient.from("recordings").update(updatedDto) {
                    filter {
                        eq("id", project.id)
                        eq("profile_id", userId)
                    }
                }
            } else {
                Log.d(TAG, "Inserting new recording to Supabase")
                // A first upload always arrives unpublished with an empty description.
                // publishRecording is what sets those fields later.
                supabaseClient.from("recordings").insert(recordingDto)
            }

            Log.d(TAG, "✅ Recording uploaded to Supabase successfully")
            // The returned id is the local project id, which is also the row id in Supabase.
            project.id
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error uploading recording to Supabase: ${e.message}", e)
            // The exception is rethrown after logging so callers can tell a failed upload from a
            // successful one.
            throw e
        }
    }

    /**
     * Publish recording to Supabase.
     *
     * Updates the recording with published metadata.
     *
     * @param recordingId Recording ID to publish
     * @param userId Supabase profile ID of the user
     * @param title Recording title
     * @param description Recording description
     * @param audioUrl Optional URL to the audio file in Supabase Storage
     * @return Recording ID
     * @throws Exception if publish fails
     */
    override suspend fun publishRecording(
        recordingId: String,
        userId: String,
        title: String,
        description: String,
        audioUrl: String?
    ): String {
        return try {
            Log.d(TAG, "Publishing recording $recordingId for user $userId")

            // Get current time in ISO 8601 format
            val publishedAtStr = java.time.Instant.now().toString()

            // Update the recording with published metadata
            supabaseClient.from("recordings").update(
                PublishRecordingUpdate(
                    title = title,
                    description = description,
                    isPublished = true,
                    publishedAt = publishedAtStr,
                    audioUrl = audioUrl
                )
            ) {
                // The same id and profile_id pair restricts publishing to the owner's own row.
                filter {
                    eq("id", recordingId)
                    eq("profile_id", userId)
                }
            }

            // Update local file to reflect published state
        val existingProject = loadProject(recordingId)
        if (existingProject != null) {
            // The local publishedAt is epoch millis from a second clock read. It can differ
            // slightly from the ISO string sent to the server.
            val updatedProject = existingProject.copy(
                name = title,
                isPublished = true,
                publishedAt = System.currentTimeMillis()
            )
            saveProject(updatedProject)
        }

        Log.d(TAG, "✅ Recording published successfully")
        recordingId
    } catch (e: Exception) {
            Log.e(TAG, "❌ Error publishing recording: ${e.message}", e)
            // The exception is rethrown, so a failed remote update never reaches the local save
            // above.
            throw e
        }
    }

    /**
     * DTO for updating recording metadata when publishing.
     */
    @Serializable
    data class PublishRecordingUpdate(
        val title: String,
        val description: String,
        @SerialName("is_published")
        val isPublished: Boolean,
        @SerialName("published_at")
        val publishedAt: String,
        @SerialName("audio_url")
        val audioUrl: String?
    )
}
