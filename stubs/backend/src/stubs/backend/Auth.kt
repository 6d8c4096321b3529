// Stand-in for the app's backend (see BackendStub.kt): the auth part, /auth/v1, as a plain sign-in stand-in.
// A Google ID token is not checked with Google: the ID token handed to token?grant_type=id_token is the e-mail
// address of the test account. A known address signs that account in; a new one makes the account (and, as the
// real project's trigger would, its profiles row). Sessions carry an HS256-signed JWT access token and a refresh
// token; the REST part and the upload worker accept the access token until it expires.
package stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class User(val id: String, val email: String, val name: String, val avatarUrl: String?, val createdAt: String)

class AuthError(val status: Int, val code: String, message: String) : Exception(message)

/** The identity a request's Bearer token proves: a user id and session id, or null for the anon key. */
class Caller(val userId: String, val sessionId: String)

class Auth(private val anonKey: String) {
    val users = LinkedHashMap<String, User>() // by e-mail
    private val sessions = HashMap<String, String>() // session id -> user id
    private val refreshTokens = HashMap<String, String>() // refresh token -> session id
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val lifetimeSeconds = 3600L

    fun clear() {
        users.clear(); sessions.clear(); refreshTokens.clear()
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun sign(data: String) = b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(data.toByteArray()))

    private fun accessToken(user: User, sessionId: String): String {
        val now = System.currentTimeMillis() / 1000
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = buildJsonObject {
            put("sub", user.id); put("email", user.email); put("role", "authenticated"); put("aud", "authenticated")
            put("session_id", sessionId); put("iat", now); put("exp", now + lifetimeSeconds)
        }
        val payload = b64(claims.toString().toByteArray())
        return "$header.$payload.${sign("$header.$payload")}"
    }

    /** Checks a Bearer token: the anon key gives null, a valid unexpired access token its caller; anything else fails. */
    fun caller(authorization: String?): Caller? {
        val token = authorization?.removePrefix("Bearer ")?.trim() ?: return null
        if (token == anonKey) return null
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) throw AuthError(401, "bad_jwt", "invalid JWT: unable to parse or verify signature")
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        if (claims.getValue("exp").jsonPrimitive.content.toLong() < System.currentTimeMillis() / 1000) throw AuthError(401, "bad_jwt", "invalid JWT: token is expired")
        return Caller(claims.getValue("sub").jsonPrimitive.content, claims.getValue("session_id").jsonPrimitive.content)
    }

    /** Like [caller], but the anon key fails too: for the endpoints that act on the signed-in session. */
    private fun signedIn(authorization: String?): Caller =
        caller(authorization) ?: throw AuthError(401, "no_authorization", "This endpoint requires a Bearer token")

    fun userJson(user: User, provider: String = "google") = buildJsonObject {
        put("id", user.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", user.email)
        put("email_confirmed_at", user.createdAt); put("confirmed_at", user.createdAt); put("phone", "")
        put("last_sign_in_at", now().jsonPrimitive.content); put("created_at", user.createdAt); put("updated_at", user.createdAt)
        put("app_metadata", buildJsonObject { put("provider", provider); put("providers", buildJsonArray { add(JsonPrimitive(provider)) }) })
        put("user_metadata", buildJsonObject {
            put("email", user.email); put("full_name", user.name); put("name", user.name)
            put("avatar_url", user.avatarUrl?.let { JsonPrimitive(it) } ?: JsonNull)
        })
        put("identities", buildJsonArray {})
    }

    private fun session(user: User, sessionId: String, provider: String): JsonObject {
        val refresh = b64(ByteArray(24).also { SecureRandom().nextBytes(it) })
        refreshTokens[refresh] = sessionId
        return buildJsonObject {
            put("access_token", accessToken(user, sessionId)); put("token_type", "bearer"); put("expires_in", lifetimeSeconds)
            put("expires_at", System.currentTimeMillis() / 1000 + lifetimeSeconds); put("refresh_token", refresh)
            put("user", userJson(user, provider))
        }
    }

    private fun userById(id: String) = users.values.firstOrNull { it.id == id }

    /** POST /auth/v1/token?grant_type=id_token: the ID token is the test account's e-mail address. */
    fun signInWithIdToken(body: JsonObject, store: Store): JsonObject {
        val email = (body["id_token"] as? JsonPrimitive)?.content?.trim()?.lowercase().orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+").matches(email)) throw AuthError(400, "bad_jwt", "Invalid ID token: the sign-in stand-in expects the test account's e-mail address")
        val user = users.getOrPut(email) {
            User(UUID.nameUUIDFromBytes(email.toByteArray()).toString(), email, email.substringBefore('@'), null, now().jsonPrimitive.content)
        }
        val profiles = store.data.getValue("profiles")
        if (profiles.none { it["id"] == JsonPrimitive(user.id) }) {
            profiles += toRow(table("profiles"), buildJsonObject {
                put("id", user.id); put("display_name", user.name); put("avatar_url", user.avatarUrl)
                put("social_links", buildJsonObject {}); put("is_verified", false); put("created_at", user.createdAt); put("updated_at", user.createdAt)
            })
        }
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = user.id
        return session(user, sessionId, (body["provider"] as? JsonPrimitive)?.content ?: "google")
    }

    /** POST /auth/v1/token?grant_type=refresh_token: a refresh token is used once and replaced. */
    fun refresh(body: JsonObject): JsonObject {
        val token = (body["refresh_token"] as? JsonPrimitive)?.content
        val sessionId = refreshTokens.remove(token) ?: throw AuthError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        val user = sessions[sessionId]?.let { userById(it) } ?: throw AuthError(400, "session_not_found", "Session from session_id claim in JWT does not exist")
        return session(user, sessionId, "google")
    }

    /** GET /auth/v1/user. */
    fun user(authorization: String?): JsonObject {
        val caller = signedIn(authorization)
        if (sessions[caller.sessionId] == null) throw AuthError(403, "session_not_found", "Session from session_id claim in JWT does not exist")
        return userJson(userById(caller.userId) ?: throw AuthError(403, "user_not_found", "User from sub claim in JWT does not exist"))
    }

    /** POST /auth/v1/logout?scope=local|global|others: ends the sessions and their refresh tokens. */
    fun logout(authorization: String?, scope: String?) {
        val caller = signedIn(authorization)
        val ending = sessions.filter { (id, user) ->
            when (scope) {
                "global" -> user == caller.userId
                "others" -> user == caller.userId && id != caller.sessionId
                else -> id == caller.sessionId
            }
        }.keys
        sessions.keys.removeAll(ending)
        refreshTokens.values.removeAll(ending)
    }
}
