package com.belnonia.instrument.features.play.tasks

/**
 * Repository for managing user tasks
 */
interface UserTaskRepository {
    /**
     * Get all available user tasks
     */
    suspend fun getAllTasks(): List<UserTask>
    
    /**
     * Get current task based on completed tasks
     */
    suspend fun getCurrentTask(completedKeys: Set<String>): UserTask?
}
