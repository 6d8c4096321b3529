/*
 * Acts as a general-purpose holder: each constructor sets a kind code and gives the shared fields
 * data, extra and count a meaning for that kind, and each method casts those fields to the types
 * its kind stored. The two timestamp seekers (b and seekToTimestamp) peek a window of packets and
 * read times through the adjuster in data and the buffer in extra. j and f XOR bytes with a
 * keystream cached per 8-byte block. put, putEntry and the put-all methods fill an interleaved
 * key/value array that createRequest and buildMessage pass on. The remaining methods manage a
 * SparseArray cursor, a bounded locked queue and a tag-keyed map of lifecycle helpers. Calling a
 * method on a holder built for another kind fails at its first cast.
 */
package app.stream

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import codec.Decoders
import collect.ArrayBackedMap
import collect.CollectionSizes
import collect.DuplicateKey
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.internal.zzt
import com.google.android.gms.internal.ads.a2_2
import com.google.android.gms.internal.ads.c91
import com.google.android.gms.internal.ads.df
import com.google.android.gms.internal.ads.e02
import com.google.android.gms.internal.ads.eb0
import com.google.android.gms.internal.ads.fc_2
import com.google.android.gms.internal.ads.fn
import com.google.android.gms.internal.ads.i91
import com.google.android.gms.internal.ads.ia1
import com.google.android.gms.internal.ads.il
import com.google.android.gms.internal.ads.ox1
import com.google.android.gms.internal.ads.qh
import com.google.android.gms.internal.ads.r1_2
import com.google.android.gms.internal.ads.re_2
import com.google.android.gms.internal.ads.rh0
import com.google.android.gms.internal.ads.rr1
import com.google.android.gms.internal.ads.s1_2
import com.google.android.gms.internal.ads.so0
import com.google.android.gms.internal.ads.us0
import com.google.android.gms.internal.ads.vt0
import com.google.android.gms.internal.ads.yb_2
import com.google.android.gms.internal.measurement.r4_2
import com.google.firebase.messaging.b_2
import compact.CompactMap
import crypto.KeyStream
import descriptor.AnnotationValue
import descriptor.Kinds
import event.EventSource
import extractor.ExtractorInput
import extractor.SeekResult
import extractor.TimestampSeeker
import handler.LooperHandler
import http.HttpVersion
import json.PathMarker
import lifecycle.ConnectionHelper
import lifecycle.FailedConnection
import media.ByteArrays
import media.PacketBuffer
import media.PtsAdjuster
import parser.ViewModelFactory
import task.DeferredRunnable
import java.io.IOException
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.Objects

/**
 * No method checks kind itself, so a caller must only use the methods that match the constructor
 * it used. toString is the one member that reads kind, and only for kinds 10 and 14.
 */
open class TypedHolder : s1_2, yb_2, rh0, TimestampSeeker {

    /**
     * Set by every constructor and never changed afterwards.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Holds the main payload for the current kind. Depending on the constructor, this is a log
     * tag, a key/value array, a SparseArray, a map, a lock object, a seed buffer or a timestamp
     * adjuster.
     */
    @JvmField
    var data: Any? = null

    /**
     * Holds the secondary payload for the current kind. Depending on the constructor, this is a
     * log prefix, a pending duplicate error, a queue, a packet buffer, a keystream or a preference
     * default.
     */
    @JvmField
    var extra: Any? = null

    @JvmField
    var count: Int = 0   // multi-use: log level, index or entry count

    /**
     * The type codes 1 and 2 passed here are the values that readPreference maps to a boolean read
     * and a long read.
     */
    companion object {

        // valueOf factories

        @JvmStatic
        fun ofBoolean(tag: String, value: Boolean): TypedHolder = TypedHolder(1, value, tag)

        @JvmStatic
        fun ofLong(value: Long, tag: String): TypedHolder = TypedHolder(2, value, tag)
    }

    /**
     * Forwards count and both stored values unchanged to re_2.q.
     */
    override fun zza_5(target: Any?) {
        val re = target as re_2
        val flag = ox1.E0
        val df1 = data as df?
        val df2 = extra as df?
        re.q(count, df1, df2)
    }

    // Scans 188-byte transport stream packets (sync byte 0x47) for the target timestamp
    @Throws(IOException::class)
    override fun b(input: a2_2, targetTimestamp: Long): r1_2 {
        // This method follows the same scan as seekToTimestamp, but through the so0/us0 types. The
        // window size is the smaller of 112800 bytes and the bytes left after the current
        // position.
        val startPosition = input.zzn()
        val min = minOf(112800L, input.zzo() - startPosition).toInt()
        val packetBuffer = extra as so0

        packetBuffer.y(min)
        input.p(packetBuffer.a, 0, min)

        val b = packetBuffer.c

        // timeUs2 ends up as the offset just past the last whole packet scanned. byteOffset is the
        // start of the last packet that yielded a timestamp.
        var timeUs2 = -1L
        var byteOffset = -1L
        var timeUs = -9223372036854775807L

        while (packetBuffer.B() >= 188) {
            val arr = packetBuffer.a
            var j = packetBuffer.b

            // If no sync byte is found, j stops at the limit, k exceeds b and the scan ends.
            while (j < b) {
                if (arr[j] == 71.toByte()) {
                    break
                }
                j++
            }

            val k = j + 188

            if (k > b) {
                break
            }

            // count is the index given at construction and is passed through to the per-packet
            // reader.
            val pcrValue = rr1.q(packetBuffer, j, count)

            if (pcrValue != -9223372036854775807L) {
                val timestamp = (data as us0).c(pcrValue)

                // If the first timestamp found is already past the target, the method returns that
                // timestamp with code -1. Otherwise it returns the previous timestamped packet's
                // offset with code 0.
                if (timestamp > targetTimestamp) {
                    if (timeUs == -9223372036854775807L) {
                        return r1_2(timestamp, startPosition, -1)
                    }
                    return r1_2(-9223372036854775807L, startPosition + byteOffset, 0)
                }

                timeUs = timestamp
                byteOffset = j.toLong()

                // A timestamp within 100000 below the target counts as close enough, so the method
                // returns this packet's offset with code 0.
                if (100000L + timeUs > targetTimestamp) {
                    return r1_2(-9223372036854775807L, startPosition + byteOffset, 0)
                }
            }

            packetBuffer.E(k)
            timeUs2 = k.toLong()
        }

        // The whole window was before the target. The method reports the last timestamp and where
        // scanning stopped, with code -2, so the caller can continue from there.
        if (timeUs != -9223372036854775807L) {
            return r1_2(timeUs, startPosition + timeUs2, -2)
        }
        return r1_2.d
    }

    /**
     * Decodes bytes from start up to but not including end through j. For example, start 6 and end
     * 10 reads indices 6 to 9, with one refill when 8 starts block 1.
     */
    override fun f(source: fc_2, start: Int, end: Int): fc_2 {
        if (start < 0 || start > end || end > source.a.size) {
            throw IndexOutOfBoundsException()
        }

        val len = end - start
        val buf = ByteArray(len)
        var j = 0
        var k = start

        while (k < end) {
            buf[j] = j(source, k)
            k++
            j++
        }

        return fc_2.e(buf)
    }

    // XORs each byte with a keystream block refilled every 8 bytes
    override fun j(source: fc_2, index: Int): Byte {
        val seed = data as ByteArray
        // Each 8-byte block of the stream shares one keystream fill: index 13 is in block 1 and
        // uses seed[5].
        val block = index ushr 3

        // count caches which block is currently in seed. It starts at -1, so the first call always
        // fills. Sequential reads refill once per 8 bytes, but jumping back and forth between
        // blocks refills on every call.
        if (block != count) {
            (extra as KeyStream).fillBlock(seed, block)
            count = block
        }

        // The shifts keep only the low 8 bits of the XOR result before it becomes a Byte.
        return ((source.b(index).toInt() xor seed[index % 8].toInt()) shl 24 shr 24).toByte()
    }

    /**
     * The new holder shares the keystream but gets its own seed array and a cached block of -1, so
     * its first read refills.
     */
    override fun zzc(): yb_2 {
        return TypedHolder(extra as KeyStream?)
    }

    /**
     * Passes vt0.b at offset 0 to the packet buffer, the counterpart of reset for the so0 path.
     */
    override fun zzb() {
        val bytes = vt0.b
        (extra as so0).z(bytes, 0)
    }

    /**
     * Scans at most 112800 bytes peeked from the current position, in 188-byte packets that each
     * start at a 0x47 sync byte. Each timestamp read is adjusted by the PtsAdjuster in data. For
     * example, with a target of 1000000 and timestamps 500000 at 0, 850000 at 188 and 950000 at
     * 376: the third satisfies 950000+100000 > 1000000, so the result is pos+376 with code 0.
     */
    override fun seekToTimestamp(input: ExtractorInput, targetTimestamp: Long): SeekResult {
        val pos = input.getPosition()
        val bufferSize = minOf(112800L, input.getLength() - pos).toInt()
        val sampleBuffer = extra as PacketBuffer

        sampleBuffer.reset(bufferSize)
        input.peekFully(sampleBuffer.data, 0, bufferSize)

        val limit = sampleBuffer.limit
        var byteOffset = -1L
        // pos2 holds the start of the last packet whose timestamp stayed below the target window.
        // byteOffset holds the end of the last packet scanned.
        var pos2 = -1L
        var timeUs = -9223372036854775807L

        while (sampleBuffer.bytesLeft() >= 188) {
            val packetBytes = sampleBuffer.data
            var j = sampleBuffer.position

            while (j < limit) {
                if (packetBytes[j] == 71.toByte()) {
                    break
                }
                j++
            }

            val nextStart = j + 188

            if (nextStart > limit) {
                break
            }

            // count is the index given at construction, and pcrValue equal to the sentinel means
            // that packet carried no timestamp.
            val pcrValue = ViewModelFactory.readPcr(sampleBuffer, j, count)

            if (pcrValue != -9223372036854775807L) {
                val timestamp = (data as PtsAdjuster).adjustTimestamp(pcrValue)

                if (timestamp > targetTimestamp) {
                    if (timeUs == -9223372036854775807L) {
                        // The first timestamp found already lies past the target. Returning it
                        // with code -1 tells the caller the target is earlier than this window.
                        return SeekResult(timestamp, pos, -1)
                    }
                    return SeekResult(-9223372036854775807L, pos + pos2, 0)
                }

                timeUs = timestamp

                if (100000L + timeUs > targetTimestamp) {
                    return SeekResult(-9223372036854775807L, pos + j, 0)
                }

                pos2 = j.toLong()
            }

            sampleBuffer.setPosition(nextStart)
            byteOffset = nextStart.toLong()
        }

        // At least one timestamp was read but all were too early. The result gives the last one
        // and the byte offset after the last scanned packet, with code -2.
        if (timeUs != -9223372036854775807L) {
            return SeekResult(timeUs, pos + byteOffset, -2)
        }
        return SeekResult.NOT_FOUND
    }

    /**
     * Points the buffer at ByteArrays.EMPTY with size 0 in place of the bytes peeked by
     * seekToTimestamp.
     */
    override fun reset() {
        val sampleBuffer = extra as PacketBuffer
        val empty = ByteArrays.EMPTY
        sampleBuffer.resetData(empty, empty.size)
    }

    // String constructor
    constructor(tag: String, threshold: Array<out String>) {
        // Builds the log holder used by debug. extra becomes a prefix such as "[a,b] " for the
        // values ["a","b"], or an empty string when none are given.
        this.kind = 12
        val sb = StringBuilder()
        if (0 == threshold.size) {
            sb.append("")
        } else {
            val concat = StringBuilder("[")
            var k = 0
            while (k < threshold.size) {
                val value = threshold[k]
                // A length above 1 means something follows the opening bracket, so a comma
                // separates the values.
                if (concat.length > 1) {
                    concat.append(",")
                }
                concat.append(value)
                k++
            }
            concat.append("] ")
            sb.append(concat.toString())
        }
        this.extra = sb.toString()
        this.data = tag

        val objArray = arrayOf(tag, 23)
        // The length check runs after data and extra are assigned, so a tag of 24 characters or
        // more throws with the fields already set.
        if (tag.length > 23) {
            throw IllegalArgumentException(
                java.lang.String.format(
                    "tag \"%s\" is longer than the %d character maximum",
                    *objArray
                )
            )
        }

        // lowest enabled log level, from VERBOSE (2) to ASSERT (7)
        var i = 2
        while (true) {
            if (i > 7) break
            if (Log.isLoggable(this.data as String?, i)) {
                break
            }
            i++
        }
        // count becomes the lowest level that Log.isLoggable allows for the tag. If no level from
        // 2 to 7 is loggable, the loop leaves 8, so debug never logs.
        this.count = i
    }

    /**
     * Stores the values that zza_5 passes on.
     */
    constructor(index: Int, first: df?, second: df?) {
        this.kind = 7
        this.count = index
        this.data = first
        this.extra = second
    }

    /**
     * Preference holder: data is the key, extra is the default and count is the type code that
     * readPreference switches on.
     */
    constructor(type: Int, value: Any?, tag: String?) {
        this.kind = 5
        this.data = tag
        this.extra = value
        this.count = type
    }

    /**
     * Seed buffer for j. A count of -1 marks that no block is loaded yet.
     */
    constructor(keyStream: KeyStream?) {
        this.kind = 2
        this.count = -1
        this.data = ByteArray(8)
        this.extra = keyStream
    }

    constructor(value: Any?, code: Int, kind: Int, message: String?) {
        this.kind = kind
        this.data = value
        this.count = code
        this.extra = message
    }

    /**
     * The marker only selects this overload, and its value is never read. Kind 6 gives room for 4
     * interleaved pairs. Kinds 8 and 11 give a cursor map and a synchronized helper map. Every
     * other kind gets the lock object and queue that enqueue and removeDuplicate use.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            6 -> {
                this.data = arrayOfNulls<Any>(4 + 4)
                this.count = 0
            }
            8 -> {
                val fallback = e02.E
                this.data = SparseArray<Any?>()
                this.extra = fallback
                // A count of -1 tells getValueAtOrNull and valueFor that the cursor has not been
                // placed yet.
                this.count = -1
            }
            11 -> {
                this.data = Collections.synchronizedMap(CompactMap<Any, Any>(0))
                // For the helper map, count stays 0 until onCreate sets it to 1.
                this.count = 0
            }
            else -> {
                this.data = Any()
                this.extra = LinkedList<Any?>()
            }
        }
    }

    constructor(index: Int, adjuster: us0?) {
        this.kind = 1
        this.count = index
        this.data = adjuster
        this.extra = so0()
    }

    constructor(source: r4_2, bytes: ByteArray?) {
        this.kind = 4
        Objects.requireNonNull(source)
        this.extra = source
        this.data = bytes
    }

    constructor(kind: Int, marker: Char) {
        this.kind = kind
    }

    /**
     * Both branches allocate two slots per entry, so capacity counts key/value pairs.
     */
    constructor(capacity: Int, kind: Int) {
        this.kind = kind
        when (kind) {
            13 -> {
                this.data = arrayOfNulls<Any>(capacity * 2)
                this.count = 0
            }
            else -> {
                this.data = arrayOfNulls<Any>(capacity + capacity)
                this.count = 0
            }
        }
    }

    constructor(source: ValueSource?) {
        this.kind = 0
        this.data = SparseArray<Any?>()
        this.extra = source
        this.count = -1
    }

    constructor(index: Int, adjuster: PtsAdjuster?) {
        this.kind = 15
        this.count = index
        this.data = adjuster
        this.extra = PacketBuffer()
    }

    constructor(source: EventSource?) {
        this.kind = 17
        this.extra = Decoders.DEFAULT
        this.data = source
        this.count = 1
    }

    /**
     * extra holds a DuplicateKey when duplicates were found. It is checked before and after
     * ArrayBackedMap.create because that call receives this and may record one.
     */
    fun createRequest(): ArrayBackedMap {
        if (this.extra != null) {
            throw (this.extra as DuplicateKey).toException()
        }

        val map = ArrayBackedMap.create(this.count, this.data as Array<Any?>, this)

        if (this.extra != null) {
            throw (this.extra as DuplicateKey).toException()
        }

        return map
    }

    /**
     * Logs only when count is 3 or less, meaning DEBUG or VERBOSE was loggable when the holder was
     * built. Formatting uses Locale.US and is skipped when there are no args.
     */
    fun debug(message: String, vararg args: Any?) {
        if (count <= 3) {
            val tag = data as String?
            val text = if (args.size > 0) String.format(Locale.US, message, *args) else message
            Log.d(tag, (extra as String) + text)
        }
    }

    /**
     * Returns the value of the largest key that is less than or equal to value, and keeps the
     * cursor in count for the next call. For example, with keys 0, 10 and 20, an unset cursor and
     * value 15: the cursor starts at 0, moves up to 1 because 10 ≤ 15, stops because 20 > 15, and
     * returns valueAt(1). A value below every key returns valueAt(0).
     */
    fun getValueAtOrNull(value: Int): Any? {
        val keyArray = data as SparseArray<Any?>

        if (count == -1) {
            count = 0
        }

        while (count > 0 && value < keyArray.keyAt(count)) {
            count = count - 1
        }

        while (count < keyArray.size() - 1 && value >= keyArray.keyAt(count + 1)) {
            count = count + 1
        }

        return keyArray.valueAt(count)
    }

    /**
     * Builds a path from "$" over stack levels 0 to count. For example, a list level at index 2
     * followed by a class level whose element 0 is named "id" gives "$[2].id".
     */
    fun getPath(): String {
        val builder = StringBuilder("\$")
        val end = count + 1
        for (i in 0 until end) {
            val n = (data as Array<Any?>)[i]
            if (n is AnnotationValue) {
                val isList = n.getKind() == Kinds.LIST
                val indices = extra as IntArray
                if (isList) {
                    // An index of -1 means no list element has been entered yet, so nothing is
                    // appended for this level.
                    if (indices[i] != -1) {
                        builder.append("[")
                        builder.append((extra as IntArray)[i])
                        builder.append("]")
                    }
                } else {
                    val elementIndex = indices[i]
                    if (elementIndex >= 0) {
                        builder.append(".")
                        builder.append(n.getElementName(elementIndex))
                    }
                }
            } else if (n !== PathMarker.TOMBSTONE) {
                builder.append("['")
                builder.append(n)
                builder.append("']")
            }
        }
        return builder.toString()
    }

    /**
     * Keys and values sit interleaved at slots 2n and 2n+1, and count is the number of pairs. The
     * array grows before the null checks, so a rejected pair can leave a larger array while count
     * stays unchanged. Duplicate keys are stored without any check here.
     */
    fun put(key: Any?, value: Any?) {
        val needed = (count + 1) * 2
        val entries = data as Array<Any?>
        if (needed > entries.size) {
            data = entries.copyOf(CollectionSizes.expandedCapacity(entries.size, needed))
        }
        if (key == null) {
            throw NullPointerException("null key in entry: null=$value")
        }
        if (value == null) {
            throw NullPointerException("null value in entry: $key=null")
        }
        val target = data as Array<Any?>
        val size = count
        val slot = size * 2
        target[slot] = key
        target[slot + 1] = value
        count = size + 1
    }

    fun putAll(iterable: Iterable<*>) {
        // A Collection reveals its size, so this pre-grows the array once instead of once per put.
        if (iterable is Collection<*>) {
            val size = count
            val needed = (iterable.size + size) * 2
            val entries = data as Array<Any?>
            if (needed > entries.size) {
                data = entries.copyOf(CollectionSizes.expandedCapacity(entries.size, needed))
            }
        }
        for (element in iterable) {
            val entry = element as Map.Entry<*, *>
            put(entry.key, entry.value)
        }
    }

    /**
     * Performs the same floor lookup as getValueAtOrNull. It first walks the cursor down while the
     * key at the cursor exceeds value, then walks it up.
     */
    fun valueFor(value: Int): Any? {
        val keyArray = data as SparseArray<Any?>

        if (count == -1) {
            count = 0
        }

        while (true) {
            val current = count
            if (current <= 0 || value >= keyArray.keyAt(current)) {
                while (count < keyArray.size() - 1 && value >= keyArray.keyAt(count + 1)) {
                    count++
                }
                return keyArray.valueAt(count)
            }
            count--
        }
    }

    /**
     * Performs the same interleaved append as put, but sizes the array with c91.d and hands the
     * pair to eb0.i before storing it.
     */
    fun putEntry(key: Any?, value: Any?) {
        val next = count + 1
        val entries = data as Array<Any?>
        val length = entries.size
        val needed = next + next
        if (needed > length) {
            data = entries.copyOf(c91.d(length, needed))
        }
        eb0.i(key, value)
        val target = data as Array<Any?>
        val size = count
        val slot = size + size
        target[slot] = key
        target[slot + 1] = value
        count = size + 1
    }

    /**
     * Removes at most one queued item other than e that matches e, under the same lock as enqueue.
     * The flags from zzt.zzh().g() decide whether o or q is compared, and when zzc() and zze() are
     * both true nothing is removed.
     */
    fun removeDuplicate(e: qh) {
        synchronized(data!!) {
            val iterator = (extra as LinkedList<*>).iterator()
            while (iterator.hasNext()) {
                val item = iterator.next() as qh
                if (!zzt.zzh().g().zzc()) {
                    if (e != item && item.o.equals(e.o)) {
                        iterator.remove()
                        return
                    }
                } else if (!zzt.zzh().g().zze() && e != item && item.q.equals(e.q)) {
                    iterator.remove()
                    return
                }
            }
        }
    }

    /**
     * Only one helper can be registered under this tag. The deferred post to the main looper
     * happens only once onCreate has set count to 1.
     */
    fun addLifecycleCallback(callback: ConnectionHelper) {
        val map = data as MutableMap<Any?, Any?>

        if (map.containsKey("ConnectionlessLifecycleHelper")) {
            val size = "ConnectionlessLifecycleHelper".length + 59
            val msg = StringBuilder(size)
                .append("LifecycleCallback with tag ConnectionlessLifecycleHelper already added to this fragment.")
                .toString()
            throw IllegalArgumentException(msg)
        }

        map["ConnectionlessLifecycleHelper"] = callback

        if (count > 0) {
            val mainLooper = Looper.getMainLooper()
            LooperHandler(mainLooper, 5).post(DeferredRunnable(16, this, false, callback))
        }
    }

    fun putAllEntries(set: Set<*>) {
        if (set is Collection<*>) {
            val size = count
            val next = set.size + size
            val entries = data as Array<Any?>
            val length = entries.size
            val needed = next + next
            if (needed > length) {
                data = entries.copyOf(c91.d(length, needed))
            }
        }
        for (element in set) {
            val entry = element as Map.Entry<*, *>
            putEntry(entry.key, entry.value)
        }
    }

    /**
     * Runs buildMessage with checking enabled, so a pending error stored in extra is thrown.
     */
    fun buildChecked(): ia1 {
        return buildMessage(true)
    }

    /**
     * The queue holds at most 10 items: when it is full, the oldest is logged as dropped and
     * removed. Each item receives the current count as e.l before count increments.
     */
    fun enqueue(e: qh) {
        synchronized(data!!) {
            val deviceStream = extra as LinkedList<Any?>

            if (deviceStream.size >= 10) {
                val size = deviceStream.size
                val capacity = size.toString().length + 30
                zzo.zzd(StringBuilder(capacity).append("Queue is full, current size = ").append(size).toString())
                deviceStream.removeAt(0)
            }

            e.l = count++

            synchronized(e.g) {
                val k = e.k
                val l = e.l
                var next = e.b
                // For example, with l=3, b=2, k=4 and a=5 and d false, next is 3*2+4*5=26. e.n is
                // only raised and never lowered here.
                if (!e.d) {
                    next = l * next + k * e.a
                }

                if (next > e.n) {
                    e.n = next
                }
            }

            deviceStream.add(e)
        }
    }

    /**
     * If there is no instance, the method calls b_2.e() and returns null when fn.b is set, and
     * otherwise returns the default.
     */
    fun readPreference(): Any? {
        val key = data as String?
        val default = extra
        val instance = fn.a.get() as il?

        if (instance == null) {
            if (fn.b.get() != null) {
                b_2.e()
                return null
            }
            return default
        }

        val prefs: SharedPreferences = instance.a

        // Type code 1 reads a Boolean, 2 a Long, 3 a Double stored as a float, and any other code
        // a String. Each typed read that hits a value stored under another type retries as a
        // String, an Int or a String respectively.
        return when (count - 1) {
            0 -> (default as Boolean).let { b ->
                try {
                    prefs.getBoolean(key, b)
                } catch (ex: ClassCastException) {
                    java.lang.Boolean.valueOf(prefs.getString(key, b.toString()))
                }
            }
            1 -> (default as Long).let { l ->
                try {
                    prefs.getLong(key, l)
                } catch (ex: ClassCastException) {
                    prefs.getInt(key, l.toInt()).toLong()
                }
            }
            2 -> (default as Double).let { d ->
                val f = d.toFloat()
                try {
                    prefs.getFloat(key, f).toDouble()
                } catch (ex: ClassCastException) {
                    java.lang.Double.valueOf(prefs.getString(key, d.toString()))
                }
            }
            else -> prefs.getString(key, default as String?)
        }
    }

    /**
     * Marks the map as created, which enables the deferred post in addLifecycleCallback. It then
     * passes each helper the sub-bundle saved under its key, or null when there is no bundle.
     */
    fun onCreate(bundle: Bundle?) {
        count = 1
        extra = bundle
        for (entry in (data as Map<*, *>).entries) {
            (entry.value as ConnectionHelper).onCreate(if (bundle != null) bundle.getBundle(entry.key as String?) else null)
        }
    }

    override fun toString(): String {
        return when (kind) {
            10 -> getPath()

            14 -> {
                val builder = StringBuilder()
                // A null version prints as HTTP/1.1. For example, HTTP_1_1 with count 200 and
                // extra "OK" gives "HTTP/1.1 200 OK".
                if (data as HttpVersion? == HttpVersion.HTTP_1_0) {
                    builder.append("HTTP/1.0")
                } else {
                    builder.append("HTTP/1.1")
                }
                builder.append(' ').append(count).append(' ').append(extra as String?).toString()
            }

            else -> super.toString()
        }
    }

    /**
     * A pending error in extra is thrown before and after ia1.d, which receives this and may set
     * one. When zzc is false, the result is returned regardless.
     */
    fun buildMessage(zzc: Boolean): ia1 {
        if (zzc) {
            val exception = extra as i91?
            if (exception != null) throw exception.a()
        }

        val result = ia1.d(count, data as Array<Any?>, this)

        if (zzc) {
            val exception = extra as i91?
            if (exception != null) throw exception.a()
        }

        return result
    }

    /**
     * Each helper gets its own sub-bundle under its key, even when there is no pending failure and
     * the bundle stays empty. A null bundle saves nothing.
     */
    fun onSaveInstanceState(bundle: Bundle?) {
        if (bundle != null) {
            for (entry in (data as Map<*, *>).entries) {
                val state = Bundle()
                val failed = (entry.value as ConnectionHelper).pendingFailure.get() as FailedConnection?
                if (failed != null) {
                    val result = failed.result
                    state.putBoolean("resolving_error", true)
                    state.putInt("failed_client_id", failed.clientId)
                    state.putInt("failed_status", result.errorCode)
                    state.putParcelable("failed_resolution", result.resolution)
                }
                bundle.putBundle(entry.key as String?, state)
            }
        }
    }
}
