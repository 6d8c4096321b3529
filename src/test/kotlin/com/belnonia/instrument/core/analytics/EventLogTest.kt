package com.belnonia.instrument.core.analytics

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnonia.instrument.TestBackend
import com.belnonia.instrument.awaitMain
import com.belnonia.instrument.core.config.EventLogConfigManager
import com.belnonia.instrument.core.supabase.SupabaseClientProvider
import com.belnonia.instrument.testConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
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
        TestBackend.respond("GET /rest/v1/app_config", 200, """[{"key":"event_logging_enabled","value":"true"}]""")
        TestBackend.respond("POST /rest/v1/event_logs", 201)
        SupabaseClientProvider.initialize(context, testConfig())
        AnonUser.initialize(context)

        EventLog.initialize(context) { true }
        awaitMain { EventLogConfigManager.isEventLoggingEnabled() }
        EventLog.selectedKit("k1", "Conga")

        val sent = Json.parseToJsonElement(TestBackend.awaitRequest("POST /rest/v1/event_logs").body).row()
        assertEquals(JsonPrimitive("selected_kit"), sent["event_type"])
        assertEquals(JsonPrimitive(AnonUser.getId()), sent["id_anon_user"])
        assertEquals(JsonNull, sent["id_user"])
        assertEquals(JsonPrimitive(true), sent["is_premium"])
        assertEquals(buildJsonObject { put("kit_id", JsonPrimitive("k1")); put("kit_name", JsonPrimitive("Conga")) }, sent["data"])
    }

    /** supabase-kt may send one row as an object or as a one-row array. */
    private fun JsonElement.row() = ((this as? JsonArray)?.single() ?: this).jsonObject
}
