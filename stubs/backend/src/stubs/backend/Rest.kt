// Stand-in for the app's backend (see BackendStub.kt): the PostgREST-style REST part, /rest/v1/<table>, over the rows
// that Store keeps in memory. It reads what supabase-kt's postgrest client sends: select= with columns and embeds
// (`profiles(...)`, `profiles!inner(...)`), the filters eq, neq, in, is, ilike and or=(...), order=, limit= and
// offset= (or a Range header), and Prefer's return=, count=, resolution= and missing=.
package stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

open class Reply(val status: Int, val body: String? = null, val headers: Map<String, String> = emptyMap())

/** The rows of every table, by table name; views are computed from them. */
class Store {
    val data: MutableMap<String, MutableList<Row>> = tables.filter { it.compute == null }.associate { it.name to mutableListOf<Row>() }.toMutableMap()

    fun rows(table: Table): List<Row> = table.compute?.invoke(data) ?: data.getValue(table.name)
}

private sealed interface Filter {
    fun test(table: Table, row: Row): Boolean
    fun check(table: Table)
}

private class Condition(val column: String, val op: String, val value: String) : Filter {
    override fun check(table: Table) {
        table.column(column)
    }

    override fun test(table: Table, row: Row): Boolean {
        val column = table.column(column)
        val stored = row[column.name] ?: JsonNull
        if (op == "is") return when (value.lowercase()) {
            "null" -> stored is JsonNull
            "true", "false" -> stored is JsonPrimitive && stored.content == value.lowercase()
            else -> throw RestError(400, "PGRST100", "failed to parse filter (is.$value)")
        }
        if (stored is JsonNull) return false
        fun equal(literal: String) = compareValues(column, cast(column, JsonPrimitive(literal)), stored) == 0
        // Only eq, neq, in, is and ilike are understood; PostgREST's other operators, such as gt,
        // lt, like or a not. prefix, get this 400 instead.
        return when (op) {
            "eq" -> equal(value)
            "neq" -> !equal(value)
            "in" -> splitTopLevel(value.removeSurrounding("(", ")")).any { equal(unquote(it)) }
            "ilike" -> likeRegex(value).matches((stored as? JsonPrimitive)?.content ?: stored.toString())
            else -> throw RestError(400, "PGRST100", "failed to parse filter ($op.$value)")
        }
    }
}

private class Logic(val any: Boolean, val parts: List<Filter>) : Filter {
    override fun check(table: Table) = parts.forEach { it.check(table) }

    override fun test(table: Table, row: Row) =
        if (any) parts.any { it.test(table, row) } else parts.all { it.test(table, row) }
}

/** SQL LIKE (with PostgREST's `*` for `%`) as a case-insensitive regex. */
private fun likeRegex(pattern: String): Regex = Regex(
    pattern.map { c ->
        when (c) {
            '%', '*' -> ".*"
            '_' -> "."
            else -> Regex.escape(c.toString())
        }
    }.joinToString(""),
    setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
)

private fun unquote(text: String) =
    if (text.length >= 2 && text.startsWith('"') && text.endsWith('"')) text.substring(1, text.length - 1).replace("\\\"", "\"") else text

/** Splits on commas that are outside parentheses and double quotes. */
private fun splitTopLevel(text: String): List<String> {
    val parts = mutableListOf<String>()
    var depth = 0
    var quoted = false
    val current = StringBuilder()
    for (c in text) {
        when {
            c == '"' -> quoted = !quoted
            quoted -> {}
            c == '(' -> depth++
            c == ')' -> depth--
            c == ',' && depth == 0 -> {
                parts += current.toString(); current.clear(); continue
            }
        }
        current.append(c)
    }
    if (current.isNotEmpty() || parts.isNotEmpty()) parts += current.toString()
    return parts
}

/** `or=(a.eq.1,b.ilike.*x*)` and its nested `and(...)`/`or(...)` items. */
private fun parseLogic(any: Boolean, body: String): Logic = Logic(any, splitTopLevel(body.removeSurrounding("(", ")")).map { item ->
    val text = item.trim()
    when {
        text.startsWith("or(") -> parseLogic(true, text.removePrefix("or"))
        text.startsWith("and(") -> parseLogic(false, text.removePrefix("and"))
        else -> {
            val (column, op, value) = text.split('.', limit = 3).takeIf { it.size == 3 }
                ?: throw RestError(400, "PGRST100", "failed to parse logic tree ($body)")
            Condition(column, op, unquote(value))
        }
    }
})

private sealed interface Item
private class Field(val alias: String, val name: String) : Item
private object Star : Item
private class Embed(val alias: String, val relation: String, val inner: Boolean, val hint: String?, val items: List<Item>) : Item

private fun parseSelect(text: String): List<Item> = splitTopLevel(text.filterNot { it.isWhitespace() }).map { part ->
    val open = part.indexOf('(')
    if (open < 0) {
        // A cast such as name::text leaves ":text" as the column name, so shaping a row fails with
        // 42703, whereas PostgREST returns the column cast to text.
        val name = part.substringAfter(':')
        if (name == "*") Star else Field(part.substringBefore(':'), name)
    } else {
        val head = part.substring(0, open)
        val target = head.substringAfter(':')
        val hints = target.split('!')
        Embed(
            alias = if (':' in head) head.substringBefore(':') else hints[0],
            relation = hints[0],
            inner = "inner" in hints.drop(1),
            hint = hints.drop(1).firstOrNull { it != "inner" && it != "left" },
            items = parseSelect(part.substring(open + 1, part.lastIndexOf(')'))),
        )
    }
}

/** The column of [from] that points at [embed]'s table: the many-to-one relations the calls embed. */
private fun relationColumn(from: Table, embed: Embed): String {
    table(embed.relation)
    // Only a column of [from] itself is followed, so only many-to-one embeds resolve; an embed of
    // a table whose rows point back at [from], which PostgREST returns as an array, fails here
    // with PGRST200.
    val candidates = from.references.filter { it.value == embed.relation && (embed.hint == null || it.key == embed.hint) }.keys
    return candidates.singleOrNull() ?: throw RestError(
        if (candidates.isEmpty()) 400 else 300,
        if (candidates.isEmpty()) "PGRST200" else "PGRST201",
        "Could not find a single relationship between '${from.name}' and '${embed.relation}' in the schema cache",
    )
}

/** One row shaped by the select list; null when an `!inner` embed finds nothing. */
private fun project(store: Store, table: Table, row: Row, items: List<Item>): Row? {
    val out = Row()
    for (item in items) when (item) {
        Star -> table.columns.forEach { out[it.name] = row[it.name] ?: JsonNull }
        is Field -> out[item.alias] = row[table.column(item.name).name] ?: JsonNull
        is Embed -> {
            val target = table(item.relation)
            val key = row[relationColumn(table, item)] as? JsonPrimitive
            val found = store.rows(target).firstOrNull { key != null && key !is JsonNull && it["id"] == JsonPrimitive(key.content) }
            val shaped = found?.let { project(store, target, it, item.items) }
            if (shaped == null && item.inner) return null
            out[item.alias] = shaped?.let { JsonObject(it) } ?: JsonNull
        }
    }
    return out
}

private class Query(params: List<Pair<String, String>>, headers: Map<String, String>) {
    val select: List<Item> = parseSelect(params.lastOrNull { it.first == "select" }?.second ?: "*")
    val filters = mutableListOf<Filter>()
    val order = mutableListOf<Triple<String, Boolean, Boolean>>() // column, descending, nulls first
    var limit: Int? = null
    var offset = 0
    val prefer: Map<String, String> = (headers["prefer"] ?: "").split(',').map { it.trim() }.filter { '=' in it }
        .associate { it.substringBefore('=') to it.substringAfter('=') }
    val onConflict: List<String>? = params.lastOrNull { it.first == "on_conflict" }?.second?.split(',')
    val columns: List<String>? = params.lastOrNull { it.first == "columns" }?.second?.split(',')?.map { it.trim().removeSurrounding("\"") }

    init {
        for ((name, value) in params) when (name) {
            "select", "on_conflict", "columns" -> {}
            "limit" -> limit = value.toInt()
            "offset" -> offset = value.toInt()
            "order" -> value.split(',').forEach { term ->
                val parts = term.split('.')
                val descending = "desc" in parts
                order += Triple(parts[0], descending, if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else descending)
            }
            "or", "and" -> filters += parseLogic(name == "or", value)
            else -> {
                val op = value.substringBefore('.')
                // A filter on an embedded column, such as profiles.display_name=eq.x, is checked
                // as a column of this table and fails with 42703, whereas PostgREST applies it to
                // the embedded rows.
                filters += Condition(name, op, value.substringAfter('.'))
            }
        }
        headers["range"]?.takeIf { limit == null }?.let { range ->
            val (from, to) = range.split('-').map { it.trim().toIntOrNull() }.let { it.getOrNull(0) to it.getOrNull(1) }
            if (from != null) {
                offset = from
                if (to != null) limit = to - from + 1
            }
        }
    }

    fun matches(table: Table, row: Row) = filters.all { it.test(table, row) }
}

/** Answers one /rest/v1/<table> request; [method] is GET, POST, PATCH or DELETE. */
fun rest(store: Store, method: String, tableName: String, params: List<Pair<String, String>>, headers: Map<String, String>, body: String?): Reply {
    val table = table(tableName)
    val query = Query(params, headers)
    query.filters.forEach { it.check(table) }
    query.order.forEach { table.column(it.first) }
    if (method != "GET" && method != "HEAD" && table.compute != null) throw RestError(405, "55000", "cannot change view \"${table.name}\"")
    // PUT, which PostgREST takes as an upsert of one row, gets 405 here.
    return when (method) {
        "GET", "HEAD" -> read(store, table, query)
        "POST" -> insert(store, table, query, parseBody(body))
        "PATCH" -> update(store, table, query, parseBody(body) as? JsonObject ?: throw RestError(400, "PGRST102", "An object is expected"))
        "DELETE" -> delete(store, table, query)
        else -> throw RestError(405, "PGRST117", "Unsupported HTTP method: $method")
    }
}

private fun parseBody(body: String?): JsonElement =
    runCatching { Json.parseToJsonElement(body ?: "") }.getOrElse { throw RestError(400, "PGRST102", "Empty or invalid json") }

private fun read(store: Store, table: Table, query: Query): Reply {
    val shaped = store.rows(table).filter { query.matches(table, it) }
        .mapNotNull { row -> project(store, table, row, query.select)?.let { row to it } }
    val sorted = if (query.order.isEmpty()) shaped else shaped.sortedWith { (a, _), (b, _) ->
        query.order.asSequence().map { (name, descending, nullsFirst) ->
            val column = table.column(name)
            val x = a[name] ?: JsonNull
            val y = b[name] ?: JsonNull
            when {
                x is JsonNull && y is JsonNull -> 0
                x is JsonNull -> if (nullsFirst) -1 else 1
                y is JsonNull -> if (nullsFirst) 1 else -1
                else -> compareValues(column, x, y).let { if (descending) -it else it }
            }
        }.firstOrNull { it != 0 } ?: 0
    }
    val page = sorted.drop(query.offset).let { rows -> query.limit?.let { rows.take(it) } ?: rows }.map { it.second }
    // Any count= value, planned or estimated as well as exact, gives the exact number of matching
    // rows here, not PostgREST's estimate.
    val total = if (query.prefer["count"] != null) sorted.size.toString() else "*"
    val range = if (page.isEmpty()) "*/$total" else "${query.offset}-${query.offset + page.size - 1}/$total"
    return Reply(200, rowsToJson(page).toString(), mapOf("Content-Range" to range))
}

/** What a write sends back: the rows shaped by select= when Prefer asks for return=representation. */
private fun written(store: Store, table: Table, query: Query, rows: List<Row>, created: Boolean): Reply {
    val range = mapOf("Content-Range" to "*/${rows.size}")
    // return=headers-only is answered like return=minimal, without the Location header PostgREST
    // sends for an insert.
    return if (query.prefer["return"] == "representation")
        Reply(if (created) 201 else 200, rowsToJson(rows.mapNotNull { project(store, table, it, query.select) }).toString(), range)
    else Reply(if (created) 201 else 204, null, range)
}

private fun checkNotNull(table: Table, row: Row) {
    for (column in table.columns) if (!column.nullable && (row[column.name] ?: JsonNull) is JsonNull) throw RestError(
        400, "23502", "null value in column \"${column.name}\" of relation \"${table.name}\" violates not-null constraint",
    )
}

private fun sameOn(columns: List<String>, a: Row, b: Row) = columns.all { (a[it] ?: JsonNull) !is JsonNull && a[it] == b[it] }

/** Fails like a unique index would if any two of [rows] share a key or unique columns. */
private fun checkUnique(table: Table, rows: List<Row>) {
    for (unique in listOf(table.key) + table.uniques) {
        if (unique.isEmpty()) continue
        val seen = HashSet<List<JsonElement?>>()
        for (row in rows) if (unique.all { (row[it] ?: JsonNull) !is JsonNull } && !seen.add(unique.map { row[it] })) throw RestError(
            409, "23505", "duplicate key value violates unique constraint \"${table.name}_${unique.joinToString("_")}_key\"",
            "Key (${unique.joinToString(", ")})=(${unique.joinToString(", ") { (row[it] as? JsonPrimitive)?.content ?: "" }}) already exists.",
        )
    }
}

private fun insert(store: Store, table: Table, query: Query, body: JsonElement): Reply {
    val objects = when (body) {
        is JsonArray -> body.map { it as? JsonObject ?: throw RestError(400, "PGRST102", "All object keys must match") }
        is JsonObject -> listOf(body)
        else -> throw RestError(400, "PGRST102", "An object or array is expected")
    }
    val listed = query.columns ?: objects.flatMap { it.keys }.distinct()
    listed.forEach { toRow(table, JsonObject(mapOf(it to JsonNull))) }
    val useDefaults = query.prefer["missing"] == "default"
    val incoming = objects.map { obj ->
        val given = toRow(table, obj)
        Row().apply {
            for (column in table.columns) {
                val value = when {
                    column.name !in listed -> column.default?.invoke() ?: JsonNull
                    column.name in given -> given.getValue(column.name)
                    useDefaults -> column.default?.invoke() ?: JsonNull
                    else -> JsonNull
                }
                put(column.name, value)
            }
            checkNotNull(table, this)
        }
    }
    val resolution = query.prefer["resolution"]
    val target = query.onConflict ?: table.key
    val result = changeRows(store, table) { next ->
        buildList {
            for (row in incoming) {
                // A later row of the same request can merge into one inserted or merged earlier in
                // it, which Postgres refuses within a single INSERT ... ON CONFLICT DO UPDATE.
                val existing = if (resolution == null) null else next.firstOrNull { sameOn(target, it, row) }
                when {
                    existing == null -> { next += row; add(row) }
                    resolution == "merge-duplicates" -> {
                        listed.forEach { existing[it] = row.getValue(it) }
                        add(existing)
                    }
                    // ignore-duplicates: the row that is there stays as it is.
                }
            }
        }
    }
    return written(store, table, query, result, created = true)
}

private fun update(store: Store, table: Table, query: Query, body: JsonObject): Reply {
    val changes = toRow(table, body)
    val changed = changeRows(store, table) { next ->
        next.filter { query.matches(table, it) }.onEach { row ->
            row.putAll(changes)
            checkNotNull(table, row)
        }
    }
    return written(store, table, query, changed, created = false)
}

/** Runs [change] on a copy of [table]'s rows and stores the copy, unless a check fails first: a write is all or nothing. */
private fun <T> changeRows(store: Store, table: Table, change: (MutableList<Row>) -> T): T {
    val rows = store.data.getValue(table.name)
    val next = rows.mapTo(mutableListOf()) { Row(it) }
    val result = change(next)
    checkUnique(table, next)
    rows.clear()
    rows.addAll(next)
    return result
}

private fun delete(store: Store, table: Table, query: Query): Reply {
    val rows = store.data.getValue(table.name)
    val gone = rows.filter { query.matches(table, it) }
    rows.removeAll(gone.toSet())
    return written(store, table, query, gone, created = false)
}
