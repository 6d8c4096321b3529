/*
 * Bundles thirteen unrelated zero-argument bodies into one callable, and invoke() picks one by
 * kind each time it runs. Each body casts payload to the type it expects, so a kind paired with
 * the wrong payload fails with ClassCastException. Kind 5 scans a class loader's roots and jar
 * manifests. For each jar it opens the archive through the shared file system and passes the
 * handle to readZipEntries, which locates the central directory and hands off to readEntries to
 * build an archive-backed file system.
 */
package app.core

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Collections

class DispatchLambda(
    val payload: Any?,
    val kind: Int,  // selects which body invoke() runs
) : kotlin.jvm.internal.Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        // Kinds 0 to 11 match exact values; any other value, including a negative one, takes the
        // else branch, which joins config.x and a context named ktor-android-context to the result
        // of xe.d_2.x via plus.
        return when (kind) {
            0 -> {
                (payload as ld.n0_2).dispose()
                // Returns Unit rather than null, so callers always get a non-null result from kind
                // 0.
                Unit
            }
            1 -> {
                l6.b_2.a(payload as Context)
            }
            2 -> {
                val holder = payload as v4.g_2
                // Names come from two sources: descriptors of each group element that are kb.n0_2
                // or hb.i0_2, and names resolved through names.c for every entry in record.Q and
                // record.R. Names repeated across sources collapse in the HashSet.
                val set = HashSet<Any?>()
                val target = holder.E as tc.i_2
                val group = target.N
                val names = target.L
                val record = target.E
                for (element in group.b()) {
                    for (descriptor in n6.e_2.i((element as vc.x_2).L(), null, 3) as Collection<hb.j_2>) {
                        if ((descriptor is kb.n0_2) || (descriptor is hb.i0_2)) {
                            set.add(descriptor.getName())
                        }
                    }
                }
                for (entry in record.Q as Iterable<ac.y_2>) {
                    set.add(e5.s_2.Q(names.c as cc.f, entry.F))
                }
                for (item in record.R as Iterable<ac.g0_2>) {
                    set.add(e5.s_2.Q(names.c as cc.f, item.F))
                }
                ea.q0_2.q(set, set)
            }
            3 -> {
                val target = payload as tc.p_2
                // A null from n() makes invoke() itself return null; otherwise m() is combined
                // with the keys of c.c and the result is then combined with extra.
                val extra = target.n() ?: return null
                ea.q0_2.q(ea.q0_2.q(target.m(), target.c.c.keys), extra)
            }
            4 -> {
                val target = payload as tc.u_2
                val names = target.K
                ea.u_2.k1((names.b as rc.i_2).e.c0(target.L, (names.c as cc.f)))
            }
            5 -> {
                val owner = payload as te.h_2
                val classLoader = owner.a
                val fileSystem = owner.b
                // getResources("") lists the loader's root locations; only file-protocol URLs
                // become roots, each paired with the shared file system, and other protocols are
                // dropped.
                val roots = classLoader.getResources("")
                val list = ArrayList<Any?>()
                for (url in Collections.list(roots)) {
                    var root: Pair<Any?, Any?>? = null
                    if ((url.protocol == "file")) {
                        val path = q5.b_2.t(File(url.toURI()))
                        root = Pair(fileSystem, path)
                    }
                    if (root != null) {
                        list.add(root)
                    }
                }
                val resources = classLoader.getResources("META-INF/MANIFEST.MF")
                val list1 = ArrayList<Any?>()
                for (url in Collections.list(resources)) {
                    val s = url.toString()
                    var root: Pair<Any?, Any?>? = null
                    // Only manifests found through jar:file: URLs are used. substring(4,
                    // separator) drops the 4-character "jar:" prefix, so the text from "file:" up
                    // to separator is parsed as the archive URI; a separator of -1 skips the URL.
                    if (hd.r.d0(s, "jar:file:", false)) {
                        val separator = hd.k_2.t0(6, s, "!")
                        if (separator != -1) {
                            val zipPath = q5.b_2.t(File(URI.create(s.substring(4, separator))))
                            // The opened handle passes to readZipEntries, which closes it on
                            // failure; after a successful read, readEntries closes it.
                            val handle = fileSystem.openReadOnly(zipPath)
                            root = readZipEntries(handle, zipPath, fileSystem)
                        }
                    }
                    if (root != null) {
                        list1.add(root)
                    }
                }
                // File roots are passed first and jar roots second.
                ea.u_2.X0(list, list1)
            }
            6 -> {
                val target = payload as ub.d_2
                val container = target.c
                val map = xe.d_2.s(container.I, ub.p_2.M[0])
                val list = ArrayList<Any?>()
                for (entry in (map as Map<*, *>).values) {
                    val scope = (target.b.x as tb.a_2).d.a(container, entry as mb.b_2)
                    // Entries for which no scope is produced are left out of the array.
                    if (scope != null) {
                        list.add(scope)
                    }
                }
                xe.d_2.t(list).toTypedArray<pc.n_2>()
            }
            7 -> {
                vc.f((payload as vc.g_2).f())
            }
            8 -> {
                vc.c_2.u((payload as vc.g0_2).b as hb.n0_2)
            }
            9 -> {
                val text = (payload as t2.c_2).toString()
                xc.l_2.c(
                    xc.k_2.CANNOT_COMPUTE_ERASED_BOUND,
                    arrayOf(text)
                )
            }
            10 -> {
                val provider = (payload as wc.i_2).b
                // A null provider yields a null result instead of throwing.
                if (provider != null) {
                    provider()
                } else {
                    null
                }
            }
            11 -> {
                val file = (payload as bb.i0_2).invoke()
                val absolutePath = file as File
                // Only when oa.j_2.D of the file equals "preferences_pb" is the absolute file
                // returned; any other result throws IllegalStateException naming the file.
                if (oa.j_2.D(absolutePath) == "preferences_pb") {
                    absolutePath.absoluteFile
                } else {
                    throw IllegalStateException(
                        c2.c_2.m(
                            absolutePath,
                            "File extension for file: ",
                            " does not match required extension for Preferences file: preferences_pb"
                        ).toString()
                    )
                }
            }
            else -> {
                val config = payload as z8.b_2
                xe.d_2.x(ld.u1_2(null), p9.h_2(ld.y_2.x))
                    .plus(config.x)
                    .plus(ld.a0_2("ktor-android-context"))
            }
        }
    }

    // Locates the end of central directory record (and its zip64 form, if present) and
    // reads the archive's entries; the handle is closed on failure with suppressed errors.
    private fun readZipEntries(
        handle: se.k_2,
        zipPath: se.a0_2,
        fileSystem: se.n_2
    ): Pair<se.n0_2, se.a0_2> {
        try {
            // 22 bytes is the smallest end record, so size is the last offset where one can start;
            // a file shorter than 22 bytes is rejected at once.
            val size = handle.size() - 22
            if (size < 0) {
                throw IOException("not a zip: size=" + handle.size())
            } else {
                var position = size
                // The scan moves backward one byte at a time and stops at most 65536 bytes before
                // the start, clamped at 0, which leaves room for a trailing archive comment. For
                // example, a 1000-byte file starts at 978 and may scan down to 0.
                val max = Math.max(position - 65536L, 0L)
                lateinit var record: com.google.android.gms.internal.ads.u0_2
                var commentLength = 0
                var found = false
                while (true) {
                    val source = se.e0_2(handle.j(position))
                    try {
                        if (source.f() == 101010256) {
                            // Each 16-bit field is masked with 65535 to read it as unsigned, so a
                            // raw -1 becomes 65535; the 32-bit directory offset is masked with
                            // 4294967295 the same way.
                            val diskNumber = source.l().toInt() and 65535
                            val directoryDisk = source.l().toInt() and 65535
                            val entryCount = (source.l().toInt() and 65535).toLong()
                            // A total entry count that differs from this disk's count, or any disk
                            // number other than 0, means a multi-disk archive, which is rejected.
                            if (entryCount != (source.l().toInt() and 65535).toLong() || diskNumber != 0 || directoryDisk != 0) {
                                throw IOException("unsupported zip: spanned")
                            }
                            source.skip(4L)
                            val directoryOffset = source.f().toLong() and 4294967295L
                            commentLength = source.l().toInt() and 65535
                            record = com.google.android.gms.internal.ads.u0_2(entryCount, directoryOffset, commentLength)
                            source.p(commentLength)
                            found = true
                        }
                    } catch (e: Throwable) {
                        // The window is closed on both the throwing and the normal path before the
                        // scan goes on.
                        source.close()
                        throw e
                    }
                    source.close()
                    if (found) {
                        break
                    }
                    position -= 1L
                    if (position < max) {
                        throw IOException("not a zip: end of central directory signature not found")
                    }
                }
                // A zip64 locator, if any, sits 20 bytes before the end record.
                val locatorPosition = position - 20
                // When a zip64 locator is found, its end record replaces the entry count and
                // directory offset but keeps the comment length from the classic record.
                if (locatorPosition > 0L) {
                    se.e0_2(handle.j(locatorPosition)).use { locator ->
                        if (locator.f() == 117853008) {
                            val disk = locator.f()
                            val zip64Offset = locator.j()
                            // After the disk and offset comes the total disk count, which must be
                            // 1.
                            if (locator.f() != 1 || disk != 0) {
                                throw IOException("unsupported zip: spanned")
                            }
                            se.e0_2(handle.j(zip64Offset)).use { zip64 ->
                                val signature = zip64.f()
                                if (signature != 101075792) {
                                    throw IOException(
                                        "bad zip: expected " + te.b_2.d(101075792) +
                                            " but was " + te.b_2.d(signature)
                                    )
                                }
                                // Skips the 8-byte record size and the two 2-byte version fields.
                                zip64.skip(12L)
                                val diskNumber = zip64.f()
                                val directoryDisk = zip64.f()
                                val entryCount = zip64.j()
                                if (entryCount != zip64.j() || diskNumber != 0 || directoryDisk != 0) {
                                    throw IOException("unsupported zip: spanned")
                                }
                                // Skips the 8-byte central directory size to reach its offset.
                                zip64.skip(8L)
                                val directoryOffset = zip64.j()
                                record = com.google.android.gms.internal.ads.u0_2(entryCount, directoryOffset, commentLength)
                            }
                        }
                    }
                }
                // readEntries runs inside this try, so its failures also close the handle below.
                return readEntries(handle, zipPath, fileSystem, record.a, record.b)
            }
        } catch (e: Throwable) {
            try {
                handle.close()
            } catch (closeError: Throwable) {
                // A close error is attached to the original one, so the first failure is what
                // propagates.
                e.addSuppressed(closeError)
            }
            throw e
        }
    }

    /**
     * Reads count central directory records starting at offset. It keeps the entries accepted by
     * q5.b_2.l and passes them to te.b_2.b to build the map behind a new se.n0_2, which is paired
     * with te.h_2.d.
     */
    private fun readEntries(
        handle: se.k_2,
        zipPath: se.a0_2,
        fileSystem: se.n_2,
        count: Long,
        offset: Long
    ): Pair<se.n0_2, se.a0_2> {
        val list2 = ArrayList<te.i_2>()
        val source = se.e0_2(handle.j(offset))
        source.use {
            var remaining = count
            while (remaining > 0L) {
                val entry = te.b_2.e(source)
                // A local header at or past the directory start would overlap the directory, so
                // the whole archive is rejected.
                if (entry.h >= offset) {
                    throw IOException("bad zip: local file header offset >= central directory offset")
                }
                if (q5.b_2.l(entry.a)) {
                    list2.add(entry)
                }
                remaining--
            }
        }
        val map = te.b_2.b(list2)
        val zipFileSystem = se.n0_2(zipPath, fileSystem, map)
        // A failure to close after a successful read is ignored.
        try {
            handle.close()
        } catch (e: Throwable) {
        }
        return Pair(zipFileSystem, te.h_2.d)
    }
}
