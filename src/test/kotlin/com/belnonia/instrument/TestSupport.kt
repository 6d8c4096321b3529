package com.belnonia.instrument

import android.os.Looper
import com.belnonia.instrument.core.ads.BannerAdPlacement
import com.belnonia.instrument.core.ads.InterstitialAdPlacement
import com.belnonia.instrument.core.ads.RewardedAdPlacement
import com.belnonia.instrument.core.config.AppType
import com.belnonia.instrument.core.config.InstrumentConfig
import com.belnonia.instrument.core.config.SubscriptionConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * A local HTTP responder for the few Supabase calls the core tests make. Routes ("GET /rest/v1/x")
 * answer what a test set with [respond]; every other request answers 503, as a backend that is down.
 */
object TestBackend {
    class Request(val route: String, val query: String, val body: String)

    private val responses = ConcurrentHashMap<String, Pair<Int, String>>()
    private val requests = LinkedBlockingQueue<Request>()
    private val counts = ConcurrentHashMap<String, Int>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val route = "${exchange.requestMethod} ${exchange.requestURI.path}"
            requests.add(Request(route, exchange.requestURI.rawQuery.orEmpty(), exchange.requestBody.readBytes().decodeToString()))
            counts.merge(route, 1, Int::plus)
            val (status, body) = responses[route] ?: (503 to """{"message":"unavailable"}""")
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    fun respond(route: String, status: Int, body: String = "") {
        responses[route] = status to body
    }

    /** The next request to [route], skipping others. */
    fun awaitRequest(route: String, timeoutMs: Long = 5000): Request {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            val left = end - System.currentTimeMillis()
            check(left > 0) { "no request to $route" }
            val request = requests.poll(left, TimeUnit.MILLISECONDS) ?: continue
            if (request.route == route) return request
        }
    }

    /** How many requests [route] has had so far. */
    fun count(route: String): Int = counts[route] ?: 0
}

/** The app's config as MainActivity builds it, against [TestBackend]; no rewarded unit for UNLOCK_LOOP. */
fun testConfig() = InstrumentConfig(
    appType = AppType.PERCUSSION,
    appIdentifier = "virtual_percussion",
    adMobBannerIds = mapOf(BannerAdPlacement.MAIN_MENU.key to "test-banner"),
    adMobInterstitialIds = mapOf(InterstitialAdPlacement.POST_RECORDING.key to "test-interstitial"),
    adMobRewardedIds = mapOf(RewardedAdPlacement.UNLOCK_KIT.key to "test-rewarded"),
    supabaseUrl = TestBackend.url,
    supabaseAnonKey = "test-anon-key",
    r2WorkerUrl = "${TestBackend.url}/r2",
    googleServerClientId = "test-client",
    subscriptionConfig = SubscriptionConfig("premium_subscription", "monthly", "yearly"),
)

/** Runs the main looper (and its clock) until [condition] holds. */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}
