// Stand-in for the app's backend, which can't be had here: one small local HTTP server on 127.0.0.1 that does the
// work of the Supabase project (PostgREST-style REST on the app's tables and views, and auth) and of the upload
// worker, for the calls the app makes and no others. The app's strings supabase_url (http://127.0.0.1:54321),
// supabase_anon_key (local-anon-key) and r2_worker_url (http://127.0.0.1:54321/r2) point at it.
//
//   /rest/v1/<table>      select (columns, embeds), filters, order, limit/offset or Range, insert/upsert/update/delete
//                         (Rest.kt); tables and views in Schema.kt; rows kept in memory, seeded from seed/seed.json.
//   /auth/v1/token?grant_type=id_token|refresh_token, /auth/v1/user, /auth/v1/logout   (Auth.kt)
//   /r2/upload (POST, multipart "path" + "file", Bearer token), /r2/files/<path> (GET)   (Files.kt)
//                         (seeded from seed/files/; in a .json file "{files}" stands for <base>/r2/files, as in seed.json)
//
// Sign-in convention: the Google ID-token stand-in hands token?grant_type=id_token an id_token that is the test
// account's e-mail address (e.g. "ana@example.com", a seeded account, or any new address, which makes a new account
// and its profiles row). Every REST and auth request carries the header apikey: <anon key>.
//
// Settings (system properties): backend.port (default 54321), backend.anonKey (default local-anon-key),
// backend.seed (default stubs/backend/seed, from the working directory), backend.log=true prints each request.
// Tests: BackendStub.ensureStarted() once (starts it once per JVM), BackendStub.reset() to restore the seed data,
// BackendStub.down = true to have every request answer 503, as a backend that is down.
// Standalone: mvn -B -q test-compile exec:java (see README, "Backend stand-in").
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object BackendStub {
    val port: Int get() = System.getProperty("backend.port")?.toInt() ?: 54321
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val anonKey: String get() = System.getProperty("backend.anonKey") ?: "local-anon-key"

    /**
     * The running server's reset action. Kept in the JVM's system properties, not in this object, because
     * Robolectric loads this class again in its own class loader: every copy must find the one server.
     */
    private const val RUNNING = "stubs.backend.reset"

    /** Starts the server on 127.0.0.1:[port] with the seed data, unless it already runs in this JVM. */
    fun ensureStarted() {
        val properties = System.getProperties()
        synchronized(properties) {
            if (properties[RUNNING] == null) {
                val backend = Backend(port, anonKey, File(System.getProperty("backend.seed") ?: "stubs/backend/seed"))
                backend.start()
                properties[RUNNING] = Runnable { backend.reset() }
            }
        }
    }

    /** While true, every request answers 503, as a backend that is down (a system property, for the same reason). */
    var down: Boolean
        get() = System.getProperty(DOWN) == "true"
        set(value) { System.setProperty(DOWN, value.toString()) }
    private const val DOWN = "stubs.backend.down"

    /** Puts back the seed rows and files and ends every session and every account made since. */
    fun reset() {
        ensureStarted()
        (System.getProperties()[RUNNING] as Runnable).run()
    }
}

fun main() {
    BackendStub.ensureStarted()
    println("Backend stand-in listening on ${BackendStub.baseUrl} (Ctrl+C to stop)")
    Thread.currentThread().join()
}

private class Backend(val port: Int, private val anonKey: String, val seedDir: File) {
    private val baseUrl = "http://127.0.0.1:$port"
    private var store = Store()
    private val auth = Auth(anonKey)
    private val files = Files()
    private val log = System.getProperty("backend.log") == "true"

    fun start() {
        reset()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newFixedThreadPool(4) { task -> Thread(task, "backend-stub").apply { isDaemon = true } }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    @Synchronized
    fun reset() {
        store = Store()
        auth.clear()
        files.stored.clear()
        // "{files}" in the seed's JSON stands for the URL its files are served at.
        fun File.seedText() = readText().replace("{files}", "$baseUrl/r2/files")
        seedDir.resolve("files").walkTopDown().filter { it.isFile }.forEach { file ->
            val path = file.relativeTo(seedDir.resolve("files")).invariantSeparatorsPath
            val bytes = if (path.endsWith(".json")) file.seedText().toByteArray() else file.readBytes()
            files.stored[path] = StoredFile(bytes, files.contentType(path))
        }
        val seed = Json.parseToJsonElement(seedDir.resolve("seed.json").seedText()).jsonObject
        for (user in seed.getValue("users").jsonArray.map { it.jsonObject }) {
            fun field(name: String) = user[name]?.jsonPrimitive?.content
            auth.users[field("email")!!] = User(field("id")!!, field("email")!!, field("name")!!, field("avatar_url"), now().jsonPrimitive.content)
        }
        for ((name, rows) in seed.getValue("tables").jsonObject) {
            rest(store, "POST", name, emptyList(), mapOf("prefer" to "missing=default"), rows.toString())
        }
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val body = exchange.requestBody.readBytes()
        val reply = synchronized(this) {
            if (BackendStub.down) return@synchronized json(503, buildJsonObject { put("message", "Service unavailable") })
            try {
                route(method, path, params, headers, body)
            } catch (e: RestError) {
                restError(e.status, e.code, e.message, e.details)
            } catch (e: AuthError) {
                if (path.startsWith("/r2/")) json(e.status, buildJsonObject { put("error", e.message) })
                else if (path.startsWith("/rest/")) restError(e.status, "PGRST301", e.message)
                else json(e.status, buildJsonObject { put("code", e.status); put("error_code", e.code); put("msg", e.message) })
            } catch (e: Exception) {
                json(500, buildJsonObject { put("message", e.toString()) })
            }
        }
        if (log) System.err.println("backend: $method ${exchange.requestURI} ${headers["prefer"].orEmpty()} -> ${reply.status}")
        val bytes = (reply as? FileReply)?.bytes ?: reply.body?.toByteArray() ?: ByteArray(0)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        if (reply.body != null && "Content-Type" !in reply.headers) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        val noBody = bytes.isEmpty() || method == "HEAD"
        exchange.sendResponseHeaders(reply.status, if (noBody) -1 else bytes.size.toLong())
        if (!noBody) exchange.responseBody.write(bytes)
    }

    private fun route(method: String, path: String, params: List<Pair<String, String>>, headers: Map<String, String>, body: ByteArray): Reply {
        fun param(name: String) = params.lastOrNull { it.first == name }?.second
        fun jsonBody() = runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)) as JsonObject }.getOrNull()
            ?: throw AuthError(400, "validation_failed", "Could not read the request body as a JSON object")
        if (path.startsWith("/r2/")) return when {
            method == "POST" && path == "/r2/upload" ->
                json(200, buildJsonObject { put("url", "$baseUrl/r2/files/" + files.upload(auth.caller(headers["authorization"]), headers["content-type"], body)) })
            method == "GET" && path.startsWith("/r2/files/") ->
                files.stored[URLDecoder.decode(path.removePrefix("/r2/files/"), "UTF-8")]
                    ?.let { FileReply(it.bytes, it.contentType) } ?: json(404, buildJsonObject { put("error", "Not found") })
            else -> json(404, buildJsonObject { put("error", "Not found") })
        }
        if (headers["apikey"] != anonKey) throw AuthError(401, "no_api_key", "Invalid API key")
        return when {
            path.startsWith("/rest/v1/") -> {
                auth.caller(headers["authorization"])
                rest(store, method, path.removePrefix("/rest/v1/"), params, headers, body.toString(Charsets.UTF_8))
            }
            method == "POST" && path == "/auth/v1/token" -> when (param("grant_type")) {
                "id_token" -> json(200, auth.signInWithIdToken(jsonBody(), store))
                "refresh_token" -> json(200, auth.refresh(jsonBody()))
                else -> throw AuthError(400, "unsupported_grant_type", "unsupported_grant_type")
            }
            method == "GET" && path == "/auth/v1/user" -> json(200, auth.user(headers["authorization"]))
            method == "POST" && path == "/auth/v1/logout" -> {
                auth.logout(headers["authorization"], param("scope")); Reply(204)
            }
            else -> json(404, buildJsonObject { put("message", "Not found: $method $path") })
        }
    }

    /** A JSON answer; [handle] gives it its Content-Type, as it does every answer with a body and none of its own. */
    private fun json(status: Int, value: JsonElement) = Reply(status, value.toString())

    /** PostgREST's error body, for its own errors and for a REST request that auth turns away. */
    private fun restError(status: Int, code: String, message: String?, details: String? = null) =
        json(status, buildJsonObject { put("code", code); put("details", details); put("hint", null as String?); put("message", message) })
}

private class FileReply(val bytes: ByteArray, contentType: String) : Reply(200, null, mapOf("Content-Type" to contentType))
