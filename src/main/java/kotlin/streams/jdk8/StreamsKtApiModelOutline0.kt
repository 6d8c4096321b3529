/*
 * Wraps single JDK constructors and one cache lookup as top-level functions; they share no state,
 * so any call order works.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture

import javax.net.ssl.SNIHostName

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

/**
 * Returns whatever the cache's get operator yields for cls.
 */
fun getCached(cache: `ClassValueCtorCache$cache$1`, cls: Class<*>): Any? {
    return cache[cls]
}

fun newFileSystemException(file: String?, other: String?, reason: String?): FileSystemException {
    return FileSystemException(file, other, reason)
}

fun newNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException {
    return NoSuchFileException(file, other, reason)
}

fun newStringJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
    return StringJoiner(delimiter, prefix, suffix)
}

/**
 * The future starts incomplete until a caller completes it.
 */
fun <T> newCompletableFuture(): CompletableFuture<T> {
    return CompletableFuture<T>()
}

/**
 * Throws IllegalArgumentException when hostname is not a valid SNI host name.
 */
fun newSniHostName(hostname: String): SNIHostName {
    return SNIHostName(hostname)
}

fun noOp() {
}
