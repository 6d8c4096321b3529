/*
 * Setting replaces any earlier post; the getter returns null until a post is set and again after
 * clearing, and the value lasts for the process.
 */
package com.belnonia.instrument.features.community

import com.belnonia.instrument.features.community.models.PublishedPost

// Holds the currently selected published post
object SelectedPublishedPostManager {
    private var selectedPost: PublishedPost? = null

    fun getSelectedPost(): PublishedPost? = selectedPost

    fun setSelectedPost(post: PublishedPost) {
        selectedPost = post
    }

    fun clearSelectedPost() {
        selectedPost = null
    }
}
