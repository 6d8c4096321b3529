/*
 * Bundles several unrelated helpers around one pair of untyped slots, first and second, whose
 * contents are fixed by whichever constructor ran. The pairings are a work database with an
 * insertion adapter, a byte buffer with a data stream over it, a concurrent map with a counter, a
 * service client with a shared cache, a lazy default with a memoized mapper, or any two objects
 * the caller supplies. Every instance method casts the slots to the types it expects, so each
 * method works only on an instance built by the matching constructor, and a mismatch fails at a
 * cast. The database queries bind one parameter, copy column 0 into a list and close the cursor
 * and release the statement in finally. The type-erasure methods recurse through upper bounds and
 * fall back to a lazily held default.
 */
package app.work.db;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Trace;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.internal.ads.co0;

import app.dispatch.DispatchLambda;

import c2.ErrorLogger;

import c6.ApiOptions;

import d4.QueryStatement;

import da.Lazy;
import da.Pair;

import e2.CoseException;

import ea.CollectionUtils;
import ea.IterableUtils;

import app.keys.ScopeContext;

import fa.TypeList;

import fc.FqName;

import h7.IntStringItem;
import h7.Task;

import hb.TypeClassifier;
import hb.TypeParameter;

import j1.Format;
import j1.MediaFormats;
import j1.SegmentMarker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kb.BuiltinTypeRef;

import m1.SingleStringItem;

import mb.ClassData;

import nb.ClassIdHelper;

import nc.MethodRegistry;

import ne.StringEscaper;

import o1.BlobStringArrayItem;

import o4.ClassDescriptorCache;
import o4.ResultHolder;

import q5.Diagnostics;

import ra.Function1;

import rc.ParsedUri;
import rc.SingletonLambda3;

import app.core.DefaultTypeLambda;

import t6.ServiceClient;
import t6.ServiceClientCache;

import app.util.AppUtils;

import u1.BooleanFlagItem;
import u1.MediaPlaylist;
import u1.OptionalBoolItem;
import u1.PlaylistSource;
import u1.Representation;

import uc.ComputeStorage;
import uc.TypeMapper;

import vb.ErasureComputer;
import vb.TypeAttributes;

import vc.BoolBytesItem;
import vc.CredentialItem;
import vc.FlexibleType;
import vc.ParsedAttestation;
import vc.ParsedToken;
import vc.ResolvedType;
import vc.StringPairItem;
import vc.TypeConstructor;
import vc.TypeProjection;
import vc.TypeProjectionKey;
import vc.TypeUtils;
import vc.Variance;

import w5.TextProvider;

import x1.CodecAdapter;
import x1.CodecConfig;
import x1.CompositeItem;
import x1.ThreadProvider;
import x1.ThreadedCodecAdapter;

import x4.InsertionAdapter;
import x4.Preference;

import xb.AuthBuilder;
import xb.MethodDescriptor;
import xb.TypeDescriptor;

import xc.ErasureResult;

import yb.ClassDataFinder;
import yb.TypeRenderer;

import z0.FlagSpan;
import z0.SpanApplier;
import z0.SpanOptions;
import z0.SpannableHolder;

public final class WorkQueryHelper implements TextProvider, CompositeItem, ParsedUri, SpanApplier, CoseException {

    /**
     * Primary collaborator. Its runtime type depends on the constructor, and applySpan fills it on
     * first use when it is null.
     */
    public Object first;
    /**
     * Secondary collaborator, read by most methods alongside first and cast to whatever type that
     * method expects.
     */
    public Object second;

    /**
     * The database is stored in first in every branch. Any variant other than 7, 8 or 9, including
     * a negative one, falls to adapter kind 0 instead of failing.
     */
    public WorkQueryHelper(WorkDatabase_Impl workDatabase_Impl, int variant) {
        // The variant selects which insertion adapter is bound to the database.
        switch (variant) {
            case 7:
                this.first = workDatabase_Impl;
                this.second = new InsertionAdapter(workDatabase_Impl, 1);
                return;
            case 8:
                this.first = workDatabase_Impl;
                this.second = new InsertionAdapter(workDatabase_Impl, 3);
                return;
            case 9:
                this.first = workDatabase_Impl;
                this.second = new InsertionAdapter(workDatabase_Impl, 6);
                return;
            default:
                this.first = workDatabase_Impl;
                this.second = new InsertionAdapter(workDatabase_Impl, 0);
                return;
        }
    }

    /**
     * An empty list maps to the shared EMPTY instance rather than a new wrapper. A null list
     * throws NullPointerException at isEmpty.
     */
    public static final StringPairItem of(List list) {
        if (list.isEmpty()) {
            return StringPairItem.EMPTY;
        }
        return new StringPairItem(list);
    }

    /**
     * Expects first to hold a SpannableHolder, as created by applySpan. Before any span has been
     * applied, it returns whatever first holds, which is null for the no-argument constructor.
     */
    @Override
    public Object getText() {
        return (SpannableHolder) this.first;
    }

    /**
     * Parses with the PlaylistSource in first, then, if second holds a non-empty marker list,
     * rebuilds the playlist with only the marked entries. A null or empty list returns the parsed
     * playlist unchanged.
     */
    @Override
    public Object adjustPlaylist(Uri uri, BlobStringArrayItem blobStringArrayItem) throws IOException {
        MediaPlaylist mediaPlaylist2;
        PlaylistSource playlistSource = (PlaylistSource) this.first;
        MediaPlaylist mediaPlaylist = (MediaPlaylist) playlistSource.parse(uri, blobStringArrayItem);
        List<SegmentMarker> list = (List) this.second;
        if (list != null && !list.isEmpty()) {
            // Keep only the periods, groups and streams named by the sorted markers; the trailing
            // default marker ends the last run.
            LinkedList linkedList = new LinkedList(list);
            Collections.sort(linkedList);
            linkedList.add(new SegmentMarker());
            ArrayList arrayList = new ArrayList();
            long j = 0;
            for (int i = 0; i < mediaPlaylist.periods.size(); i++) {
                // Only the head marker is compared with the current period index. Periods that no
                // head marker names take the else branch and are dropped.
                if (((SegmentMarker) linkedList.peek()).periodIndex == i) {
                    BooleanFlagItem period = mediaPlaylist.getPeriod(i);
                    List list2 = period.adaptationSets;
                    SegmentMarker segmentMarker = (SegmentMarker) linkedList.poll();
                    int i2 = segmentMarker.periodIndex;
                    ArrayList adaptationSets = new ArrayList();
                    boolean z = true;
                    // For markers (0,0,1),(0,1,0) arriving in that order for period 0, the
                    // do-while takes stream 1 of group 0 and stops when the group changes to 1.
                    // The outer while runs again because the period still matches, and collects
                    // stream 0 of group 1.
                    while (z) {
                        int i3 = segmentMarker.groupIndex;
                        Representation representation = (Representation) list2.get(i3);
                        ArrayList arrayList2 = new ArrayList();
                        do {
                            arrayList2.add((OptionalBoolItem) representation.representations.get(segmentMarker.streamIndex));
                            segmentMarker = (SegmentMarker) linkedList.poll();
                            // The next marker may belong to another period. This check leaves the
                            // do-while before its group index is compared with i3.
                            if (segmentMarker.periodIndex != i2) {
                                break;
                            }
                        } while (segmentMarker.groupIndex == i3);
                        // The outer loop continues only while the polled marker stays in the same
                        // period, so each group run becomes one rebuilt Representation.
                        z = segmentMarker.periodIndex == i2;
                        adaptationSets.add(new Representation(representation.id, representation.type, arrayList2, representation.accessibilityDescriptors, representation.essentialProperties, representation.supplementalProperties));
                    }
                    // The marker that ended the run belongs to a later period, so it is pushed
                    // back for the next peek.
                    linkedList.addFirst(segmentMarker);
                    // The start is reduced by the total duration of earlier dropped periods. For
                    // example, a kept period at 30000 ms after one dropped 10000 ms period starts
                    // at 20000 ms.
                    arrayList.add(new BooleanFlagItem(period.id, period.startMs - j, adaptationSets, period.eventStreams));
                } else {
                    // Durations of dropped periods shift the start of the following ones.
                    long b = mediaPlaylist.getPeriodDurationMs(i);
                    // A duration equal to this sentinel value is not added, so such a period never
                    // shifts later start times.
                    if (b != -9223372036854775807L) {
                        j += b;
                    }
                }
            }
            long j2 = mediaPlaylist.durationMs;
            // The overall duration shrinks by the same dropped time unless it holds the sentinel,
            // which is passed through as is.
            if (j2 != -9223372036854775807L) {
                j2 -= j;
            }
            // Every other playlist field is carried over unchanged. Only the duration and the
            // period list differ from the parsed playlist.
            mediaPlaylist2 = new MediaPlaylist(mediaPlaylist.availabilityStartTimeMs, j2, mediaPlaylist.minBufferTimeMs, mediaPlaylist.dynamic, mediaPlaylist.minUpdatePeriodMs, mediaPlaylist.timeShiftBufferDepthMs, mediaPlaylist.suggestedPresentationDelayMs, mediaPlaylist.publishTimeMs, mediaPlaylist.programInformation, mediaPlaylist.utcTiming, mediaPlaylist.serviceDescription, mediaPlaylist.location, arrayList);
        } else {
            mediaPlaylist2 = mediaPlaylist;
        }
        return mediaPlaylist2;
    }

    /**
     * Looks up class data for the name through the ClassDescriptorCache in first, and returns null
     * when nothing is found. Otherwise the ClassDataFinder in second builds the result, so both
     * slots must come from the two-argument constructor.
     */
    @Override
    public SingletonLambda3 resolveClass(FqName fqName) {
        // Calling getClass throws NullPointerException for a null name before any lookup is made.
        fqName.getClass();
        ClassDescriptorCache classDescriptorCache = (ClassDescriptorCache) this.first;
        ClassDataFinder classDataFinder = (ClassDataFinder) this.second;
        classDataFinder.getComponents().configuration.getClass();
        ClassData result = AppUtils.findMemberValue(classDescriptorCache, fqName, ScopeContext.DEFAULT);
        if (result == null) {
            return null;
        }
        ClassIdHelper.getClassId(result.klass).equals(fqName);
        return classDataFinder.findClassData(result);
    }

    /**
     * Fetches a task from the ServiceClient in first and chains a MethodRegistry callback built
     * around this helper. The continuation runs on IntStringItem.EXECUTOR, and the returned task
     * is that continuation, not the original.
     */
    @Override
    public Task fetchFuture() {
        Task d = ((ServiceClient) this.first).fetchTask();
        MethodRegistry callback = new MethodRegistry(this, 9);
        d.getClass();
        return d.continueWith(IntStringItem.EXECUTOR, callback);
    }

    /**
     * Options with flag bit 4 set are skipped but still reported as handled. Flags 5 return at
     * once, while flags 3 add a span. Every path returns true.
     */
    @Override
    public boolean applySpan(CharSequence charSequence, int i, int i2, SpanOptions spanOptions) {
        int i3 = spanOptions.flags;
        if ((i3 & 4) > 0) {
            return true;
        }
        // The holder is created only on the first call, reusing the text when it is already
        // Spannable. Later calls add spans to the same holder and ignore the charSequence they are
        // given.
        if (this.first == null) {
            this.first = new SpannableHolder(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
        }
        ((Diagnostics) this.second).getClass();
        // The span covers i to i2 and is set with flag 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so
        // text inserted at either edge is not covered. The preceding getClass throws if second is
        // null.
        FlagSpan span = new FlagSpan(spanOptions);
        ((SpannableHolder) this.first).setSpan(span, i, i2, 33);
        return true;
    }

    /**
     * Creates the codec by name inside a trace section, picks an adapter by platform level, and
     * wraps codec, adapter and the handler thread from first in a co0. It then configures that co0
     * with the format, surface, crypto and the chosen mode.
     */
    @Override
    public co0 createCodec(CodecConfig codecConfig) throws IOException {
        String str = codecConfig.codecInfo.name;
        co0 co0Var = null;
        MediaCodec codec = null;
        try {
            Trace.beginSection("createCodec:" + str);
            codec = MediaCodec.createByCodecName(str);
            Format format = codecConfig.format;
            int sdkInt = SingleStringItem.SDK_INT;
            CodecAdapter adapter;
            int i;
            // With SDK 33, or SDK 34 with a non-video format, it uses a ThreadedCodecAdapter and
            // mode 0. With SDK 34 video, or SDK 35 and above, it uses a ResultHolder and mode 4.
            if (sdkInt < 34 || (sdkInt < 35 && !MediaFormats.isVideo(format.sampleMimeType))) {
                adapter = new ThreadedCodecAdapter(codec, (HandlerThread) ((ThreadProvider) this.second).get());
                i = 0;
            } else {
                adapter = new ResultHolder(codec);
                i = 4;
            }
            // Both slots hold ThreadProviders here: first supplies the thread for co0 and second
            // the one for the threaded adapter.
            co0Var = new co0(codec, (HandlerThread) ((ThreadProvider) this.first).get(), adapter);
            Trace.endSection();
            co0.b(co0Var, codecConfig.mediaFormat, codecConfig.surface, codecConfig.crypto, i);
            return co0Var;
        } catch (Exception e) {
            // When the wrapper already exists it is released instead of the bare codec. When
            // creation failed earlier, the codec is released directly. Either way the original
            // exception is rethrown.
            if (co0Var == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                co0Var.release();
            }
            throw e;
        }
    }

    /**
     * Encodes the scheme bytes, a 0 byte, the value bytes (empty when null), a 0 byte, the
     * duration and the id as 8-byte big-endian longs, then the raw message data. Scheme "ab", null
     * value, duration 5, id 7 and data {1} give 2+1+0+1+8+8+1 = 21 bytes.
     */
    public byte[] serialize(WorkRecord workRecord) {
        DataOutputStream dataOutputStream = (DataOutputStream) this.second;
        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) this.first;
        // The buffer in first is shared by every call, so it is cleared first and calls must not
        // overlap. A null schemeIdUri or messageData throws NullPointerException rather than
        // IOException.
        byteArrayOutputStream.reset();
        try {
            // writeBytes keeps only the low eight bits of each char, so characters above 255 lose
            // their high byte.
            dataOutputStream.writeBytes(workRecord.schemeIdUri);
            dataOutputStream.writeByte(0);
            String str = workRecord.value;
            if (str == null) {
                str = "";
            }
            dataOutputStream.writeBytes(str);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeLong(workRecord.durationMs);
            dataOutputStream.writeLong(workRecord.id);
            byte[] bArr = workRecord.messageData;
            dataOutputStream.write(bArr);
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // On an IOException from the stream, the exception goes to the handler and the caller
            // receives null instead of bytes.
            com.google.firebase.messaging.b_2.o(e);
            return null;
        }
    }

    /**
     * Runs the builder lambda to collect parameter and return types, then stores a
     * MethodDescriptor in the map of the MethodRegistry in second. A repeated key replaces the
     * earlier descriptor. For owner "java/lang/String" in first, name "length", no parameters and
     * return "I", the key is "java/lang/String.length()I".
     */
    public void registerMethod(String str, Function1 function1) {
        Map map = (LinkedHashMap) ((MethodRegistry) this.second).signatures;
        AuthBuilder authBuilder = new AuthBuilder(this, str);
        function1.invoke(authBuilder);
        String str2 = (String) this.first;
        ArrayList arrayList = authBuilder.parameters;
        // The parameter type strings are rendered through TypeRenderer and joined with no
        // separator, so parameters "I" and "J" appear as "IJ".
        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add((String) ((Pair) it.next()).first);
        }
        // A null return-type string fails at the getClass below, before any key is built.
        String str3 = (String) authBuilder.returnType.first;
        str3.getClass();
        // Key has the form Owner.name(params)returnType; multi-character return types are wrapped as L...;
        StringBuilder sb = new StringBuilder();
        sb.append(str2);
        sb.append('.');
        sb.append(str);
        sb.append('(');
        sb.append(IterableUtils.joinToString(arrayList2, "", null, null, TypeRenderer.INSTANCE, 30));
        sb.append(')');
        sb.append(str3.length() > 1 ? androidx.compose.runtime.changelist.a_2.l(';', "L", str3) : str3);
        String sb2 = sb.toString();
        TypeDescriptor typeDescriptor = (TypeDescriptor) authBuilder.returnType.second;
        // The descriptor keeps the parameter descriptors in the order the builder recorded them,
        // matching the order in the key.
        ArrayList arrayList3 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList, 10));
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            arrayList3.add((TypeDescriptor) ((Pair) it2.next()).second);
        }
        map.put(sb2, new MethodDescriptor(typeDescriptor, arrayList3));
    }

    /**
     * Prefers the erased default type from the attributes. When there is none, or it cannot be
     * erased, it returns the value from the Lazy in first, set up by the Diagnostics constructor.
     */
    public ResolvedType resolveType(TypeAttributes typeAttributes) {
        ParsedToken parsedToken = typeAttributes.defaultType;
        if (parsedToken != null) {
            ResolvedType erased = StringEscaper.eraseOrNull(parsedToken);
            if (erased != null) {
                return erased;
            }
        }
        return (ErasureResult) ((Lazy) this.first).getValue();
    }

    /**
     * Returns the ids of work specs whose dependency row names the given prerequisite. A null id
     * is bound as SQL NULL, and prerequisite_id = NULL matches no row in SQLite, so the result is
     * empty.
     */
    public ArrayList getDependentWorkIds(String str) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.first;
        QueryStatement f = QueryStatement.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        if (str == null) {
            f.bindNull(1);
        } else {
            f.bindString(1, str);
        }
        workDatabase_Impl.b();
        Cursor cursor = workDatabase_Impl.i(f);
        try {
            // The list is presized to the cursor's row count. In the finally block the cursor is
            // closed before the statement is released, on success and on failure alike.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            f.release();
        }
    }

    /**
     * Both arguments are null-checked through getClass. The TypeMapper in second is then invoked
     * with a key pairing them, so equal pairs go to the same stored function.
     */
    public CredentialItem transform(TypeParameter typeParameter, TypeAttributes typeAttributes) {
        typeParameter.getClass();
        typeAttributes.getClass();
        return (CredentialItem) ((TypeMapper) this.second).invoke(new TypeProjectionKey(typeParameter, typeAttributes));
    }

    /**
     * The fast path reads without locking. On a miss the map itself is locked and the lookup
     * repeated, so two threads asking for the same new string get the same id. A null string
     * throws NullPointerException, as ConcurrentHashMap rejects null keys.
     */
    public int getOrCreateId(String str) {
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.first;
        DispatchLambda dispatchLambda = new DispatchLambda(this, 1);
        concurrentHashMap.getClass();
        Integer num = (Integer) concurrentHashMap.get(str);
        if (num != null) {
            return num.intValue();
        }
        int intValue;
        synchronized (concurrentHashMap) {
            Integer num2 = (Integer) concurrentHashMap.get(str);
            if (num2 == null) {
                // The new id comes from a DispatchLambda bound to this helper and is stored with
                // putIfAbsent while still holding the lock.
                num2 = (Integer) dispatchLambda.invoke(str);
                concurrentHashMap.putIfAbsent(str, num2.intValue());
            }
            intValue = num2.intValue();
        }
        return intValue;
    }

    /**
     * Returns null both when no row has the key and when the stored long_value is NULL. Only the
     * first row is read.
     */
    public Long getLongValue(String str) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.first;
        QueryStatement f = QueryStatement.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        f.bindString(1, str);
        workDatabase_Impl.b();
        Cursor cursor = workDatabase_Impl.i(f);
        try {
            Long valueOf = cursor.moveToFirst() ? !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null : null;
            return valueOf;
        } finally {
            cursor.close();
            f.release();
        }
    }

    /**
     * DISTINCT collapses repeated tags, so a tag stored twice for one spec appears once. A null id
     * binds NULL and matches nothing.
     */
    public ArrayList getTagsForWorkSpec(String str) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.first;
        QueryStatement f = QueryStatement.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (str == null) {
            f.bindNull(1);
        } else {
            f.bindString(1, str);
        }
        workDatabase_Impl.b();
        Cursor cursor = workDatabase_Impl.i(f);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            f.release();
        }
    }

    /**
     * c() runs before the insert, and g() runs in finally. j() is reached only when the insert
     * through the adapter in second returns normally, so a failed insert skips it.
     */
    public void insertPreference(Preference preference) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.first;
        workDatabase_Impl.b();
        workDatabase_Impl.c();
        try {
            ((InsertionAdapter) this.second).insert(preference);
            workDatabase_Impl.j();
        } finally {
            workDatabase_Impl.g();
        }
    }

    /**
     * Examines the first bound of the list. A class-like classifier is erased argument by argument
     * and substituted with OUT variance. A type parameter not in the visited set has its own upper
     * bounds expanded by this same method, while a visited one becomes the resolveType default. An
     * empty list yields TypeList.EMPTY.
     */
    public TypeList substituteBounds(BoolBytesItem substitutor, List list, TypeAttributes typeAttributes) {
        TypeList typeList;
        TypeConstructor typeConstructor = substitutor.substitution;
        TypeList typeList2 = new TypeList();
        Iterator it = list.iterator();
        if (it.hasNext()) {
            CredentialItem realType = (CredentialItem) it.next();
            TypeClassifier classifier = realType.getConstructor().getDeclarationDescriptor();
            if (classifier instanceof BuiltinTypeRef) {
                Set set = typeAttributes.visitedTypeParameters;
                ResolvedType type = realType.unwrap();
                ResolvedType erasedType;
                // Arguments that are missing, already visited or not substitutable become star projections.
                if (type instanceof FlexibleType) {
                    FlexibleType flexibleType = (FlexibleType) type;
                    ParsedToken type2 = flexibleType.lowerBound;
                    if (!type2.getConstructor().getParameters().isEmpty() && type2.getConstructor().getDeclarationDescriptor() != null) {
                        Iterable parameters = type2.getConstructor().getParameters();
                        parameters.getClass();
                        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(parameters, 10));
                        Iterator it2 = parameters.iterator();
                        while (it2.hasNext()) {
                            TypeParameter typeParameter = (TypeParameter) it2.next();
                            // Arguments are matched to parameters by index. A type with fewer
                            // arguments than parameters gets null for the rest, which then takes
                            // the star-projection branch.
                            TypeProjection projection = (TypeProjection) IterableUtils.getOrNull(typeParameter.getIndex(), realType.getArguments());
                            boolean z = set != null && set.contains(typeParameter);
                            // For a bound List<T> where T is in visitedTypeParameters, the
                            // argument is replaced and the bound becomes List<*>.
                            if (projection == null || z || typeConstructor.get(projection.getType()) == null) {
                                projection = new ParsedAttestation(typeParameter);
                            }
                            arrayList.add(projection);
                        }
                        type2 = TypeUtils.replace(type2, arrayList, null, 2);
                    }
                    ParsedToken upperBound = flexibleType.upperBound;
                    if (!upperBound.getConstructor().getParameters().isEmpty() && upperBound.getConstructor().getDeclarationDescriptor() != null) {
                        Iterable parameters2 = upperBound.getConstructor().getParameters();
                        parameters2.getClass();
                        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(parameters2, 10));
                        Iterator it3 = parameters2.iterator();
                        while (it3.hasNext()) {
                            TypeParameter typeParameter2 = (TypeParameter) it3.next();
                            TypeProjection projection2 = (TypeProjection) IterableUtils.getOrNull(typeParameter2.getIndex(), realType.getArguments());
                            boolean z2 = set != null && set.contains(typeParameter2);
                            if (projection2 == null || z2 || typeConstructor.get(projection2.getType()) == null) {
                                projection2 = new ParsedAttestation(typeParameter2);
                            }
                            arrayList2.add(projection2);
                        }
                        upperBound = TypeUtils.replace(upperBound, arrayList2, null, 2);
                    }
                    // The lower and upper bounds of a flexible type are rewritten separately and
                    // then recombined into one flexible type.
                    erasedType = TypeUtils.flexibleType(type2, upperBound);
                } else if (type instanceof ParsedToken) {
                    ParsedToken type3 = (ParsedToken) type;
                    if (!type3.getConstructor().getParameters().isEmpty() && type3.getConstructor().getDeclarationDescriptor() != null) {
                        Iterable parameters3 = type3.getConstructor().getParameters();
                        parameters3.getClass();
                        ArrayList arrayList3 = new ArrayList(CollectionUtils.collectionSizeOrDefault(parameters3, 10));
                        Iterator it4 = parameters3.iterator();
                        while (it4.hasNext()) {
                            TypeParameter typeParameter3 = (TypeParameter) it4.next();
                            TypeProjection projection3 = (TypeProjection) IterableUtils.getOrNull(typeParameter3.getIndex(), realType.getArguments());
                            boolean z3 = set != null && set.contains(typeParameter3);
                            if (projection3 == null || z3 || typeConstructor.get(projection3.getType()) == null) {
                                projection3 = new ParsedAttestation(typeParameter3);
                            }
                            arrayList3.add(projection3);
                        }
                        erasedType = TypeUtils.replace(type3, arrayList3, null, 2);
                    } else {
                        erasedType = type3;
                    }
                } else {
                    // Any other unwrapped type kind goes to ErrorLogger.fail, and null is returned
                    // if that call returns.
                    ErrorLogger.fail();
                    return null;
                }
                // inheritEnhancement carries enhancement from the original type onto the erased
                // one before substitution.
                typeList2.add(substitutor.safeSubstitute(TypeUtils.inheritEnhancement(erasedType, type), Variance.OUT_VARIANCE));
            } else if (classifier instanceof TypeParameter) {
                Set set2 = typeAttributes.visitedTypeParameters;
                if (set2 == null || !set2.contains(classifier)) {
                    List upperBounds = ((TypeParameter) classifier).getUpperBounds();
                    upperBounds.getClass();
                    typeList2.addAll(substituteBounds(substitutor, upperBounds, typeAttributes));
                } else {
                    typeList2.add(resolveType(typeAttributes));
                }
            }
        }
        // The backing list is built before its size is checked. An empty result is swapped for the
        // shared TypeList.EMPTY.
        typeList2.backing.build();
        if (typeList2.size() > 0) {
            typeList = typeList2;
        } else {
            typeList = TypeList.EMPTY;
        }
        return typeList;
    }

    /**
     * Stores both collaborators as given. This constructor serves adjustPlaylist, resolveClass,
     * createCodec and the other methods that read caller-chosen slot types.
     */
    public WorkQueryHelper(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    /**
     * first gets a Lazy over a DefaultTypeLambda bound to this, read by resolveType. second gets
     * the function from createMemoizedFunction over an ErasureComputer, called by transform.
     */
    public WorkQueryHelper(Diagnostics diagnostics) {
        ComputeStorage computeStorage = new ComputeStorage("Type parameter upper bound erasure results");
        DefaultTypeLambda defaultTypeLambda = new DefaultTypeLambda(this, 9);
        this.first = new Lazy(defaultTypeLambda);
        this.second = computeStorage.createMemoizedFunction(new ErasureComputer(this, 4));
    }

    /**
     * The ServiceClientCache is a process-wide instance created under the class lock from the
     * application context. Later helpers reuse it, and the context passed in is used only for the
     * ServiceClient in first.
     */
    public WorkQueryHelper(Context context) {
        ServiceClientCache serviceClientCache;
        ApiOptions apiOptions = ApiOptions.DEFAULT;
        this.first = new ServiceClient(context, apiOptions);
        synchronized (ServiceClientCache.class) {
            if (ServiceClientCache.instance == null) {
                ServiceClientCache.instance = new ServiceClientCache(context.getApplicationContext());
            }
            serviceClientCache = ServiceClientCache.instance;
        }
        this.second = serviceClientCache;
    }

    /**
     * Value 3 prepares the id map and counter read by getOrCreateId. Any other value prepares a
     * buffer with a 512-byte initial capacity and a DataOutputStream over it for serialize.
     */
    public WorkQueryHelper(int i, boolean z) {
        switch (i) {
            case 3:
                this.first = new ConcurrentHashMap();
                this.second = new AtomicInteger(0);
                return;
            default:
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.first = byteArrayOutputStream;
                this.second = new DataOutputStream(byteArrayOutputStream);
                return;
        }
    }

    /**
     * first is the owner prefix that starts every key registerMethod builds. second is the
     * registry whose map receives the descriptors.
     */
    public WorkQueryHelper(MethodRegistry methodRegistry, String str) {
        this.second = methodRegistry;
        this.first = str;
    }

    /**
     * Leaves both slots null. applySpan can fill first itself, but it dereferences second, so
     * second must be set before that method adds a span.
     */
    public WorkQueryHelper() {
    }
}
