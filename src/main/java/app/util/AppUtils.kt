/*
 * Gathers standalone helpers for ASCII case handling, stream and buffer copying, header map
 * conversion, class and annotation lookups, clamped rounding, plugin lookup and form-data part
 * building. The functions are mostly independent of each other. readAllBytesCompat relies on
 * AppUtils.copyStream. In AppUtils, createClient forwards to buildClient, which subclasses must
 * override because the base version throws.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.os.Looper
import androidx.datastore.preferences.protobuf.y_2
import be.l1_2
import com.google.android.gms.common.internal.g_2
import hb.i0_2
import ib.h_2
import k9.c0_2
import k9.c_2
import k9.z_2
import kotlin.jvm.internal.g0_2
import kotlin.jvm.internal.h0
import ne.k_2
import zd.e_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.annotation.Annotation
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun String.toLowerAscii(): String {
    // Strings made only of codes below 128 go through lowercase(), which Kotlin applies without
    // regard to locale. Any other string shifts only 'A'..'Z' and keeps every other character, so
    // "ÀB" becomes "Àb".
    if (all { it.code < 128 }) return lowercase()
    return buildString(length) {
        this@toLowerAscii.forEach {
            append(
                when (it) {
                    in 'A'..'Z' -> 'a' + (it - 'A')
                    else -> it
                }
            )
        }
    }
}

fun String.toUpperAscii(): String {
    // This mirrors toLowerAscii. Only 'a'..'z' are shifted when any character is at code 128 or
    // above.
    if (all { it.code < 128 }) return uppercase()
    return buildString(length) {
        this@toUpperAscii.forEach {
            append(
                when (it) {
                    in 'a'..'z' -> 'A' + (it - 'a')
                    else -> it
                }
            )
        }
    }
}

abstract class AppUtils {
    abstract fun encodeTo(string: String, bytes: ByteArray, offset: Int, length: Int): Int

    @Throws(y_2::class)
    abstract fun decodeFrom(bytes: ByteArray, offset: Int, length: Int): String

    companion object {
        @JvmField
        var sharedHolder: nb.a_2? = null

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(
            inputStream: InputStream,
            outputStream: OutputStream
        ): Long {
            // DEFAULT_BUFFER_SIZE is 8192 in the Kotlin standard library, so each read pulls at
            // most that many bytes.
            val cap = DEFAULT_BUFFER_SIZE
            val buf = ByteArray(cap)
            var bytesRead = inputStream.read(buf)
            var totalBytesRead = 0L
            // read returns -1 at end of stream, which ends the loop. For example, 20000 bytes that
            // come back in reads of 8192, 8192 and 3616 give a total of 20000.
            while (bytesRead >= 0) {
                outputStream.write(buf, 0, bytesRead)
                totalBytesRead += bytesRead.toLong()
                bytesRead = inputStream.read(buf)
            }
            return totalBytesRead
        }
    }

    open fun createClient(
        context: Context,
        looper: Looper,
        settings: g_2,
        options: Any?,
        connectionCallbacks: d6.g_2,
        connectionFailedListener: d6.h_2
    ): d6.c_2? {
        // Both listeners are cast to e6.p_2 before delegating, so passing objects of any other
        // type fails here with a ClassCastException.
        return buildClient(
            context = context,
            looper = looper,
            settings = settings,
            options = options,
            connectionCallbacks = connectionCallbacks as e6.p_2,
            connectionFailedListener = connectionFailedListener as e6.p_2
        )
    }

    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: g_2,
        options: Any?,
        connectionCallbacks: e6.p_2,
        connectionFailedListener: e6.p_2
    ): d6.c_2? {
        // The base version always throws, so createClient works only on subclasses that override
        // this method.
        throw UnsupportedOperationException("buildClient must be implemented")
    }

}

// Copies the remaining bytes of [buffer] into [target].
fun writeBuffer(target: y9.a_2, buffer: ByteBuffer) {
    val size = buffer.remaining()
    val targetBuffer = target.a
    val startIndex = target.c
    val endIndex = target.e
    val targetFreeSize = endIndex - startIndex

    // Free space is measured as target.e minus target.c. If the free space is smaller than the
    // bytes remaining in buffer, b6.q_2 is thrown before anything is copied.
    if (targetFreeSize < size) {
        throw b6.q_2("buffer content", size, targetFreeSize)
    }

    if (buffer.hasArray() && !buffer.isReadOnly) {
        val array = buffer.array()
        // The backing array may be shared or offset, so the copy starts at arrayOffset plus
        // position rather than at index zero.
        val offset = buffer.arrayOffset() + buffer.position()
        val length = buffer.remaining()

        val src = ByteBuffer.wrap(array, offset, length)
            .slice()
            .order(ByteOrder.BIG_ENDIAN)

        v9.b_2.a(src, targetBuffer, 0, length, startIndex)
        // Copying straight from the array leaves the source position unchanged, so it is moved to
        // the limit by hand to mark the bytes as consumed.
        buffer.position(buffer.limit())
    } else {
        val length = buffer.remaining()
        val dst = a.a_2.L(targetBuffer, startIndex, length)
        // put advances the source position itself, so this path needs no manual update.
        dst.put(buffer)
    }

    // This runs after either path and uses the size recorded before copying, because
    // buffer.remaining() is zero by now.
    target.b(size)
}


fun p9.p_2.copyMultiMap(multiMap: z_2) {
    // Each name's values default to an empty list when l returns null. The name and each value are
    // converted by c_2.f, with false for the name and true for the values.
    multiMap.names().forEach { name ->
        val values = multiMap.l(name).orEmpty()
        this.H(
            c_2.f(name, false),
            values.map { value ->
                c_2.f(value, true)
            }
        )
    }
}

fun p9.p_2.toHeaders(): z_2 {
    // The builder starts with the argument 4. Names and values pass through c_2.e with the codes
    // 15 and 11 respectively before being added.
    val builder: c4.p_2 = k9.b0_2(4)
    this.names().forEach { name ->
        val values = this.l(name).orEmpty()
        builder.H(
            c_2.e(0, 0, 15, name),
            values.map { value ->
                c_2.e(0, 0, 11, value)
            }
        )
    }
    // The builder's x map is cast to Map<String, List<String>> to form the z_2 result.
    @Suppress("UNCHECKED_CAST")
    return c0_2(builder.x as Map<String, List<String>>)
}

// ASCII-only case-insensitive comparison.
fun CharSequence.equalsIgnoreCase(other: String): Boolean {
    if (this === other) return true
    val length = this.length
    if (length != other.length) return false

    for (i in 0 until length) {
        val c1 = this[i]
        val c2 = other[i]
        if (c1 != c2) {
            // OR-ing with 0b100000 folds 'A'..'Z' onto 'a'..'z'. The folded code minus 'a', masked
            // to 16 bits, is below 26 only for letters. So 'A' matches 'a', but '@' (64) and '`'
            // (96) fold together and still fail, because 96 - 97 masks to 65535.
            if ((((c1.code or 0b100000) - 'a'.code) and 0xFFFF) >= ('z' - 'a' + 1) || (c1.code or 0b100000) != (c2.code or 0b100000)) {
                return false
            }
        }
    }
    return true
}

fun h_2.findByClassId(classId: fc.c_2): ib.b_2? {
    // This returns the first element whose a() equals classId, or null when none does.
    return firstOrNull { it.a() == classId }
}

fun o4.h_2.findMemberValue(id: fc.b_2, name: ec.f): mb.b_2? {
    return m(id, name)?.x as mb.b_2?
}

fun h_2.containsClassId(classId: fc.c_2): Boolean {
    return l(classId) != null
}

val i0_2.hasNoGetter: Boolean
    get() {
        return getter == null
    }

val kb.b0_2.isInBuiltinSet: Boolean
    get() {
        // The builtin set check runs only when ic.f.l returns true. A null from mc.d_2.f is still
        // passed through let, so the result then depends on whether eb.d_2.a contains null.
        return ic.f.l(this) && mc.d_2.f(this)?.f()
            .let { it in eb.d_2.a }
    }

fun Annotation.getAnnotationClassId(): ya.d_2 {
    val annotationClass = this.annotationType()
    return g0_2.a.b(annotationClass)
}

/**
 * For l1_2, the call recurses into its a property until it reaches a zd.b_2 or some other type,
 * which yields null.
 */
fun e_2.getClassIdOf(): ya.d_2? = when (this) {
    is zd.b_2 -> this.b
    is l1_2 -> this.a.getClassIdOf()
    else -> null
}

@Throws(IOException::class)
fun InputStream.readAllBytesCompat(): ByteArray {
    // The output starts at a capacity of at least 8192 and grows beyond available() when the
    // stream holds more.
    val initialSize = maxOf(DEFAULT_BUFFER_SIZE, available())
    val outputStream = ByteArrayOutputStream(initialSize)
    AppUtils.copyStream(this, outputStream)
    return outputStream.toByteArray()
}

/**
 * Bits shifted out on the right re-enter at the top, so rotateRight(1, 1) gives 0x80000000. JVM
 * shift counts are taken mod 32, so n = 0 returns x unchanged.
 */
fun rotateRight(x: Int, n: Int): Int = (x shl (32 - n)) or (x ushr n)

fun Double.roundToInt(): Int {
    // NaN passes a message to r1.d_2.j and then falls back to 0.
    if (isNaN()) {
        r1.d_2.j("Cannot round NaN value.")
        return 0
    } else if (this > Int.MAX_VALUE) {
        return Int.MAX_VALUE
    } else return if (this < Int.MIN_VALUE) {
        Int.MIN_VALUE
    } else {
        Math.round(this).toInt()
    }
}

fun Float.roundToInt(): Int {
    if (isNaN()) {
        r1.d_2.j("Cannot round NaN value.")
        return 0
    } else {
        // Math.round(Float) returns an Int and already clamps to the Int range, so no explicit
        // bounds are needed here.
        return Math.round(this)
    }
}

fun Double.roundToLong(): Long {
    if (isNaN()) {
        r1.d_2.j("Cannot round NaN value.")
        return 0L
    } else {
        // Math.round(Double) clamps to the Long range on its own.
        return Math.round(this)
    }
}

fun ya.d_2.toJavaClass(): Class<*> {
    return ((this as kotlin.jvm.internal.f).h())
}

fun ya.d_2.toWrapperClass(): Class<*> {
    val javaClass = (this as kotlin.jvm.internal.f).h()
    return when {
        // Primitive classes are matched by name and swapped for their boxed counterparts, so int
        // becomes java.lang.Integer. Non-primitive classes come back as is.
        javaClass.isPrimitive -> when (javaClass.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> javaClass
        }

        else -> javaClass
    }
}

fun ya.d_2.toPrimitiveClass(): Class<*>? {
    val javaClass = (this as kotlin.jvm.internal.f).h()
    return when {
        // This is the inverse of toWrapperClass. Wrapper names map to primitives, and any other
        // non-primitive class gives null.
        javaClass.isPrimitive -> javaClass
        else -> when (javaClass.name) {
            "java.lang.Boolean" -> Boolean::class.javaPrimitiveType
            "java.lang.Byte" -> Byte::class.javaPrimitiveType
            "java.lang.Character" -> Char::class.javaPrimitiveType
            "java.lang.Short" -> Short::class.javaPrimitiveType
            "java.lang.Integer" -> Int::class.javaPrimitiveType
            "java.lang.Float" -> Float::class.javaPrimitiveType
            "java.lang.Long" -> Long::class.javaPrimitiveType
            "java.lang.Double" -> Double::class.javaPrimitiveType
            "java.lang.Void" -> Void.TYPE
            else -> null
        }
    }
}

fun requireFunctionsPlugin(client: d8.a_2): h8.c_2? {
    val pluginName = "functions"
    // The plugin map is read as a LinkedHashMap under the key "functions". A missing entry, or one
    // of the wrong type, both end up as null through as?.
    val functionsPlugin = ((client as d8.d_2).g.y as LinkedHashMap<*, *>)[pluginName] as? h8.c_2
    if (functionsPlugin != null) {
        return functionsPlugin
    }
    val factory: h0 = g0_2.a
    // The message is passed to b_2.u, and the function then returns null.
    com.google.firebase.messaging.b_2.u(
        "Plugin $pluginName not installed or not of type ",
        factory.b(h8.c_2::class.java).d(),
        ". Consider installing ",
        factory.b(h8.c_2::class.java).d(),
        " within your SupabaseClientBuilder"
    )
    return null
}

fun getResourceNameOrId(context: Context, id: Int): String {
    // Android resource ids carry a package id in their top byte, so values at or below 0xFFFFFF
    // are printed as decimals without a lookup. Larger ids such as 0x7f010001 are looked up, with
    // the decimal form as a fallback when the lookup fails.
    return if (id <= 0xFFFFFF) {
        id.toString()
    } else try {
        context.resources.getResourceName(id)
    } catch (_: Resources.NotFoundException) {
        id.toString()
    }
}

fun buildFormDataPart(
    name: String,
    filename: String?,
    body: fe.b0_2,
): fe.u_2? {
    // The name and any filename are appended through k_2.b after their "name=" and "filename="
    // prefixes, giving "form-data; name=" followed by each part.
    val contentDispositionValue = buildString {
        append("form-data; name=")
        @Suppress("UNUSED_VARIABLE")
        val formType: fe.t = fe.v_2.h
        k_2.b(this, name)
        filename?.let {
            append("; ")
            append("filename=")
            k_2.b(this, it)
        }
    }
    val partHeaders = fe.p_2().apply {
        c("Content-Disposition", contentDispositionValue)
    }.d()
    // Headers carrying Content-Type or Content-Length pass a message to r1.d_2.j and yield null.
    // In every other case the headers and body are wrapped in fe.u_2.
    return when {
        partHeaders.f("Content-Type") != null -> {
            r1.d_2.j("Unexpected header: Content-Type")
            null
        }

        partHeaders.f("Content-Length") != null -> {
            r1.d_2.j("Unexpected header: Content-Length")
            null
        }

        else -> fe.u_2(partHeaders, body)
    }
}
