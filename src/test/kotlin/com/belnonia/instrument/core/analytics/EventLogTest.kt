/*
 * Follows one analytics event from EventLog to the event_logs table of the backend that
 * freshBackend resets. Logging is switched on in app_config before EventLog starts. The test then
 * waits until EventLogConfigManager reports logging enabled before it logs the event.
 */
package com.belnonia.instrument.core.analytics

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.config.EventLogConfigManager
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.freshBackend
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventLogTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun anEventIsStoredInEventLogsOnceAppConfigEnablesLogging() {
        freshBackend(context)
        val backend = SupabaseClientProvider.instance
        runBlocking {
            backend.from("app_config").update({ set("value", "true") }) { filter { eq("key", "event_logging_enabled") } }
        }
        // Initialized before EventLog, so the row can carry AnonUser.getId() as id_anon_user.
        AnonUser.initialize(context)

        EventLog.initialize(context) { true }
        awaitMain { EventLogConfigManager.isEventLoggingEnabled() }
        EventLog.selectedKit("k1", "Conga")

        var rows = emptyList<JsonObject>()
        // The write is asynchronous, so the table is polled through awaitMain. single() then also
        // checks that exactly one row was written.
        awaitMain { rows = runBlocking { backend.from("event_logs").select().decodeList<JsonObject>() }; rows.isNotEmpty() }
        val sent = rows.single()
        assertEquals(JsonPrimitive("selected_kit"), sent["event_type"])
        assertEquals(JsonPrimitive(AnonUser.getId()), sent["id_anon_user"])
        // No session exists after freshBackend, so the row has no user id. is_premium below is
        // expected to be true, and the lambda given to initialize answers true.
        assertEquals(JsonNull, sent["id_user"])
        assertEquals(JsonPrimitive(true), sent["is_premium"])
        assertEquals(buildJsonObject { put("kit_id", JsonPrimitive("k1")); put("kit_name", JsonPrimitive("Conga")) }, sent["data"])
    }
}
