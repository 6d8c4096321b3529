package com.belnonia.instrument.features.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.belnonia.instrument.core.analytics.CrashlyticsHelper
import com.belnonia.instrument.features.community.models.Comment
import com.belnonia.instrument.features.community.models.FeedItem
import com.belnonia.instrument.features.community.models.FeedItemType
import com.belnonia.instrument.features.community.models.PublishedKit
import com.belnonia.instrument.features.community.models.PublishedPost
import com.belnonia.instrument.features.community.models.PublishedRecording
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel para a tela da Comunidade.
 * Gerencia o estado do feed e delega lógica de negócio para o CommunityRepository.
 */
class CommunityViewModel(
    private val repository: CommunityRepository = CommunityRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow<CommunityUiState>(CommunityUiState.Loading)
    val uiState: StateFlow<CommunityUiState> = _uiState.asStateFlow()

    // Estado de refresh (pull-to-refresh)
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // Estado de salvamento
    private val _isSavingKit = MutableStateFlow(false)
    val isSavingKit: StateFlow<Boolean> = _isSavingKit.asStateFlow()

    // Cache de IDs de kits salvos
    private val _savedKitIds = MutableStateFlow<Set<String>>(emptySet())
    val savedKitIds: StateFlow<Set<String>> = _savedKitIds.asStateFlow()

    // Estado de comentários
    private val _comments = MutableStateFlow<List<Comment>>(emptyList())
    val comments: StateFlow<List<Comment>> = _comments.asStateFlow()

    private val _isLoadingComments = MutableStateFlow(false)
    val isLoadingComments: StateFlow<Boolean> = _isLoadingComments.asStateFlow()

    private val _isPostingComment = MutableStateFlow(false)
    val isPostingComment: StateFlow<Boolean> = _isPostingComment.asStateFlow()

    // Lista completa de itens do feed
    private var allFeedItems: List<FeedItem> = emptyList()

    // Paginação
    private var currentOffset = 0
    /**
     * Null until setCurrentUserId is called. It is passed as-is to feed and comment requests.
     */
    private var currentUserId: String? = null

    // Counts the feed loads started, so that only the latest one lands.
    private var feedLoads = 0

    // Counts the comment loads started, so that only the latest one lands.
    private var commentLoads = 0

    // The last load of the saved kit ids started; each waits for the one before it, and
    // toggleKitInLibrary waits for the last.
    private var savedKitIdsLoad: Job? = null

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _hasMoreItems = MutableStateFlow(true)
    val hasMoreItems: StateFlow<Boolean> = _hasMoreItems.asStateFlow()

    init {
        // The initial load starts here, before setCurrentUserId can run, so this first getFeed
        // request always passes a null user id; setCurrentUserId loads the feed again.
        android.util.Log.d(TAG, "🔵 ViewModel CRIADO - hashCode: ${this.hashCode()}")
        loadFeed()
    }

    // === Filtros e ordenação ===

    /**
     * Aplica ordenação cronológica ao feed.
     */
    private fun applyFiltersAndSort() {
        android.util.Log.d(TAG, "🔵 applyFiltersAndSort: Ordenando ${allFeedItems.size} itens cronologicamente")

        // Newest first. sortedByDescending is stable, so items with equal publishedAt keep the
        // order in which they were fetched.
        val sorted = allFeedItems
            .sortedByDescending { it.publishedAt }

        android.util.Log.d(TAG, "🟢 applyFiltersAndSort: Setando estado Success com ${sorted.size} itens")
        // This always publishes Success, so any helper that calls it replaces a Loading or Error
        // state.
        _uiState.value = CommunityUiState.Success(sorted)
    }

    // === Helpers de atualização local ===

    /**
     * Atualiza um kit específico na lista de itens do feed.
     */
    private fun updateKitInFeed(kitId: String, updateFn: (PublishedKit) -> PublishedKit) {
        // Edits allFeedItems rather than the shown list, so the change survives every later
        // re-sort. Only KIT items whose kit id matches are changed. An unknown kitId leaves the
        // items as they were, but Success is still republished.
        allFeedItems = allFeedItems.map { item ->
            if (item.type == FeedItemType.KIT && item.kit?.id == kitId) {
                item.copy(kit = item.kit?.let(updateFn))
            } else {
                item
            }
        }
        applyFiltersAndSort()
    }

    /**
     * Atualiza um post específico na lista de itens do feed.
     */
    private fun updatePostInFeed(postId: String, updateFn: (PublishedPost) -> PublishedPost) {
        // Like kits and recordings, the change goes to allFeedItems, so a later re-sort keeps it.
        allFeedItems = allFeedItems.map { item ->
            if (item.type == FeedItemType.POST && item.post?.id == postId) {
                item.copy(post = item.post?.let(updateFn))
            } else {
                item
            }
        }
        applyFiltersAndSort()
    }

    /**
     * Atualiza uma gravação específica na lista de itens do feed.
     */
    private fun updateRecordingInFeed(recordingId: String, updateFn: (PublishedRecording) -> PublishedRecording) {
        allFeedItems = allFeedItems.map { item ->
            if (item.type == FeedItemType.RECORDING && item.recording?.id == recordingId) {
                item.copy(recording = item.recording?.let(updateFn))
            } else {
                item
            }
        }
        applyFiltersAndSort()
    }

    // === Ações de comentários ===

    fun clearComments() {
        _comments.value = emptyList()
    }

    /**
     * Curtir ou descurtir um comentário do sheet aberto; its heart and count change once comment_likes has the change.
     */
    fun toggleCommentLike(comment: Comment) {
        // Without a current user nothing is sent, as with postComment.
        val userId = currentUserId ?: return
        viewModelScope.launch {
            val success = if (comment.isLiked) repository.unlikeComment(comment.id, userId) else repository.likeComment(comment.id, userId)
            if (success) {
                _comments.value = _comments.value.map {
                    if (it.id == comment.id) it.copy(isLiked = !comment.isLiked, likesCount = it.likesCount + if (comment.isLiked) -1 else 1) else it
                }
            }
        }
    }

    /**
     * Incrementa a contagem de comentários de um item do feed.
     */
    fun incrementCommentCount(contentId: String) {
        val currentState = _uiState.value
        // Has no effect unless the state is Success. In that case both the shown list and
        // allFeedItems are left unchanged.
        if (currentState is CommunityUiState.Success) {
            // Matches on the feed item id, whatever the type. The when then bumps the count on the
            // nested object that belongs to that type.
            val updatedItems = currentState.feedItems.map { item ->
                if (item.id == contentId) {
                    when (item.type) {
                        FeedItemType.KIT -> item.copy(kit = item.kit?.copy(commentsCount = item.kit.commentsCount + 1))
                        FeedItemType.RECORDING -> item.copy(recording = item.recording?.copy(commentsCount = item.recording.commentsCount + 1))
                        FeedItemType.POST -> item.copy(post = item.post?.copy(commentsCount = item.post.commentsCount + 1))
                    }
                } else {
                    item
                }
            }

            // The same increment is applied to allFeedItems, so the next applyFiltersAndSort keeps
            // the new count.
            val updatedAll = allFeedItems.map { item ->
                if (item.id == contentId) {
                    when (item.type) {
                        FeedItemType.KIT -> item.copy(kit = item.kit?.copy(commentsCount = item.kit.commentsCount + 1))
                        FeedItemType.RECORDING -> item.copy(recording = item.recording?.copy(commentsCount = item.recording.commentsCount + 1))
                        FeedItemType.POST -> item.copy(post = item.post?.copy(commentsCount = item.post.commentsCount + 1))
                    }
                } else {
                    item
                }
            }
            allFeedItems = updatedAll

            _uiState.value = CommunityUiState.Success(updatedItems)
            android.util.Log.d(TAG, "Contagem de comentários incrementada para item $contentId")
        }
    }

    /**
     * Verifica se um kit está salvo.
     */
    fun isKitSaved(kitId: String): Boolean {
        return kitId in _savedKitIds.value
    }

    /**
     * Curtir um kit.
     */
    suspend fun likeKit(kitId: String, profileId: String): Boolean {
        // Repository exceptions are logged and reported, then turned into false, so callers only
        // ever receive a Boolean.
        return try {
            val success = repository.likeKit(kitId, profileId)
            // Local counts change only after the repository reports success. On false, the feed is
            // left as it was.
            if (success) {
                updateKitInFeed(kitId) { kit ->
                    kit.copy(likesCount = kit.likesCount + 1, isLiked = true)
                }
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao dar like no kit", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "profileId" to profileId,
                "currentUserId" to currentUserId,
                "currentOffset" to currentOffset
            ))
            false
        }
    }

    /**
     * Curtir um post.
     */
    suspend fun likePost(postId: String, profileId: String): Boolean {
        val success = repository.likePost(postId, profileId)
        if (success) {
            updatePostInFeed(postId) { post ->
                post.copy(likesCount = post.likesCount + 1, isLiked = true)
            }
        }
        return success
    }

    /**
     * Curtir uma gravação.
     */
    suspend fun likeRecording(recordingId: String, profileId: String): Boolean {
        return try {
            val success = repository.likeRecording(recordingId, profileId)
            if (success) {
                updateRecordingInFeed(recordingId) { recording ->
                    recording.copy(likesCount = recording.likesCount + 1, isLiked = true)
                }
                android.util.Log.d(TAG, "Gravação curtida com sucesso")
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao dar like na gravação", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "profileId" to profileId,
                "currentUserId" to currentUserId,
                "currentOffset" to currentOffset
            ))
            false
        }
    }

    /**
     * Carrega comentários de um conteúdo.
     */
    fun loadComments(contentId: String, contentType: String) {
        val load = ++commentLoads
        viewModelScope.launch {
            _isLoadingComments.value = true
            try {
                android.util.Log.d(TAG, "Carregando comentários para $contentType $contentId...")
                val loadedComments = repository.getComments(contentId, contentType, currentUserId)
                if (load != commentLoads) return@launch
                _comments.value = loadedComments
                android.util.Log.d(TAG, "Comentários carregados: ${loadedComments.size}")
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erro ao carregar comentários", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "contentId" to contentId,
                    "contentType" to contentType,
                    "currentUserId" to currentUserId
                ))
                // A failed load clears the list instead of keeping the comments of the previous
                // content.
                if (load == commentLoads) _comments.value = emptyList()
            } finally {
                if (load == commentLoads) _isLoadingComments.value = false
            }
        }
    }

    /**
     * Carrega o feed de conteúdo.
     */
    fun loadFeed() {
        val load = ++feedLoads
        viewModelScope.launch {
            try {
                // When cached items exist they stay on screen during the reload. Loading is shown
                // only while the feed is still empty.
                if (allFeedItems.isEmpty()) {
                    android.util.Log.d(TAG, "🔵 loadFeed: Estado -> Loading (sem cache)")
                    _uiState.value = CommunityUiState.Loading
                } else {
                    android.util.Log.d(TAG, "🟢 loadFeed: Mantendo estado Success (tem ${allFeedItems.size} itens em cache)")
                }

                // Pagination is reset before the request, so a reload always starts again from
                // offset 0.
                currentOffset = 0
                _hasMoreItems.value = true

                val feed = repository.getFeed(FEED_PAGE_SIZE, 0, currentUserId)
                // A feed read that a later load replaced is dropped (one for an earlier user, or
                // one that loadSavedKitIds started again): the later one lands instead, so an
                // older read can't land over it or over a count changed since.
                if (load != feedLoads) return@launch

                allFeedItems = feed
                android.util.Log.d(TAG, "Feed carregado: ${allFeedItems.size} itens")

                // A first page with fewer than 20 items means there is nothing more to fetch. This
                // stops loadMoreItems from firing.
                if (allFeedItems.size < FEED_PAGE_SIZE) {
                    _hasMoreItems.value = false
                }

                applyFiltersAndSort()
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erro ao carregar feed", e)
                // When the latest load fails the state becomes Error, even when cached items were
                // on screen before.
                if (load == feedLoads) _uiState.value = CommunityUiState.Error(
                    "Erro ao carregar feed: ${e.localizedMessage}"
                )
                CrashlyticsHelper.recordException(e, mapOf(
                    "currentUserId" to currentUserId
                ))
            }
        }
    }

    /**
     * Carrega mais itens (paginação).
     */
    fun loadMoreItems() {
        // Returns early while a page request is running, or once a short page has marked the end
        // of the feed.
        if (_isLoadingMore.value || !_hasMoreItems.value) return

        viewModelScope.launch {
            _isLoadingMore.value = true

            try {
                // The offset moves forward one page before the request, so the second page asks
                // for offset 20 and the third for offset 40.
                currentOffset += FEED_PAGE_SIZE
                android.util.Log.d(TAG, "Carregando mais itens... offset=$currentOffset")

                val newItems = repository.getFeed(FEED_PAGE_SIZE, currentOffset, currentUserId)

                // A page shorter than FEED_PAGE_SIZE (for example 12 of 20) or an empty page is
                // treated as the end of the feed.
                if (newItems.isEmpty() || newItems.size < FEED_PAGE_SIZE) {
                    _hasMoreItems.value = false
                    android.util.Log.d(TAG, "Não há mais itens para carregar")
                }

                if (newItems.isNotEmpty()) {
                    // New items are appended to the full list and then everything is sorted again
                    // by publishedAt, so they can land between older entries.
                    allFeedItems = allFeedItems + newItems
                    android.util.Log.d(TAG, "Novos itens adicionados: ${newItems.size}, total: ${allFeedItems.size}")
                    applyFiltersAndSort()
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erro ao carregar mais itens", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "load_more_feed",
                    "currentUserId" to currentUserId,
                    "currentOffset" to currentOffset
                ))
                currentOffset -= FEED_PAGE_SIZE
            } finally {
                _isLoadingMore.value = false
            }
        }
    }

    /**
     * Carrega IDs de kits já salvos pelo usuário.
     */
    fun loadSavedKitIds(profileId: String) {
        val previous = savedKitIdsLoad
        savedKitIdsLoad = viewModelScope.launch {
            // One load at a time, so an earlier read can't land after a later one.
            previous?.join()
            try {
                android.util.Log.d(TAG, "🔵 Carregando kits salvos do usuário $profileId...")
                val savedIds = repository.getSavedKitIds(profileId)
                _savedKitIds.value = savedIds
                android.util.Log.d(TAG, "Kits salvos carregados: ${savedIds.size} kits")

                // With no items yet, the whole feed is fetched in its own coroutine. Otherwise the
                // current items are re-sorted, which republishes Success so observers render
                // again.
                if (allFeedItems.isEmpty()) {
                    android.util.Log.d(TAG, "🔵 loadSavedKitIds: Recarregando feed (sem dados ainda)")
                    loadFeed()
                } else {
                    android.util.Log.d(TAG, "🟢 loadSavedKitIds: Feed já tem ${allFeedItems.size} itens, apenas reaplicando filtros")
                    applyFiltersAndSort()
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erro ao carregar kits salvos", e)
                CrashlyticsHelper.recordException(e, mapOf("profileId" to profileId))
            }
        }
    }

    /**
     * Postar um comentário.
     */
    suspend fun postComment(contentId: String, contentType: String, text: String): Boolean {
        // Without a current user this returns false at once, and isPostingComment is never set.
        val userId = currentUserId ?: return false
        _isPostingComment.value = true

        return try {
            val success = repository.postComment(userId, contentId, contentType, text)
            if (success) {
                // loadComments launches its own coroutine, so this method returns before the
                // refreshed list arrives.
                loadComments(contentId, contentType)
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao postar comentário", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "contentId" to contentId,
                "contentType" to contentType,
                "currentUserId" to currentUserId
            ))
            false
        } finally {
            // Cleared in finally, so the flag resets after success, after false and after an
            // exception.
            _isPostingComment.value = false
        }
    }

    /**
     * Atualiza o feed manualmente (pull-to-refresh).
     */
    fun refresh() {
        viewModelScope.launch {
            // Unlike loadFeed, a refresh never switches to Loading or Error. On failure the
            // current state stays as it was and only the flag is reset.
            _isRefreshing.value = true

            try {
                currentOffset = 0
                _hasMoreItems.value = true

                val freshFeed = repository.getFeed(FEED_PAGE_SIZE, 0, currentUserId)

                allFeedItems = freshFeed
                if (allFeedItems.size < FEED_PAGE_SIZE) {
                    _hasMoreItems.value = false
                }

                applyFiltersAndSort()
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erro ao atualizar feed", e)
                CrashlyticsHelper.recordException(e, mapOf(
                    "operation" to "refresh_feed",
                    "currentUserId" to currentUserId,
                    "currentOffset" to currentOffset
                ))
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    /**
     * Remove um kit da biblioteca do usuário.
     */
    suspend fun removeKitFromLibrary(kitId: String, profileId: String): Boolean {
        _isSavingKit.value = true
        return try {
            val success = repository.removeKitFromLibrary(kitId, profileId)
            if (success) {
                // The cached id set changes only on success. Removing an id that is not present
                // leaves the set as it was.
                _savedKitIds.value = _savedKitIds.value - kitId
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao remover kit", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "profileId" to profileId,
                "currentUserId" to currentUserId,
                "currentOffset" to currentOffset
            ))
            false
        } finally {
            _isSavingKit.value = false
        }
    }

    /**
     * Salva um kit na biblioteca do usuário.
     */
    suspend fun saveKitToLibrary(kitId: String, profileId: String): Boolean {
        _isSavingKit.value = true
        return try {
            val success = repository.saveKitToLibrary(kitId, profileId)
            if (success) {
                // Sets ignore duplicates, so saving a kit that is already cached adds nothing.
                _savedKitIds.value = _savedKitIds.value + kitId
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao salvar kit", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "profileId" to profileId,
                "currentUserId" to currentUserId,
                "currentOffset" to currentOffset
            ))
            false
        } finally {
            _isSavingKit.value = false
        }
    }

    /**
     * Define o ID do usuário atual.
     */
    fun setCurrentUserId(userId: String) {
        // Setting the same id again is ignored. A new id reloads the feed, which init first read
        // with no user, so that the user's own likes show.
        if (currentUserId != userId) {
            currentUserId = userId
            android.util.Log.d(TAG, "Current user ID definido: $userId")
            loadFeed()
        }
    }

    /**
     * Alterna o estado salvo de um kit.
     */
    suspend fun toggleKitInLibrary(kitId: String, profileId: String): Boolean {
        // The choice relies on the local saved-id cache filled by loadSavedKitIds, so a load still
        // running is waited for (it would otherwise land over this change). Without a load, every
        // kit counts as unsaved.
        savedKitIdsLoad?.join()
        return if (isKitSaved(kitId)) {
            removeKitFromLibrary(kitId, profileId)
        } else {
            saveKitToLibrary(kitId, profileId)
        }
    }

    /**
     * Alterna o curtir/descurtir um kit.
     */
    suspend fun toggleKitLike(kitId: String, profileId: String, isCurrentlyLiked: Boolean): Boolean {
        // The caller supplies the current like state, and it is not checked against the feed.
        // Passing a stale value sends the opposite request.
        return if (isCurrentlyLiked) {
            unlikeKit(kitId, profileId)
        } else {
            likeKit(kitId, profileId)
        }
    }

    /**
     * Alterna o curtir/descurtir um post.
     */
    suspend fun togglePostLike(postId: String, profileId: String, isCurrentlyLiked: Boolean): Boolean {
        return if (isCurrentlyLiked) {
            unlikePost(postId, profileId)
        } else {
            likePost(postId, profileId)
        }
    }

    /**
     * Alterna o curtir/descurtir uma gravação.
     */
    suspend fun toggleRecordingLike(recordingId: String, profileId: String, isCurrentlyLiked: Boolean): Boolean {
        return if (isCurrentlyLiked) {
            unlikeRecording(recordingId, profileId)
        } else {
            likeRecording(recordingId, profileId)
        }
    }

    /**
     * Remover like de um kit.
     */
    suspend fun unlikeKit(kitId: String, profileId: String): Boolean {
        return try {
            val success = repository.unlikeKit(kitId, profileId)
            if (success) {
                updateKitInFeed(kitId) { kit ->
                    kit.copy(likesCount = maxOf(0, kit.likesCount - 1), isLiked = false)
                }
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao remover like do kit", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "profileId" to profileId,
                "currentUserId" to currentUserId,
                "currentOffset" to currentOffset
            ))
            false
        }
    }

    /**
     * Remover like de um post.
     */
    suspend fun unlikePost(postId: String, profileId: String): Boolean {
        val success = repository.unlikePost(postId, profileId)
        if (success) {
            updatePostInFeed(postId) { post ->
                post.copy(likesCount = maxOf(0, post.likesCount - 1), isLiked = false)
            }
        }
        return success
    }

    /**
     * Remover like de uma gravação.
     */
    suspend fun unlikeRecording(recordingId: String, profileId: String): Boolean {
        return try {
            val success = repository.unlikeRecording(recordingId, profileId)
            if (success) {
                updateRecordingInFeed(recordingId) { recording ->
                    recording.copy(likesCount = maxOf(0, recording.likesCount - 1), isLiked = false)
                }
                android.util.Log.d(TAG, "Like removido da gravação com sucesso")
            }
            success
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Erro ao remover like da gravação", e)
            CrashlyticsHelper.recordException(e, mapOf(
                "profileId" to profileId,
                "currentUserId" to currentUserId,
                "currentOffset" to currentOffset
            ))
            false
        }
    }

    /**
     * Factory para criação do ViewModel.
     */
    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, and every instance is built with the default
            // CommunityRepository.
            return CommunityViewModel() as T
        }
    }

    companion object {
        private const val TAG = "CommunityVM"
        /**
         * Used both as the request limit and as the offset step between pages.
         */
        private const val FEED_PAGE_SIZE = 20
        @Suppress("unused")
        private const val LOAD_MORE_THRESHOLD = 3
    }
}
