/*
 * Toggles a user's like on a recording through the view model, with a busy flag set around the
 * call.
 */
package com.belnonia.instrument.features.community

import androidx.compose.runtime.MutableState
import com.belnonia.instrument.features.auth.User

internal class ToggleRecordingLikeTask(
    private val viewModel: CommunityViewModel,
    private val recordingId: String,
    private val user: User,
    private val isLikingRecording: MutableState<Boolean>,
    private val isLiked: MutableState<Boolean>,
    private val likesCount: MutableState<Int>
) {
    suspend operator fun invoke() {
        isLikingRecording.value = true
        val success = viewModel.toggleRecordingLike(recordingId, user.id, isLiked.value)
        isLikingRecording.value = false

        // Local state changes only on success: unliked with 5 likes becomes liked with 6.
        if (success) {
            isLiked.value = !isLiked.value
            likesCount.value += if (isLiked.value) 1 else -1
        }
    }
}
