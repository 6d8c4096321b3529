/*
 * Runs one of three suspend bodies picked by kind, each using the three values passed at
 * construction. Kind 0 stores a string under a key in SharedPreferences, and kind 1 sets up a
 * sequence of values decoded with a JsonFormat from the o_2 first value. Kind 2 marks navigation
 * back-stack entries as transition-complete. invoke builds a copy through create and runs the body
 * at once; kinds 0 and 2 yield the unit value while kind 1 yields the sequence.
 */
package app.storage;

import android.content.SharedPreferences;

import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import cache.ClassDescriptorCache;

import callbacks.LazyValue;
import callbacks.ResultChecks;
import callbacks.UnitValue;

import checks.StateChecks;

import continuation.SingletonLambda2;

import coroutines.CoroutineScope;

import decoding.ValueSerializer;

import errors.WhenErrors;

import format.DecodeMode;
import format.JsonFormat;

import app.holder.TaggedHolder;

import io.ktor.utils.io.o_2;

import json.ArrayWrappedIterator;
import json.IteratorSequence;
import json.ParsedKeyId;
import json.SingleStringItem;

import java.util.List;

import lambdas.Function2;

import navhost.ScreenNavigator;

import navigation.NavBackStackEntry;
import navigation.Navigator;

import sequences.SequenceWrapper;

import serialization.StringEscaper;

import suspending.SuspendLambda;

import types.TypeDescriptor;

public final class StoreCoroutine extends SuspendLambda implements Function2 {
    /**
     * Selects the body: 0 and 1 have their own case, every other value runs the navigation case.
     */
    public final int kind;
    /**
     * Kind 0: holder, key and value; kind 1: o_2, target type and JsonFormat; kind 2: back-stack
     * State, navigator and SnapshotStateList of entries to leave alone.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public StoreCoroutine(Object first, Object second, Object third, SingletonLambda2 completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final SingletonLambda2 create(Object value, SingletonLambda2 completion) {
        switch (this.kind) {
            case 0:
                return new StoreCoroutine((TaggedHolder) this.first, (String) this.second, (String) this.third, completion, 0);
            case 1:
                return new StoreCoroutine((o_2) this.first, (TypeDescriptor) this.second, (JsonFormat) this.third, completion, 1);
            default:
                return new StoreCoroutine((State) this.first, (ScreenNavigator) this.second, (SnapshotStateList) this.third, completion, 2);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int kind = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        SingletonLambda2 continuation = (SingletonLambda2) completion;
        switch (kind) {
            case 0:
                StoreCoroutine storeCoroutine = (StoreCoroutine) create(coroutineScope, continuation);
                UnitValue unitValue = UnitValue.INSTANCE;
                storeCoroutine.invokeSuspend(unitValue);
                return unitValue;
            case 1:
                return ((StoreCoroutine) create(coroutineScope, continuation)).invokeSuspend(UnitValue.INSTANCE);
            default:
                StoreCoroutine storeCoroutine2 = (StoreCoroutine) create(coroutineScope, continuation);
                UnitValue unitValue2 = UnitValue.INSTANCE;
                storeCoroutine2.invokeSuspend(unitValue2);
                return unitValue2;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int kind = this.kind;
        UnitValue unitValue = UnitValue.INSTANCE;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                ResultChecks.throwOnFailure(result);
                // apply queues the disk write and returns at once, so the new value is visible in
                // memory before it is saved.
                SharedPreferences.Editor edit = ((SharedPreferences) ((ClassDescriptorCache) ((TaggedHolder) first).first).value).edit().putString((String) second, (String) third);
                edit.apply();
                return unitValue;
            case 1:
                ResultChecks.throwOnFailure(result);
                o_2 channel = (o_2) first;
                LazyValue adapterValue = io.ktor.utils.io.jvm.javaio.d_2.a;
                SequenceWrapper sequence = null;
                // The lexer reads the o_2 through the h_2 stream and a ClassDescriptorCache
                // reader, using a 16384-char buffer.
                io.ktor.utils.io.jvm.javaio.h_2 stream = new io.ktor.utils.io.jvm.javaio.h_2(null, channel);
                TypeDescriptor type = StringEscaper.normalize((TypeDescriptor) second);
                JsonFormat json = (JsonFormat) third;
                // The serializer is looked up in the format's module for the normalized type, so
                // every element decodes with that one serializer.
                ValueSerializer serializer = (ValueSerializer) StringEscaper.serializerFor(json.module, type);
                ClassDescriptorCache reader = new ClassDescriptorCache(stream);
                char[] buffer = new char[16384];
                ParsedKeyId lexer = new ParsedKeyId(reader, buffer);
                DecodeMode mode;
                // A leading begin-array token means the stream holds one wrapped array.
                if (lexer.peekToken() == 8) {
                    lexer.consumeToken((byte) 8);
                    mode = DecodeMode.ARRAY_WRAPPED;
                } else {
                    mode = DecodeMode.WHITESPACE_SEPARATED;
                }
                // Ordinal 0 builds a SingleStringItem iterator and 1 an ArrayWrappedIterator; 2
                // reaches StateChecks.fail and anything else reaches noBranchMatched.
                int ordinal = mode.ordinal();
                Object iterator;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            WhenErrors.noBranchMatched();
                            return sequence;
                        }
                        StateChecks.fail("AbstractJsonLexer.determineFormat must be called beforehand.");
                        return sequence;
                    }
                    iterator = new ArrayWrappedIterator(json, lexer, serializer);
                } else {
                    iterator = new SingleStringItem(json, lexer, serializer);
                }
                // The chosen iterator is wrapped first as an IteratorSequence and then in a
                // SequenceWrapper, which becomes the result.
                IteratorSequence items = new IteratorSequence(iterator, 0);
                sequence = new SequenceWrapper(items);
                return sequence;
            default:
                ResultChecks.throwOnFailure(result);
                Iterable<NavBackStackEntry> iterable = (Iterable) ((State) first).getValue();
                Navigator navigator = (ScreenNavigator) second;
                SnapshotStateList snapshotStateList = (SnapshotStateList) third;
                // An entry is marked complete only if it is in neither the navigator's in-progress
                // transitions nor the snapshot list. Example: entries A, B and C with B in
                // transition and C in the list marks only A.
                for (NavBackStackEntry entry : iterable) {
                    if (!((List) navigator.getState().transitionsInProgress.source.getValue()).contains(entry) && !snapshotStateList.contains(entry)) {
                        navigator.getState().markTransitionComplete(entry);
                    }
                }
                return unitValue;
        }
    }
}
