/*
 * Holds the route patterns for the navigation graph, with argument placeholders in braces, and
 * builder functions that fill those placeholders to make concrete routes. Each builder's output
 * must keep the same shape as its pattern, or the graph cannot parse the arguments back out.
 */
package com.belnonia.instrument.core.navigation

object InstrumentDestinations {
    const val CREATE = "criar"
    const val DEBUG_COLORS = "debug_colors"
    const val EDIT_KIT = "edit_kit?kitId={kitId}&refreshAfter={refreshAfter}"
    const val KIT_CENTER_BASE = "kit_center"
    const val KIT_CENTER = "kit_center?tab={tabIndex}"
    const val KIT_DETAIL = "kit_detail/{kitId}"
    const val PLAY_KIT = "play_kit/{kitId}/{kitType}"
    const val LEARN = "aprender"
    const val COMMUNITY = "comunidade"
    const val PROFILE = "perfil"
    const val PUBLIC_PROFILE = "public_profile/{userId}"
    const val CREATE_POST = "create_post"
    const val POST_DETAIL = "post_detail/{postId}"
    const val RECORDINGS = "recordings"
    const val PROFILE_SEARCH = "profile_search"
    const val PROFILE_SUGGESTIONS = "profile_suggestions"
    const val RECORDING_DETAIL = "recording_detail/{recordingId}"
    const val RECORDING_DONE = "recording_done/{projectId}"
    const val SETTINGS = "settings"
    const val PROFILE_COMPLETION = "profile_completion"
    const val PREMIUM = "premium?origin={origin}"

    fun playKitRoute(kitId: String, kitType: String) = "play_kit/$kitId/$kitType"

    fun recordingDetailRoute(recordingId: String) = "recording_detail/$recordingId"

    fun recordingDoneRoute(projectId: String) = "recording_done/$projectId"

    fun kitDetailRoute(kitId: String) = "kit_detail/$kitId"

    fun debugColorsRoute() = DEBUG_COLORS

    /**
     * Without a kitId, the kitId parameter is left out, so editKitRoute() gives
     * edit_kit?refreshAfter=false. No builder here ever sets refreshAfter to true.
     */
    fun editKitRoute(kitId: String? = null): String =
        if (kitId != null) {
            "edit_kit?kitId=$kitId&refreshAfter=false"
        } else {
            "edit_kit?refreshAfter=false"
        }

    /**
     * A null tab returns the bare base, so kitCenterRoute() gives kit_center and kitCenterRoute(2)
     * gives kit_center?tab=2.
     */
    fun kitCenterRoute(tabIndex: Int? = null): String = if (tabIndex != null) "$KIT_CENTER_BASE?tab=$tabIndex" else KIT_CENTER_BASE

    fun postDetailRoute(postId: String) = "post_detail/$postId"

    /**
     * The origin defaults to unknown, so premiumRoute() gives premium?origin=unknown.
     */
    fun premiumRoute(origin: String = "unknown") = "premium?origin=$origin"

    fun publicProfileRoute(userId: String) = "public_profile/$userId"
}
