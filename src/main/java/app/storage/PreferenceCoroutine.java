/*
 * Runs one of several short suspend bodies picked by kind, each combining target with a receiver
 * bound when the instance is created. invoke calls create to get a fresh instance holding the
 * passed argument as receiver, then runs invokeSuspend on it at once with the unit value. Kind 0
 * removes a key from shared preferences. Kinds 1 and 2 produce a new k01 after removing or putting
 * one map entry. Kind 3 runs a bitmap decode tied to job cancellation, and kinds 4 and 5 return
 * Boolean checks.
 */
package app.storage;

import android.content.SharedPreferences;

import cache.ClassDescriptorCache;

import callbacks.ResultChecks;
import callbacks.UnitValue;

import coil.decode.BitmapFactoryDecoder;
import coil.decode.a_2;

import collections.CollectionUtils;

import com.google.android.gms.internal.ads.h01;
import com.google.android.gms.internal.ads.i01;
import com.google.android.gms.internal.ads.k01;
import com.google.android.gms.internal.ads.sr1;

import continuation.CoroutineContext;
import continuation.SingletonLambda2;

import coroutines.CoroutineScope;
import coroutines.Launcher;
import coroutines.ThreadState;

import app.holder.TaggedHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import lambdas.Function2;

import migration.MigrationKeys;

import preferences.CompositeItem;
import preferences.ParsedUri;

import ranking.ActiveRankedItem;
import ranking.RankedItem;

import suspending.SuspendLambda;

import tasks.TaskSource;

public final class PreferenceCoroutine extends SuspendLambda implements Function2 {
    /**
     * Selects the body in create, invoke and invokeSuspend; 0 to 5 have their own case and every
     * other value falls to the default case.
     */
    public final int kind;
    /**
     * Per-kind input fixed at construction: the preference key for kinds 0 and 1, otherwise the
     * h01, a_2, RankedItem, Set or TaskSource the matching case casts it to.
     */
    public final Object target;
    /**
     * For kind 0 the TaggedHolder from the second constructor; for every other kind the argument
     * create received, set right after construction.
     */
    public Object receiver;

    public PreferenceCoroutine(Object target, SingletonLambda2 completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 0 puts the holder in receiver rather than target, so create can carry it over while
     * keeping the key in target.
     */
    public PreferenceCoroutine(TaggedHolder taggedHolder, String key, SingletonLambda2 completion) {
        super(2, completion);
        this.kind = 0;
        this.receiver = taggedHolder;
        this.target = key;
    }

    @Override
    public final SingletonLambda2 create(Object value, SingletonLambda2 completion) {
        switch (this.kind) {
            case 0:
                return new PreferenceCoroutine((TaggedHolder) this.receiver, (String) this.target, completion);
            case 1:
                PreferenceCoroutine preferenceCoroutine = new PreferenceCoroutine((String) this.target, completion, 1);
                preferenceCoroutine.receiver = value;
                return preferenceCoroutine;
            case 2:
                PreferenceCoroutine preferenceCoroutine2 = new PreferenceCoroutine((h01) this.target, completion, 2);
                preferenceCoroutine2.receiver = value;
                return preferenceCoroutine2;
            case 3:
                PreferenceCoroutine preferenceCoroutine3 = new PreferenceCoroutine((a_2) this.target, completion, 3);
                preferenceCoroutine3.receiver = value;
                return preferenceCoroutine3;
            case 4:
                PreferenceCoroutine preferenceCoroutine4 = new PreferenceCoroutine((RankedItem) this.target, completion, 4);
                preferenceCoroutine4.receiver = value;
                return preferenceCoroutine4;
            case 5:
                PreferenceCoroutine preferenceCoroutine5 = new PreferenceCoroutine((Set) this.target, completion, 5);
                preferenceCoroutine5.receiver = value;
                return preferenceCoroutine5;
            default:
                PreferenceCoroutine preferenceCoroutine6 = new PreferenceCoroutine((TaskSource) this.target, completion, 6);
                preferenceCoroutine6.receiver = value;
                return preferenceCoroutine6;
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.kind) {
            case 0:
                PreferenceCoroutine preferenceCoroutine = (PreferenceCoroutine) create((CoroutineScope) scope, (SingletonLambda2) completion);
                UnitValue unitValue = UnitValue.INSTANCE;
                preferenceCoroutine.invokeSuspend(unitValue);
                return unitValue;
            case 1:
                return ((PreferenceCoroutine) create((k01) scope, (SingletonLambda2) completion)).invokeSuspend(UnitValue.INSTANCE);
            case 2:
                return ((PreferenceCoroutine) create((k01) scope, (SingletonLambda2) completion)).invokeSuspend(UnitValue.INSTANCE);
            case 3:
                return ((PreferenceCoroutine) create((CoroutineScope) scope, (SingletonLambda2) completion)).invokeSuspend(UnitValue.INSTANCE);
            case 4:
                return ((PreferenceCoroutine) create((RankedItem) scope, (SingletonLambda2) completion)).invokeSuspend(UnitValue.INSTANCE);
            case 5:
                return ((PreferenceCoroutine) create((CompositeItem) scope, (SingletonLambda2) completion)).invokeSuspend(UnitValue.INSTANCE);
            default:
                ((PreferenceCoroutine) create((CoroutineScope) scope, (SingletonLambda2) completion)).invokeSuspend(UnitValue.INSTANCE);
                throw null;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int kind = this.kind;
            boolean z = true;
            Object value = this.target;
            switch (kind) {
                case 0:
                    ResultChecks.throwOnFailure(result);
                    // The holder's first element is a ClassDescriptorCache whose value is the
                    // SharedPreferences; apply updates memory at once and writes to disk in the
                    // background.
                    SharedPreferences.Editor edit = ((SharedPreferences) ((ClassDescriptorCache) ((TaggedHolder) this.receiver).first).value).edit().remove((String) value);
                    edit.apply();
                    return UnitValue.INSTANCE;
                case 1:
                    ResultChecks.throwOnFailure(result);
                    // Changes go to the map from D() of the builder's y object, and the builder's
                    // c() supplies the k01 returned as this body's result.
                    sr1 builder = (i01) ((k01) this.receiver).r();
                    Collections.unmodifiableMap(((k01) builder.y).A());
                    String str = (String) value;
                    // getClass throws NullPointerException for a null key before the builder is
                    // touched.
                    str.getClass();
                    builder.b();
                    ((k01) builder.y).D().remove(str);
                    return (k01) builder.c();
                case 2:
                    ResultChecks.throwOnFailure(result);
                    sr1 builder2 = (i01) ((k01) this.receiver).r();
                    Collections.unmodifiableMap(((k01) builder2.y).A());
                    h01 installation = (h01) value;
                    // The entry is keyed by the h01's own C() value, null-checked the same way as
                    // in kind 1.
                    String key = installation.C();
                    key.getClass();
                    builder2.b();
                    ((k01) builder2.y).D().put(key, installation);
                    return (k01) builder2.c();
                case 3:
                    ResultChecks.throwOnFailure(result);
                    CoroutineContext coroutineContext = ((CoroutineScope) this.receiver).getCoroutineContext();
                    a_2 decodeCall = (a_2) value;
                    try {
                        // Lets the checked InterruptedException below be caught.
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        ThreadState threadState = new ThreadState();
                        // The job of the receiver scope's context gets threadState registered as a
                        // completion handler, with the returned handle kept in cancelHandle, so
                        // cancelling that job during the decode ends up in the
                        // InterruptedException handler below.
                        threadState.cancelHandle = Launcher.invokeOnCompletion(Launcher.jobOf(coroutineContext), true, threadState);
                        AtomicIntegerFieldUpdater stateUpdater = ThreadState.STATE;
                        while (true) {
                            // States 0, 2 and 3 all lead to the decode, 0 only once its
                            // compare-and-set succeeds, otherwise the loop rereads; any other
                            // state goes to invalidState.
                            int state = stateUpdater.get(threadState);
                            if (state != 0) {
                                if (state != 2 && state != 3) {
                                    ThreadState.invalidState(state);
                                    throw null;
                                }
                            } else if (!stateUpdater.compareAndSet(threadState, state, 0)) {
                                continue;
                            }
                            try {
                                // Decodes with the BitmapFactoryDecoder held in the a_2's y field;
                                // clearInterrupt runs whether the decode returns or throws.
                                return BitmapFactoryDecoder.a((BitmapFactoryDecoder) decodeCall.y);
                            } finally {
                                threadState.clearInterrupt();
                            }
                        }
                    } catch (InterruptedException e3) {
                        // An interrupt during the decode surfaces as cancellation, keeping the
                        // InterruptedException as cause.
                        throw new CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e3);
                    }
                case 4:
                    ResultChecks.throwOnFailure(result);
                    RankedItem rankedItem = (RankedItem) this.receiver;
                    // True only when the receiver is an ActiveRankedItem whose rank does not
                    // exceed the target's: ranks 2 against 5 give true, 5 against 2 give false,
                    // and any other RankedItem gives false.
                    return Boolean.valueOf(rankedItem instanceof ActiveRankedItem && rankedItem.rank <= ((RankedItem) value).rank);
                case 5:
                    ResultChecks.throwOnFailure(result);
                    CompositeItem compositeItem = (CompositeItem) this.receiver;
                    // Takes the name of each ParsedUri key in the composite's map, so requested
                    // keys are compared as strings.
                    final Set keySet = compositeItem.asMap().keySet();
                    final ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(keySet, 10));
                    Iterator it = keySet.iterator();
                    while (it.hasNext()) {
                        arrayList.add(((ParsedUri) it.next()).name);
                    }
                    // ALL_KEYS answers true and an empty set answers false; otherwise the loop
                    // breaks with z still true at the first missing name. Example: stored names a
                    // and b, requested a and c gives true; requested only a gives false.
                    final Set set = (Set) value;
                    // Any requested key missing from the stored keys means work is left.
                    if (set != MigrationKeys.ALL_KEYS) {
                        if (!(set instanceof Collection) || !set.isEmpty()) {
                            Iterator it2 = set.iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    z = false;
                                    break;
                                }
                                if (!arrayList.contains((String) it2.next())) {
                                    break;
                                }
                            }
                        } else {
                            z = false;
                        }
                    }
                    return Boolean.valueOf(z);
                default:
                    ResultChecks.throwOnFailure(result);
                    CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                    throw null;
            }
        } catch (Throwable th) {
            // Every Throwable, checked or not, leaves through rethrow unchanged and unwrapped.
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased at run time, so the given Throwable itself is thrown while the
     * compiler treats it as unchecked; the RuntimeException return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
