/*
 * Packs many unrelated one-argument function bodies into a single Lambda subclass whose invoke
 * switches on dispatchKind. Each instance is built with a kind and one captured object, and the
 * selected branch casts both that object and its argument to the types it expects. A pairing that
 * does not match therefore fails with a ClassCastException when invoke runs, not when the object
 * is built. The constructor taking s3.p0_2 fixes the kind at 22, whose branch casts the captured
 * state to s3.p0_2. The other constructor accepts any kind, and every value outside 0 to 28 falls
 * through to the final else branch.
 */
package app.dispatch

import android.os.CancellationSignal
import com.google.android.gms.internal.ads.ml
import com.google.android.gms.internal.measurement.l4_2
import com.google.android.gms.internal.measurement.n5_2
import java.io.File
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda

// One function object for several lambda bodies; dispatchKind selects the body that invoke runs.
class DispatchLambda : Lambda<Any?>, (Any?) -> Any? {

    /**
     * Always selects kind 22, whose branch casts capturedState to s3.p0_2; the extra argument is
     * accepted but never stored.
     */
    constructor(captured: s3.p0_2?, extra: s3.f0_2?) : super(1) {
        dispatchKind = 22
        capturedState = captured
    }

    /**
     * kind picks the branch in invoke, and captured must have the type that branch casts to, for
     * example a CancellationSignal for kind 13.
     */
    constructor(captured: Any?, kind: Int) : super(1) {
        dispatchKind = kind
        capturedState = captured
    }

    /**
     * Both fields are read once into locals and the chosen branch's value is returned; branches
     * run only for their side effects return Unit.
     */
    override fun invoke(p1: Any?): Any? {
        val dispatchKind: Int = this.dispatchKind
        val capturedState: Any? = this.capturedState
        val unit: Unit = Unit

        when (dispatchKind) {
            0 -> {
                // The argument may be null, and a null comes back as null; otherwise the same
                // throwable is returned unless its deepest cause is a SocketTimeoutException.
                var err = p1 as Throwable?
                // Innermost cause of the failure
                val rootCause = err?.let {
                    // Follows cause links until one has no cause, so an IOException caused by a
                    // SocketTimeoutException yields the SocketTimeoutException.
                    var c = it
                    while (c.cause != null) {
                        c = c.cause!!
                    }
                    c
                }
                if (rootCause is SocketTimeoutException) {
                    val request = capturedState as g9.e_2
                    // The timeout part falls back to the text unknown when request.a() gives null
                    // or its c is null.
                    val timeoutMsg =
                        "Socket timeout has expired [url=${request.a}, " +
                        "socket_timeout=${(request.a() as c9.r0_2?)?.c ?: "unknown"}] ms"
                    err = b9.b_2(timeoutMsg, err)
                }
                return err
            }
            1 -> {
                p1 as String
                // The string is only type-checked; the counter's value from before the increment
                // is returned, so a counter starting at 0 gives 0, 1, 2 on successive calls.
                return ((capturedState as t2.c_2).y as AtomicInteger).getAndIncrement()
            }
            2 -> {
                val throwable = p1 as Throwable?
                val closeable = capturedState as ld.u1_2
                // A non-null throwable means the engine job failed, so the captured object is
                // cancelled with an ld.d0 cause wrapping it; null means normal completion, and i0
                // is called instead.
                if (throwable != null) {
                    c9.l0_2.a.b("Cancelling request because engine Job failed with error: $throwable")
                    closeable.cancel(ld.d0.a("Engine failed", throwable))
                } else {
                    c9.l0_2.a.b("Cancelling request because engine Job completed")
                    closeable.i0()
                }
                return unit
            }
            3 -> {
                val throwable = p1 as Throwable?
                (capturedState as ld.t1_2).cancel(null)
                return unit
            }
            4 -> {
                val pair = p1 as da.h_2
                // The pair carries the member being dropped in x and its replacement in y, so x =
                // get and y = getOrNull gives a message about get() that suggests getOrNull().
                val removed = pair.x as String
                val replacement = pair.y as String
                val filtered = l6.b_2.C(
                    ib.e_2.a(
                        (capturedState as gb.n_2).a.D,
                        "'" + removed + "()' member of List is redundant in Kotlin and might be removed soon. Please use '" + replacement + "()' stdlib extension instead",
                        "${replacement}()",
                        4,
                    )
                )
                // An empty result maps to the shared ib.g_2.a value; otherwise the list is wrapped
                // in ib.i_2 with index 0.
                return if (filtered.isEmpty()) ib.g_2.a else ib.i_2(filtered, 0)
            }
            5 -> {
                val bearerToken = p1 as g9.d_2
                // Sets b from k9.v_2.c, then adds a scope parameter holding the captured object's
                // lowercased name.
                bearerToken.b = k9.v_2.c
                val requestBuilding = capturedState as i8.b0_2
                val scopeName = requestBuilding.name.lowercase(Locale.ROOT)
                bearerToken.a.j.l0("scope", scopeName)
                return unit
            }
            6 -> {
                val batchDml = p1 as hb.y_2
                // Returns what the argument's e().g gives for the captured object's t().
                return batchDml.e().g((capturedState as eb.i_2).t())
            }
            7 -> {
                val relationshipName = capturedState as ed.j_2
                // Appends the argument unchanged, so nulls and duplicates reach the captured
                // collection as they are.
                relationshipName.add(p1)
                return unit
            }
            8 -> {
                // Only a non-null throwable resumes the captured continuation, as a failure; with
                // null the continuation is left alone and Unit is returned.
                val throwable = p1 as Throwable?
                if (throwable != null) {
                    (capturedState as io.ktor.utils.io.jvm.javaio.b_2).b.resumeWith(Result.failure(throwable))
                }
                return unit
            }
            9 -> {
                val fieldInfo = p1 as vc.z0_2
                val caches = capturedState as kb.e_2
                // True only when vc.c_2.i rejects the field and its s().a() is an hb.n0_2 whose
                // f_3() differs from the captured object; the right side is evaluated only after
                // the negated check passes.
                return !vc.c_2.i(fieldInfo) && fieldInfo.s().a()
                    .let { it is hb.n0_2 && it.f_3() != caches }
            }
            10 -> {
                val classLikeInfo = p1 as fc.c_2
                val residenceNumber = capturedState as kb.c0_2
                val dataFlowInfo = residenceNumber.F
                val diagnosticsCollector = residenceNumber.C
                dataFlowInfo as kb.g0_2
                // Builds a kb.z_2 from the captured object, the argument and the captured object's
                // C.
                return kb.z_2(residenceNumber, classLikeInfo, diagnosticsCollector)
            }
            11 -> {
                val validReferenceParts = p1 as hb.y_2
                val fqDecl = capturedState as eb.k_2
                // Returns the argument's e().p applied to the captured declaration.
                return validReferenceParts.e().p(fqDecl)
            }
            12 -> {
                p1 as hb.y_2
                // Checks only the argument's type and always returns the captured value.
                return capturedState as vc.x_2
            }
            13 -> {
                val errorCode = p1 as Throwable?
                val ackIgnoredByAppException = capturedState as CancellationSignal
                // Cancels the captured signal whatever the argument is; CancellationSignal ignores
                // a cancel once it is already cancelled.
                ackIgnoredByAppException.cancel()
                return unit
            }
            14 -> {
                val tag = p1
                val taggedRequestRegex = capturedState as n.y_2
                // Uses identity, not equals, so only the captured object itself prints as (this);
                // a null tag becomes the text null.
                return if (tag === taggedRequestRegex) "(this)" else tag.toString()
            }
            15 -> {
                val exceptionMessage = p1 as Method
                val proxy = capturedState as nb.o_2
                // Synthetic methods are rejected. For a class that is not an enum, every other
                // method is accepted. For an enum, only values() with no parameters and
                // valueOf(String) are rejected, so valueOf with two parameters stays accepted.
                if (!exceptionMessage.isSynthetic) {
                    val cls = proxy.a
                    if (!cls.isEnum) return true
                    val exceptionClass = exceptionMessage.name
                    val parameterTypes = exceptionMessage.parameterTypes
                    return if ((exceptionClass == "values" && parameterTypes.isEmpty()) ||
                        (exceptionClass == "valueOf" && Arrays.equals(parameterTypes, arrayOf(java.lang.String::class.java as Class<*>)))
                    ) false else true
                }
                return false
            }
            16 -> {
                val b = p1 as g9.d_2
                val customHeaders = capturedState as s8.c_2
                val method = customHeaders.method
                // Copies the captured method onto the builder; the profile header chosen further
                // down depends on this value.
                b.b = method
                l6.b_2.o(b, k9.d_2.a)
                val args = b.c
                args.u0(customHeaders.a())
                // Passes d() and a comma separator to ea.u_2.N0 and stores the result under Prefer
                // through args.E.
                args.E("Prefer", ea.u_2.N0(customHeaders.d(), ",", null, null, null, 62))
                val c = b.a.j
                val queryValue = customHeaders.c()
                // The map is presized from c()'s size through ea.k0_2.w. Each value is cast to
                // String and replaced by l6.b_2.C of it while the keys stay the same, so a value
                // that is not a String throws.
                val a = ea.k0_2.w(queryValue.size)
                val linkedHashMap = LinkedHashMap<Any?, Any?>(a)
                val objs = queryValue.entries
                val objsIterator = objs.iterator()
                while (objsIterator.hasNext()) {
                    val entry = objsIterator.next()
                    val schema = entry.key
                    val tableIds = entry.value as String
                    val nullable = l6.b_2.C(tableIds)
                    linkedHashMap[schema] = nullable
                }
                val newHeaders = k9.c0_2(linkedHashMap)
                val mutableMap = c.C
                // Merges the rebuilt parameters into the builder's C map.
                ta.a_2.a(mutableMap as k9.a0_2, newHeaders)
                val select = customHeaders.f()
                // A select parameter is added only when f() is a q8.d_2; any other result, null
                // included, adds nothing.
                if (select is q8.d_2) {
                    c.l0("select", select.y)
                }
                val body = customHeaders.e()
                // A null body leaves b.d and the body type information untouched.
                if (body != null) {
                    b.d = body
                    val charset = kotlin.jvm.internal.g0_2.a(ce.n_2::class.java)
                    val b2 = ya.c0_2.r(charset)
                    val bodyClass = kotlin.jvm.internal.g0_2.a.b(ce.n_2::class.java)
                    val clase = u9.a_2(bodyClass, b2, charset)
                    b.b(clase)
                }
                val schema = customHeaders.b()
                // A profile header is added only when hd.k_2.r0 returns false for the schema. With
                // method k9.v_2.b or k9.v_2.f it is Accept-Profile, and with any other method it
                // is Content-Profile.
                if (!hd.k_2.r0(schema)) {
                    val schemaField = b.b
                    if ((schemaField == k9.v_2.b) || schemaField == k9.v_2.f) {
                        l4_2.t(b, "Accept-Profile", customHeaders.b())
                    } else {
                        l4_2.t(b, "Content-Profile", customHeaders.b())
                    }
                }
                return unit
            }
            17 -> {
                p1 as hb.c_2
                val predicate = capturedState as kb.n0_2
                // The argument is only type-checked; the result says whether the key that y4.f.g
                // derives from the captured object is present in qb.g0_2.i.
                return qb.g0_2.i.containsKey(y4.f.g(predicate))
            }
            18 -> {
                val key = p1 as fc.c_2
                val entryKey = capturedState as f0.a_2
                val annotationProcessor = entryKey.y
                // Keeps entries of y whose key equals the argument or, when key.d() is false,
                // equals key.e(); if none match, null is returned.
                val arrayGenerationContext = LinkedHashMap<Any?, Any?>()
                for (entry in (annotationProcessor as Map<*, *>).entries) {
                    val visibilityScope = entry.key as fc.c_2
                    if (key == visibilityScope || (if (key.d()) null else key.e()) == visibilityScope) {
                        arrayGenerationContext[entry.key] = entry.value
                    }
                }
                val specified = if (arrayGenerationContext.isEmpty()) null else arrayGenerationContext
                if (specified == null) return null
                // Picks the match whose n5_2.X(entryKey, key).b() is shortest. Because the test is
                // a strict greater-than, the first one seen wins a tie, so lengths 3, 1, 1 select
                // the second entry. A single match is returned without computing any length.
                var matchedEntry: Map.Entry<Any?, Any?>? = null
                val matchedIter = specified.entries.iterator()
                if (matchedIter.hasNext()) {
                    var currentMatch = matchedIter.next()
                    if (matchedIter.hasNext()) {
                        var bestLength = n5_2.X(currentMatch.key as fc.c_2, key).b().length
                        do {
                            val candidate = matchedIter.next()
                            val candidateLength = n5_2.X(candidate.key as fc.c_2, key).b().length
                            if (bestLength > candidateLength) {
                                currentMatch = candidate
                                bestLength = candidateLength
                            }
                        } while (matchedIter.hasNext())
                    }
                    matchedEntry = currentMatch
                }
                return matchedEntry?.value
            }
            19 -> {
                val fqNameBase = p1 as fc.c_2
                val resolveArray = capturedState as gb.p_2
                // A null from c is returned as null. Otherwise M0 receives the components field,
                // throwing the uninitialized-property exception when that field is unset, and the
                // object from c is returned.
                val fqNameLiteral = resolveArray.c(fqNameBase)
                return fqNameLiteral?.apply {
                    val types = resolveArray.c
                    if (types == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("components")
                        throw NullPointerException()
                    }
                    fqNameLiteral.M0(types)
                }
            }
            20 -> {
                val fqName = p1 as rc.f
                val fileReference = capturedState as rc.g_2
                val fqPlaceholder = fqName.a
                val dottedFqName = fileReference.a
                // Each provider in k is asked in order, and the first non-null answer is returned
                // at once.
                for (c in dottedFqName.k as Iterable<jb.c_2>) {
                    val fqTesteeClassFileSet = c.c(fqPlaceholder)
                    if (fqTesteeClassFileSet != null) return fqTesteeClassFileSet
                }
                // Names held in the shared set rc.g_2.c return null without any fallback lookup.
                if (rc.g_2.c.contains(fqPlaceholder)) {
                    return null
                } else {
                    // Uses fqName.b when present, otherwise the lookup through d.c; when both are
                    // null the result is null.
                    val damagedKnowledgeChunk = fqName.b ?: dottedFqName.d.c(fqPlaceholder) ?: return null
                    val source = damagedKnowledgeChunk.a
                    val nm = damagedKnowledgeChunk.b
                    val fictitiousFiles = damagedKnowledgeChunk.c
                    val filtering = damagedKnowledgeChunk.d
                    val mutableFqName = fqPlaceholder.f()
                    // With no f(), the context comes from the first annotation container that is
                    // not an sc.d_2 or that lists i(). With f(), that name is resolved through a,
                    // must be a tc.i_2 whose v0().m() contains i(), and its L is used; any miss
                    // returns null.
                    val context: ml = if (mutableFqName == null) {
                        val visibleAnnotationsOwner = dottedFqName.f
                        val fqNameProjection = fqPlaceholder.g()
                        val annotationList = ArrayList<hb.d0>()
                        visibleAnnotationsOwner.a(fqNameProjection, annotationList)
                        val item = annotationList.firstOrNull { annotationContainer ->
                            annotationContainer !is sc.d_2 ||
                                (annotationContainer.L() as tc.p_2)
                                    .m()
                                    .contains(fqPlaceholder.i())
                        } ?: return null
                        val reportMap = nm.e0
                        ml(
                            dottedFqName,
                            source,
                            item,
                            cc.g_2(reportMap!!),
                            android.support.v4.media.session.b_2.o(nm.g0),
                            fictitiousFiles,
                            null,
                            null,
                            ea.b0_2.x,
                        )
                    } else {
                        val newPlaceholder = fileReference.a(mutableFqName, null) as? tc.i_2 ?: return null
                        val field = fqPlaceholder.i()
                        val fieldList = newPlaceholder.v0().m()
                        if (!(fieldList.contains(field))) return null
                        newPlaceholder.L
                    }
                    return tc.i_2(context, nm, source, fictitiousFiles, filtering)
                }
            }
            21 -> {
                val typeDescriptor = p1 as String
                val storageManager = capturedState as s3.u_2
                val lessCapable = storageManager.b
                // The string is looked up in b, in every s3.r's b collected from the map in f, and
                // in the list in i, all combined through ea.u_2.X0. The result is true only when
                // none of them contain it.
                val notEnoughCapable =
                    ((storageManager.f as da.f).value as Map<*, *>).values
                val flatten = ArrayList<Any?>()
                for (implementationReference in notEnoughCapable as Iterable<s3.r>) {
                    ea.z_2.o0(flatten, implementationReference.b)
                }
                val stoppingReference = ea.u_2.X0(
                    ea.u_2.X0(lessCapable, flatten),
                    (storageManager.i as da.f).value as List<*>,
                )
                return !stoppingReference.contains(typeDescriptor)
            }
            22 -> {
                val info = p1 as s3.j_2
                val visitor = capturedState as s3.p0_2
                val info2 = info.y
                // A null y, or a null from visitor.c, gives null. When visitor.c returns a value
                // equal to y, the argument is returned unchanged. Otherwise q5.b_2.o builds the
                // result from fqName.m(info.d()) and the visitor's components.
                if (info2 != null) {
                    info.d()
                    val fqName = visitor.c(info2)
                    if (fqName != null) {
                        if (fqName == info2) return info
                        val c = visitor.b()
                        val fqName2 = fqName
                        val info3 = fqName2.m(info.d())
                        val ct = c.h
                        val self = ct.a_3
                        val g = fqName2
                        val q = info3
                        val a = ct.j()
                        val diagnosticsReporter = ct.p
                        return q5.b_2.o(self, g, q, a, diagnosticsReporter)
                    } else return null
                } else return null
            }
            23 -> {
                val id = p1 as se.a0_2
                val pathSource = capturedState as se.o_2
                // Delegates to onPathResult with the fixed operation name listRecursively.
                return pathSource.onPathResult(id, "listRecursively")
            }
            24 -> {
                val throwable = p1 as Throwable?
                val currentIncomingDomain = capturedState as t0.z_2
                val cid = currentIncomingDomain.j
                // A non-null throwable is first reported to h wrapped in t0.j0; after that,
                // whether or not there was an error, j's value is closed only when j.a() is true.
                if (throwable != null) {
                    currentIncomingDomain.h.x(t0.j0(throwable))
                }
                if (cid.a()) {
                    (cid.value as t0.g0_2).close()
                }
                return unit
            }
            25 -> {
                val file = p1 as File
                val prev = (capturedState as ld.b0_2).coroutineContext
                // Builds a t0.r0_2 from the captured scope's coroutineContext and the file.
                return t0.r0_2(prev, file)
            }
            26 -> {
                val prevProp = p1 as nb.e_2
                val prevCa = capturedState as tb.c_2
                val th = prevCa.x
                // Combines the captured object's x and C with the argument through rc.c_2.b.
                return rb.c_2.b(th, prevProp, prevCa.C)
            }
            27 -> {
                val mutable = p1 as nb.b0_2
                val archColors = capturedState as d3.f
                val arrowSpreadLevel =
                    (archColors.D as LinkedHashMap<Any, Int>).get(mutable) ?: return null
                val amount = arrowSpreadLevel.toInt()
                val variants = archColors.y as fe.z_2
                val arrowHeight = archColors.C as hb.k_2
                val screenOrientation =
                    ea.q0_2.d(fe.z_2(variants.x as tb.a_2, archColors, variants.C as da.f), arrowHeight.annotations)
                val gapBetweenTextBox = archColors.x + amount
                return ub.d0(screenOrientation, mutable, gapBetweenTextBox, arrowHeight)
            }
            28 -> {
                val methodName = p1 as nb.w_2
                val fqnToEuble =
                    ((capturedState as ub.a_2).b as (Any?) -> Any?).invoke(methodName) as Boolean
                if (fqnToEuble) {
                    val methodSimpleName = (methodName.E() as Method).declaringClass
                    // toString(), hashCode() and equals(Object) declared on an interface are left out
                    val isObjectMember = if (methodSimpleName.isInterface) {
                        val bool = methodName.F().b()
                        when (bool) {
                            "toString" -> methodName.J().isEmpty()
                            "equals" -> {
                                // equals is left out only when d1 of the parameter list gives an
                                // nb.c0_2 whose type is an nb.q_2 with an nb.o_2 classifier named
                                // java.lang.Object, so equals(String) stays included.
                                val objectIdentifierType = ea.u_2.d1(methodName.J()) as nb.c0_2?
                                val parameterType = objectIdentifierType?.a as? nb.q_2
                                if (parameterType == null) {
                                    false
                                } else {
                                    val classifier = parameterType.b
                                    classifier is nb.o_2 && classifier.F().b() == "java.lang.Object"
                                }
                            }
                            "hashCode" -> methodName.J().isEmpty()
                            else -> false
                        }
                    } else false
                    return !isObjectMember
                } else return false
            }
            else -> {
                p1 as wc.f
                val module = capturedState as ub.i_2
                return ub.n_2(module.J, module, module.H, module.I != null, module.Q)
            }
        }
    }

    /**
     * Chooses the invoke branch and is fixed at construction.
     */
    @JvmField
    val dispatchKind: Int

    /**
     * Every branch that reads it uses a non-null cast, so null throws in those branches.
     */
    @JvmField
    val capturedState: Any?
}
