package com.belnonia.instrument.features.play.recordings

/**
 * Storage contract for recording projects. Local operations report failure through their return
 * values: false, null or a count. Only publish and upload are suspend functions; they return the
 * recording id and throw on failure. Implementations must not redeclare the audioUrl default, since Kotlin forbids default
 * values on overriding parameters. Listing returns metadata so callers avoid loading full event
 * data.
 */
interface RecordingRepository {
  /**
   * Saves a recording project.
   *
   * @param project The recording to save
   * @return true if save succeeded, false otherwise
   */
  fun saveProject(project: RecordingProject): Boolean

  /**
   * Loads a recording project by ID.
   *
   * @param id The project ID
   * @return The loaded project, or null if not found or load failed
   */
  fun loadProject(id: String): RecordingProject?

  /**
   * Lists all available recording projects with metadata.
   *
   * @return List of project metadata
   */
  fun listProjects(): List<RecordingProjectMetadata>

  /**
   * Deletes a recording project by ID.
   *
   * @param id The project ID
   * @return true if deletion succeeded, false otherwise
   */
  fun deleteProject(id: String): Boolean

  /**
   * Deletes all recording projects. Use with caution.
   *
   * @return The number of projects deleted
   */
  fun deleteAllProjects(): Int

  /**
   * Gets the total number of saved projects.
   *
   * @return Count of projects
   */
  fun getProjectCount(): Int

  /**
   * Publish a recording to the public community.
   *
   * @param recordingId The recording ID
   * @param userId The user ID who is publishing
   * @param title Display title
   * @param description Description
   * @param audioUrl URL to the audio file
   * @return The recording ID; throws on failure
   */
  suspend fun publishRecording(
    recordingId: String,
    userId: String,
    title: String,
    description: String,
    audioUrl: String?
  ): String

  /**
   * Upload recording to Supabase.
   * @param project The recording project to upload
   * @param userId The user ID uploading the recording
   * @param audioUrl Optional URL to the audio file
   * @return The recording ID; throws on failure
   */
  suspend fun uploadRecordingToSupabase(
    project: RecordingProject,
    userId: String,
    audioUrl: String? = null
  ): String
}
