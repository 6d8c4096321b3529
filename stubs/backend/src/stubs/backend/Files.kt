// Stand-in for the app's backend (see BackendStub.kt): the upload worker. POST <r2_worker_url>/upload takes a
// multipart form with "path" (the full destination, e.g. recordings/<user>/<id>.wav) and "file", from a signed-in
// session (Authorization: Bearer <access token>), keeps the bytes and answers {"url": "<base>/r2/files/<path>"};
// GET on that URL serves them back.
package stubs.backend

class StoredFile(val bytes: ByteArray, val contentType: String)

class Files {
    val stored = HashMap<String, StoredFile>()

    fun contentType(path: String) = when (path.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "gif" -> "image/gif"
        "wav" -> "audio/wav"
        "mp3" -> "audio/mpeg"
        "m4a" -> "audio/mp4"
        "ogg" -> "audio/ogg"
        else -> "application/octet-stream"
    }

    /** Stores one upload and returns the path it is kept under, or throws [AuthError] for a 400/401 answer. */
    fun upload(caller: Caller?, contentTypeHeader: String?, body: ByteArray): String {
        if (caller == null) throw AuthError(401, "unauthorized", "Unauthorized: a signed-in session's Bearer token is required")
        val boundary = contentTypeHeader?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"')
        if (boundary.isNullOrEmpty()) throw AuthError(400, "bad_request", "Expected multipart/form-data")
        val parts = multipart(body, boundary)
        val path = parts["path"]?.second?.toString(Charsets.UTF_8)?.trim()
        val file = parts["file"]
        if (path.isNullOrEmpty() || path.startsWith("/") || path.split('/').any { it == ".." || it.isEmpty() }) throw AuthError(400, "bad_request", "Missing or invalid \"path\"")
        if (file == null) throw AuthError(400, "bad_request", "Missing \"file\"")
        stored[path] = StoredFile(file.second, file.first ?: contentType(path))
        return path
    }

    /** Form fields by name: each part's Content-Type (if any) and bytes. */
    private fun multipart(body: ByteArray, boundary: String): Map<String, Pair<String?, ByteArray>> {
        val delimiter = "--$boundary".toByteArray()
        val fields = HashMap<String, Pair<String?, ByteArray>>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val partStart = start + delimiter.size
            if (body.size >= partStart + 2 && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            val part = body.copyOfRange(partStart + 2, next - 2) // after CRLF, before the CRLF that ends the part
            val split = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (split >= 0) {
                val headers = part.copyOfRange(0, split).toString(Charsets.UTF_8).split("\r\n")
                val name = headers.firstOrNull { it.startsWith("Content-Disposition", true) }
                    ?.let { Regex("""\bname="([^"]*)"""").find(it)?.groupValues?.get(1) }
                val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                if (name != null) fields[name] = type to part.copyOfRange(split + 4, part.size)
            }
            start = next
        }
        return fields
    }

    private fun indexOf(data: ByteArray, target: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - target.size) {
            for (j in target.indices) if (data[i + j] != target[j]) continue@outer
            return i
        }
        return -1
    }
}
