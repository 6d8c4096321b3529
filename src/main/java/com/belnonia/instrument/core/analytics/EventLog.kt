/*
 * Records analytics events for app actions, screens and purchases. Each public method maps one
 * user action to a fixed event name plus string parameters and passes them to record. record drops
 * the event in debuggable builds. Otherwise it starts a coroutine on an IO scope that inserts a
 * row into the Supabase event_logs table when remote config allows, then sends the same event to
 * Firebase Analytics. initialize should run first, because it stores the application context, the
 * premium-status callback and the debug flag that both send paths read. Failures in either
 * destination are caught and logged, never thrown to callers.
 */
package com.belnonia.instrument.core.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.belnonia.instrument.core.config.EventLogConfigManager
import com.belnonia.instrument.core.supabase.SupabaseClientProvider

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

object EventLog {

    private const val TAG = "EventLog"

    // Escopo próprio em Dispatchers.IO com SupervisorJob: a falha de um envio não cancela os demais.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Definidos em initialize().
    @Volatile private var appContext: Context? = null
    /**
     * Until initialize runs this stays false, so events are not treated as debug events and reach
     * the send path.
     */
    @Volatile private var isDebug: Boolean = false

    /**
     * This is read inside the IO coroutine when the Supabase row is built, not when record is
     * called. The premium flag therefore reflects the state at send time, and it is false until
     * initialize supplies a callback.
     */
    @Volatile private var isPremiumProvider: () -> Boolean = { false }

    /**
     * A later call replaces the context, the callback and the debug flag. Storing
     * applicationContext keeps the singleton from holding on to an Activity passed in as context.
     */
    fun initialize(context: Context, isPremiumProvider: () -> Boolean = { false }) {
        appContext = context.applicationContext
        this.isPremiumProvider = isPremiumProvider
        // Infix and binds tighter than !=, so the flags are masked with FLAG_DEBUGGABLE first and
        // the result is compared with zero. Any build with that bit set counts as debug.
        isDebug = context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
        // The config manager gets the same context here, before isEventLoggingEnabled is consulted
        // by later events.
        EventLogConfigManager.initialize(context)
        Log.d(TAG, "EventLog inicializado. Debug mode: $isDebug")
    }

    // ── Helper interno ───────────────────────────────────────────────────────

    private fun record(eventType: String, params: Map<String, String>) {
        // This check runs synchronously on the caller's thread, so a debug build sends nothing to
        // Supabase or Firebase.
        if (isDebug) {
            Log.d(TAG, "[DEBUG] Evento não enviado (debug mode): $eventType | params=$params")
            return
        }
        // Fire-and-forget: record returns at once. Each event runs in its own coroutine on the IO
        // pool, so two events may reach the destinations in a different order from the calls.
        scope.launch {
            // The remote switch gates only the Supabase insert. The Firebase send below runs
            // either way.
            if (EventLogConfigManager.isEventLoggingEnabled()) {
                sendToSupabase(eventType, params)
            } else {
                Log.d(TAG, "[SUPPRESSED] Evento não enviado ao Supabase (logging desativado): $eventType")
            }
            // This runs after sendToSupabase finishes, whether the insert succeeded or failed,
            // because that function suspends and catches its own exceptions.
            sendToFirebaseAnalytics(eventType, params)
        }
    }

    /**
     * Exceptions are caught here, so a Firebase error does not fail the coroutine or affect other
     * events.
     */
    private fun sendToFirebaseAnalytics(eventType: String, params: Map<String, String>) {
        try {
            // Before initialize there is no context, and the event is dropped without a log line.
            val ctx = appContext ?: return
            val bundle = Bundle().apply {
                // Every value goes in as a string. For example, duration_seconds 42 arrives in
                // Firebase as the text "42", not as a number.
                params.forEach { (key, value) -> putString(key, value) }
            }
            FirebaseAnalytics.getInstance(ctx).logEvent(eventType, bundle)
            Log.d(TAG, "Evento registrado no Firebase Analytics: $eventType")
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao registrar evento '$eventType' no Firebase Analytics: $e")
        }
    }

    /**
     * The whole body sits in one try, so network, serialization and insert errors all end in the
     * log line below instead of propagating.
     */
    private suspend fun sendToSupabase(eventType: String, params: Map<String, String>) {
        try {
            // A null context stands in for the not-initialized check.
            if (appContext == null) {
                Log.w(TAG, "EventLog não inicializado. Evento ignorado: $eventType")
                return
            }
            val client = SupabaseClientProvider.getInstance()

            // A failed session lookup is treated the same as no session, so the row is still
            // inserted with a null user id.
            val authUserId = try {
                client.auth.currentSessionOrNull()?.user?.id
            } catch (e: Exception) {
                null
            }

            // "unknown" is used both when getId returns null and when it throws, so anonUserId is
            // never null in the row.
            val anonymousId = try {
                AnonUser.getId() ?: "unknown"
            } catch (e: Exception) {
                Log.w(TAG, "AnonUser não inicializado ao registrar evento '$eventType'")
                "unknown"
            }

            // Each parameter becomes a JSON string primitive. For example,
            // clickedSelectPlan("annual") yields {"plan_id":"annual"}, and an empty map yields {}.
            val eventValueJsonObject = buildJsonObject {
                params.forEach { (k, v) -> put(k, JsonPrimitive(v)) }
            }

            // isPremiumProvider() is called here, at insert time.
            val insertDto = EventLogInsertDto(
                userId = authUserId,
                anonUserId = anonymousId,
                eventType = eventType,
                isPremium = isPremiumProvider(),
                data = eventValueJsonObject
            )

            // The insert targets the event_logs table. Its columns must match how
            // EventLogInsertDto serializes.
            client.from("event_logs").insert(insertDto)

            Log.d(TAG, "Evento registrado no Supabase: $eventType")
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao registrar evento '$eventType' no Supabase: $e")
        }
    }

    // ── Telas / navegação ────────────────────────────────────────────────────

    fun openedApp() {
        // Events without parameters send an empty Bundle to Firebase and an empty JSON object to
        // Supabase.
        record("opened_app", emptyMap())
    }

    /**
     * Registra visualização de uma tela pelo nome.
     */
    fun viewedScreen(screenName: String, params: Map<String, String> = emptyMap()) {
        // Map plus lets later keys win, so a caller param named "screen" replaces screenName. For
        // example, viewedScreen("home", mapOf("screen" to "x")) records screen=x.
        record("viewed_screen", mapOf("screen" to screenName) + params)
    }

    fun navigatedToKitsTab() {
        record("navigated_to_kits_tab", emptyMap())
    }

    fun navigatedToAudioTab() {
        record("navigated_to_audio_tab", emptyMap())
    }

    fun navigatedAudioSubTab(tabName: String) {
        record("navigated_audio_sub_tab", mapOf("tab_name" to tabName))
    }

    fun finishedOnboarding() {
        record("finished_onboarding", emptyMap())
    }

    fun skippedOnboarding() {
        record("skipped_onboarding", emptyMap())
    }

    // ── Paywall / Monetização ────────────────────────────────────────────────

    fun clickedSubscribeButton() {
        record("clicked_subscribe_button", emptyMap())
    }

    fun clickedSelectPlan(planId: String) {
        record("clicked_select_plan", mapOf("plan_id" to planId))
    }

    fun subscribedSuccessfully(planId: String) {
        record("subscribed_successfully", mapOf("plan_id" to planId))
    }

    fun viewedBuyPremiumScreen(origin: String) {
        record("viewed_buy_premium_screen", mapOf("origin" to origin))
    }

    // ── Kits ─────────────────────────────────────────────────────────────────

    fun clickedCreateKit() {
        record("clicked_create_kit", emptyMap())
    }

    fun deletedKit(kitId: String) {
        record("deleted_kit", mapOf("kit_id" to kitId))
    }

    fun downloadedKit(kitId: String) {
        record("downloaded_kit", mapOf("kit_id" to kitId))
    }

    fun selectedKit(kitId: String, kitName: String) {
        record("selected_kit", mapOf("kit_id" to kitId, "kit_name" to kitName))
    }

    fun viewedKitDetail(kitId: String, kitName: String) {
        record("viewed_kit_detail", mapOf("kit_id" to kitId, "kit_name" to kitName))
    }

    // ── Pads ─────────────────────────────────────────────────────────────────

    fun addedPadToKit() {
        record("added_pad_to_kit", emptyMap())
    }

    fun selectedSoundFromDevice() {
        record("selected_sound_from_device", emptyMap())
    }

    fun playedPadSoundPreview(soundUrl: String) {
        record("played_pad_sound_preview", mapOf("sound_url" to soundUrl))
    }

    fun selectedPresetSound(soundUrl: String, padName: String) {
        record("selected_preset_sound", mapOf("sound_url" to soundUrl, "pad_name" to padName))
    }

    fun selectedImageFromDevice() {
        record("selected_image_from_device", emptyMap())
    }

    fun selectedPresetImage(imageUrl: String, padName: String) {
        record("selected_preset_image", mapOf("image_url" to imageUrl, "pad_name" to padName))
    }

    fun savedKitChanges() {
        record("saved_kit_changes", emptyMap())
    }

    // ── Audio & Gravação ─────────────────────────────────────────────────────

    fun startedRecording(kitId: String) {
        record("started_recording", mapOf("kit_id" to kitId))
    }

    /**
     * durationSeconds is stored as its decimal string, matching the all-string parameter map.
     */
    fun savedRecording(kitId: String, recordingId: String, durationSeconds: Int) {
        record(
            "saved_recording",
            mapOf(
                "kit_id" to kitId,
                "recording_id" to recordingId,
                "duration_seconds" to durationSeconds.toString()
            )
        )
    }

    fun playedOwnRecording(recordingId: String) {
        record("played_own_recording", mapOf("recording_id" to recordingId))
    }

    fun publishedRecording(recordingId: String) {
        record("published_recording", mapOf("recording_id" to recordingId))
    }

    fun selectedLoop(loopId: String) {
        record("selected_loop", mapOf("loop_id" to loopId))
    }

    fun selectedMusicFromDevice(fileName: String) {
        record("selected_music_from_device", mapOf("file_name" to fileName))
    }

    fun selectedCurrentSongOption(option: String) {
        record("selected_current_song_option", mapOf("option" to option))
    }

    fun viewedCurrentSongDropdown() {
        record("viewed_current_song_dropdown", emptyMap())
    }

    fun selectedColorTheme(themeName: String) {
        record("selected_color_theme", mapOf("theme_name" to themeName))
    }

    fun viewedColorThemeDialog() {
        record("viewed_color_theme_dialog", emptyMap())
    }

    // ── Busca ─────────────────────────────────────────────────────────────────

    fun searchedKit(query: String) {
        record("searched_kit", mapOf("query" to query))
    }

    fun profileSearchUsed(query: String) {
        record("profile_search_used", mapOf("query" to query))
    }

    fun profileSuggestionsViewed() {
        record("profile_suggestions_viewed", emptyMap())
    }

    fun profileSuggestionFollowed(profileId: String) {
        record("profile_suggestion_followed", mapOf("profile_id" to profileId))
    }

    fun profileSuggestionsRefreshed() {
        record("profile_suggestions_refreshed", emptyMap())
    }

    // ── Perfil / Conta ────────────────────────────────────────────────────────

    fun profileCompleted() {
        record("profile_completed", emptyMap())
    }

    fun avatarEnlarged(profileId: String) {
        record("avatar_enlarged", mapOf("profile_id" to profileId))
    }

    fun clickedClearData() {
        record("clicked_clear_data", emptyMap())
    }

    fun confirmedClearData() {
        record("confirmed_clear_data", emptyMap())
    }

    fun clickedLoginButton() {
        record("clicked_login_button", emptyMap())
    }

    fun firstLoginCompleted() {
        record("first_login_completed", emptyMap())
    }

    fun clickedDeleteAccount() {
        record("clicked_delete_account", emptyMap())
    }

    fun confirmedDeleteAccount() {
        record("confirmed_delete_account", emptyMap())
    }

    // ── Notificações ─────────────────────────────────────────────────────────

    fun toggledPushNotifications(enabled: Boolean) {
        // The Boolean is stored as the text "true" or "false".
        record("toggled_push_notifications", mapOf("enabled" to enabled.toString()))
    }

    // ── Posts ─────────────────────────────────────────────────────────────────

    fun createdPost(postId: String) {
        record("created_post", mapOf("post_id" to postId))
    }

    fun likedPost(postId: String, source: String) {
        record("liked_post", mapOf("post_id" to postId, "source" to source))
    }

    fun unlikedPost(postId: String, source: String) {
        record("unliked_post", mapOf("post_id" to postId, "source" to source))
    }

    fun commentedOnPost(postId: String, source: String) {
        record("commented_on_post", mapOf("post_id" to postId, "source" to source))
    }

    fun viewedPostDetail(postId: String) {
        record("viewed_post_detail", mapOf("post_id" to postId))
    }

    // ── Desbloqueio Premium ───────────────────────────────────────────────────

    /** Usuário visualizou o dialog de desbloqueio de um kit premium. */
    fun shownUnlockKitDialog(kitId: String, kitName: String) {
        record("shown_unlock_kit_dialog", mapOf("kit_id" to kitId, "kit_name" to kitName))
    }

    /** Usuário desbloqueou um kit premium. */
    fun unlockedKit(kitId: String) {
        record("unlocked_kit", mapOf("kit_id" to kitId))
    }

    /** Usuário visualizou o dialog de desbloqueio de um loop premium. */
    fun shownUnlockLoopDialog(loopId: String, loopName: String) {
        record("shown_unlock_loop_dialog", mapOf("loop_id" to loopId, "loop_name" to loopName))
    }

    /** Usuário desbloqueou um loop premium. */
    fun unlockedLoop(loopId: String) {
        record("unlocked_loop", mapOf("loop_id" to loopId))
    }

    // ── Login / Autenticação ──────────────────────────────────────────────────

    fun viewedLoginScreen() {
        // Login screen views are logged as viewed_screen with screen=login, not as a separate
        // event type.
        viewedScreen("login")
    }

    fun loginSucceeded() {
        record("login_succeeded", emptyMap())
    }

    fun loginCancelled() {
        record("login_cancelled", emptyMap())
    }

    fun loginFailed(reason: String) {
        record("login_failed", mapOf("reason" to reason))
    }

    fun loginNetworkError() {
        record("login_network_error", emptyMap())
    }

    // ── Bloqueio Premium ──────────────────────────────────────────────────────

    fun blockedByPremium(feature: String) {
        record("blocked_by_premium", mapOf("feature" to feature))
    }

    fun blockedByPremiumKit(kitId: String) {
        record("blocked_by_premium_kit", mapOf("kit_id" to kitId))
    }

    /**
     * The kit_id key is left out entirely when kitId is null, instead of being stored with a null
     * value.
     */
    fun completedUserTask(taskKey: String, taskTitle: String, kitId: String? = null) {
        // A mutable map is needed so kit_id can be added conditionally. record only reads the map,
        // which it receives as a read-only Map.
        val params = mutableMapOf("task_key" to taskKey, "task_title" to taskTitle)
        if (kitId != null) params["kit_id"] = kitId
        record("completed_user_task", params)
    }

    // ── Páginas do Developer ──────────────────────────────────────────────────

    fun clickedDeveloperWhatsApp() {
        record("clicked_developer_whatsapp", emptyMap())
    }

    /**
     * This goes through viewedScreen, so the event type is viewed_screen with
     * screen=public_profile and a profile_id key.
     */
    fun viewedPublicProfile(profileId: String) {
        viewedScreen("public_profile", mapOf("profile_id" to profileId))
    }

    /**
     * As with public profiles, this logs viewed_screen, with screen=recording_detail and a
     * recording_id key.
     */
    fun viewedRecordingDetail(recordingId: String) {
        viewedScreen("recording_detail", mapOf("recording_id" to recordingId))
    }

    fun clickedRateApp() {
        record("clicked_rate_app", emptyMap())
    }

    fun clickedReportBug() {
        record("clicked_report_bug", emptyMap())
    }

    /**
     * Both the package and the display name are sent, so the two keys appear in every row for this
     * event.
     */
    fun clickedPartnerApp(appPackage: String, appName: String) {
        record("clicked_partner_app", mapOf(
            "app_package" to appPackage,
            "app_name" to appName
        ))
    }

}
