// Stand-in for the app's backend (see BackendStub.kt): the tables and views that the app's calls name, with the
// columns, defaults, keys and the one kind of relation (a column that points at another table's id) that they use.
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

typealias Row = LinkedHashMap<String, JsonElement>

/** A PostgREST-shaped failure: HTTP status plus the Postgres error code and message. */
class RestError(val status: Int, val code: String, message: String, val details: String? = null) : Exception(message)

enum class Type { TEXT, BOOL, INT, FLOAT, TIME, JSON }

class Column(val name: String, val type: Type, val nullable: Boolean = true, val default: (() -> JsonElement)? = null)

/** [references] maps a column to the table whose `id` it holds; embeds such as `profiles(...)` follow it. */
class Table(
    val name: String,
    val columns: List<Column>,
    val key: List<String>,
    val uniques: List<List<String>> = emptyList(),
    val references: Map<String, String> = emptyMap(),
    /** Set for views: the rows, computed from the tables each time they are read. */
    val compute: ((Map<String, MutableList<Row>>) -> List<Row>)? = null,
) {
    val byName = columns.associateBy { it.name }
    fun column(name: String): Column =
        byName[name] ?: throw RestError(400, "42703", "column ${this.name}.$name does not exist")
}

/**
 * Stored times always carry six fraction digits, while Postgres leaves trailing zero digits out of
 * the fraction it returns.
 */
private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx")

fun now(): JsonElement = JsonPrimitive(OffsetDateTime.now(ZoneOffset.UTC).format(timeFormat))
private fun uuid(): JsonElement = JsonPrimitive(UUID.randomUUID().toString())

private fun parseTime(text: String): OffsetDateTime? =
    runCatching { OffsetDateTime.parse(text) }.getOrNull()
        ?: runCatching { Instant.parse(text).atOffset(ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { LocalDateTime.parse(text.replace(' ', 'T')).atOffset(ZoneOffset.UTC) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(text.replace(' ', 'T').replace(Regex("([+-]\\d\\d)$"), "$1:00")) }.getOrNull()

/** Casts a JSON value (from a request body or a filter) to the column's type, as Postgres would, or fails like it. */
fun cast(column: Column, value: JsonElement): JsonElement {
    if (value is JsonNull) return JsonNull
    fun bad(): Nothing = throw RestError(
        400, if (column.type == Type.TIME) "22007" else "22P02",
        "invalid input syntax for type ${column.type.name.lowercase()}: \"$value\"",
    )
    if (column.type == Type.JSON) return value
    val p = value as? JsonPrimitive ?: if (column.type == Type.TEXT) return JsonPrimitive(value.toString()) else bad()
    return when (column.type) {
        Type.TEXT -> JsonPrimitive(p.content)
        // Only true, false, t, f, yes, no, 1 and 0 become booleans; Postgres also accepts on, off,
        // y, n and unique prefixes such as tr or fal.
        Type.BOOL -> JsonPrimitive(p.booleanOrNull ?: when (p.content.lowercase()) {
            "t", "yes", "1" -> true
            "f", "no", "0" -> false
            else -> bad()
        })
        Type.INT -> JsonPrimitive(p.longOrNull ?: p.content.toLongOrNull() ?: bad())
        Type.FLOAT -> JsonPrimitive(p.doubleOrNull ?: bad())
        // Only full timestamps parse; a date alone or a special value such as now fails with
        // 22007, though Postgres accepts both for a timestamp with time zone.
        Type.TIME -> if (p.isString) JsonPrimitive((parseTime(p.content) ?: bad()).withOffsetSameInstant(ZoneOffset.UTC).format(timeFormat)) else bad()
        Type.JSON -> value
    }
}

/** Orders two stored values of one column; JSON null is handled by the caller. */
fun compareValues(column: Column, a: JsonElement, b: JsonElement): Int {
    val x = a as? JsonPrimitive
    val y = b as? JsonPrimitive
    if (x == null || y == null) return a.toString().compareTo(b.toString())
    // Text falls to String.compareTo, ordering by UTF-16 code unit like the C collation; a
    // database with a locale collation orders case and accents differently.
    return when (column.type) {
        Type.INT, Type.FLOAT -> x.content.toDouble().compareTo(y.content.toDouble())
        Type.BOOL -> x.content.toBoolean().compareTo(y.content.toBoolean())
        Type.TIME -> OffsetDateTime.parse(x.content).compareTo(OffsetDateTime.parse(y.content))
        else -> x.content.compareTo(y.content)
    }
}

private fun text(name: String, nullable: Boolean = true) = Column(name, Type.TEXT, nullable)
private fun id() = Column("id", Type.TEXT, false) { uuid() }
private fun flag(name: String, default: Boolean) = Column(name, Type.BOOL, false) { JsonPrimitive(default) }
private fun created() = Column("created_at", Type.TIME, false) { now() }
private fun updated() = Column("updated_at", Type.TIME, true) { now() }
private fun time(name: String) = Column(name, Type.TIME)

/** A link row between a profile and a kit, post, recording or comment: one per pair. */
private fun likeTable(name: String, target: String, targetTable: String) = Table(
    name, listOf(id(), text(target, false), text("profile_id", false), created()),
    key = listOf("id"), uniques = listOf(listOf(target, "profile_id")),
    references = mapOf(target to targetTable, "profile_id" to "profiles"),
)

private fun count(rows: List<Row>?, predicate: (Row) -> Boolean) = JsonPrimitive(rows.orEmpty().count(predicate).toLong())
private fun Row.str(column: String) = (this[column] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
private fun row(vararg pairs: Pair<String, JsonElement>) = Row().apply { putAll(pairs) }
private fun comments(data: Map<String, MutableList<Row>>, type: String, id: String?) =
    count(data["comments"]) { it.str("content_type") == type && it.str("content_id") == id && it["deleted_at"] is JsonNull }

/** post_stats, kit_stats, recording_stats: one row per post, kit or recording, with its like and comment counts. */
private fun statsView(
    type: String, source: String, label: String, vararg extra: Column,
    more: (Map<String, MutableList<Row>>, Row) -> List<Pair<String, JsonElement>> = { _, _ -> emptyList() },
) = Table(
    "${type}_stats",
    listOf(text("${type}_id"), text("profile_id"), text(label), Column("likes_count", Type.INT), Column("comments_count", Type.INT)) + extra,
    key = emptyList(),
) { data ->
    data.getValue(source).map { item ->
        val id = item.str("id")
        row(
            "${type}_id" to item.getValue("id"), "profile_id" to item.getValue("profile_id"), label to item.getValue(label),
            "likes_count" to count(data["${type}_likes"]) { it.str("${type}_id") == id },
            "comments_count" to comments(data, type, id),
            *more(data, item).toTypedArray(),
        )
    }
}

val tables: List<Table> = listOf(
    Table(
        "profiles",
        listOf(
            Column("id", Type.TEXT, false), text("display_name"), text("avatar_url"), text("bio"),
            Column("social_links", Type.JSON), flag("is_verified", false), created(), updated(),
        ),
        key = listOf("id"),
    ),
    Table(
        "kits",
        listOf(
            id(), text("profile_id"), text("name", false), text("description"), text("instrument"),
            flag("is_default", false), flag("is_custom", false), flag("is_premium", false), flag("need_user_task", false),
            Column("priority", Type.INT), text("cover_url"), text("background_url"),
            flag("is_published", false), time("published_at"), created(), updated(),
        ),
        key = listOf("id"), references = mapOf("profile_id" to "profiles"),
    ),
    Table(
        "pads",
        listOf(id(), text("name"), text("image_url"), text("sound_url"), text("profile_id"), created()),
        key = listOf("id"), references = mapOf("profile_id" to "profiles"),
    ),
    Table(
        "kit_pad",
        listOf(
            id(), text("kit_id", false), text("pad_id", false), Column("pos_x", Type.FLOAT, false), Column("pos_y", Type.FLOAT, false),
            Column("width", Type.FLOAT) { JsonPrimitive(100.0) }, Column("rotation", Type.FLOAT) { JsonPrimitive(0.0) },
            Column("sort_order", Type.INT, false) { JsonPrimitive(0) }, created(), updated(),
        ),
        key = listOf("id"), references = mapOf("kit_id" to "kits", "pad_id" to "pads"),
    ),
    Table(
        "loops",
        listOf(
            id(), text("name", false), text("description"), text("instrument"), text("download_url"), text("cover_url"),
            Column("priority", Type.INT), created(),
        ),
        key = listOf("id"),
    ),
    Table(
        "recordings",
        listOf(
            id(), text("profile_id", false), text("instrument"), text("kit_id"), text("title"), text("description"),
            text("audio_data"), text("audio_url"), flag("is_published", false), time("published_at"),
            Column("plays_count", Type.INT, false) { JsonPrimitive(0) }, created(), updated(),
        ),
        key = listOf("id"), references = mapOf("profile_id" to "profiles", "kit_id" to "kits"),
    ),
    Table(
        "posts",
        listOf(
            id(), text("profile_id", false), text("text", false), flag("is_published", true),
            Column("published_at", Type.TIME) { now() }, created(), updated(),
        ),
        key = listOf("id"), references = mapOf("profile_id" to "profiles"),
    ),
    likeTable("post_likes", "post_id", "posts"),
    likeTable("kit_likes", "kit_id", "kits"),
    likeTable("recording_likes", "recording_id", "recordings"),
    likeTable("comment_likes", "comment_id", "comments"),
    likeTable("saved_kits", "kit_id", "kits"),
    Table(
        "comments",
        listOf(
            id(), text("profile_id", false), text("content_type", false), text("content_id", false), text("parent_id"),
            text("text", false), flag("is_edited", false), created(), updated(), time("deleted_at"),
        ),
        key = listOf("id"), references = mapOf("profile_id" to "profiles", "parent_id" to "comments"),
    ),
    Table(
        "kit_profile",
        listOf(text("kit_id", false), text("profile_id", false), created()),
        key = listOf("kit_id", "profile_id"), references = mapOf("kit_id" to "kits", "profile_id" to "profiles"),
    ),
    Table(
        "profile_follows",
        listOf(text("follower_id", false), text("following_id", false), created()),
        key = listOf("follower_id", "following_id"),
        references = mapOf("follower_id" to "profiles", "following_id" to "profiles"),
    ),
    Table("app_config", listOf(text("key", false), text("value", false), text("description")), key = listOf("key")),
    Table(
        "event_logs",
        listOf(
            id(), text("id_user"), text("id_anon_user", false), text("event_type", false),
            flag("is_premium", false), Column("data", Type.JSON), created(),
        ),
        key = listOf("id"),
    ),
    // Views: computed from the tables above on each read.
    Table(
        "profile_follower_stats",
        listOf(text("profile_id"), Column("followers_count", Type.INT), Column("following_count", Type.INT)),
        key = emptyList(),
    ) { data ->
        data.getValue("profiles").map { p ->
            val id = p.str("id")
            row(
                "profile_id" to p.getValue("id"),
                "followers_count" to count(data["profile_follows"]) { it.str("following_id") == id },
                "following_count" to count(data["profile_follows"]) { it.str("follower_id") == id },
            )
        }
    },
    statsView("post", "posts", "text"),
    statsView("kit", "kits", "name", Column("saves_count", Type.INT), Column("avg_rating", Type.FLOAT), Column("ratings_count", Type.INT)) { data, kit ->
        listOf(
            "saves_count" to count(data["kit_profile"]) { it.str("kit_id") == kit.str("id") },
            // No call rates kits, so there are no ratings to average.
            "avg_rating" to JsonNull, "ratings_count" to JsonPrimitive(0L),
        )
    },
    statsView("recording", "recordings", "title", Column("plays_count", Type.INT)) { _, recording -> listOf("plays_count" to recording.getValue("plays_count")) },
)

val tableByName = tables.associateBy { it.name }

fun table(name: String): Table =
    tableByName[name] ?: throw RestError(404, "42P01", "relation \"public.$name\" does not exist")

/** A JSON object as a row of [table]: known columns only, values cast; used for seed rows and writes alike. */
fun toRow(table: Table, obj: JsonObject): Row = Row().apply {
    for ((name, value) in obj) {
        val column = table.byName[name]
            ?: throw RestError(400, "PGRST204", "Could not find the '$name' column of '${table.name}' in the schema cache")
        put(name, cast(column, value))
    }
}

fun rowsToJson(rows: List<Map<String, JsonElement>>) = JsonArray(rows.map { JsonObject(it) })
