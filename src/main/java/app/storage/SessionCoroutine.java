/*
 * Runs one of two short suspend bodies picked by kind: kind 0 reads the stored session string from
 * the SharedPreferences inside a TaggedHolder, and kind 1 cancels and drops the job kept on a
 * CoseException. invoke builds a fresh instance through create and runs its body immediately.
 */
package app.storage;

import android.content.SharedPreferences;

import cache.ClassDescriptorCache;

import callbacks.ResultChecks;
import callbacks.UnitValue;

import continuation.SingletonLambda2;

import cose.CoseException;

import coroutines.CoroutineScope;
import coroutines.Job;

import app.holder.TaggedHolder;

import lambdas.Function2;

import suspending.SuspendLambda;

public final class SessionCoroutine extends SuspendLambda implements Function2 {
    /**
     * 0 selects the session read; any other value selects job cancellation.
     */
    public final int kind;
    public final Object target;

    public SessionCoroutine(Object target, SingletonLambda2 completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final SingletonLambda2 create(Object value, SingletonLambda2 completion) {
        switch (this.kind) {
            case 0:
                return new SessionCoroutine((TaggedHolder) this.target, completion, 0);
            default:
                return new SessionCoroutine((CoseException) this.target, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Kind 0 returns the body's result, the session string or null; kind 1 returns the unit
        // value instead.
        int kind = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        SingletonLambda2 continuation = (SingletonLambda2) completion;
        switch (kind) {
            case 0:
                return ((SessionCoroutine) create(coroutineScope, continuation)).invokeSuspend(UnitValue.INSTANCE);
            default:
                SessionCoroutine sessionCoroutine = (SessionCoroutine) create(coroutineScope, continuation);
                UnitValue unitValue = UnitValue.INSTANCE;
                sessionCoroutine.invokeSuspend(unitValue);
                return unitValue;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                ResultChecks.throwOnFailure(result);
                SharedPreferences prefs = (SharedPreferences) ((ClassDescriptorCache) ((TaggedHolder) this.target).first).value;
                // Returns null when the key is absent, so a missing session stays distinct from
                // one stored as an empty string.
                if (prefs.contains("session")) {
                    return prefs.getString("session", "");
                }
                return null;
            default:
                ResultChecks.throwOnFailure(result);
                CoseException coseException = (CoseException) this.target;
                Job job = coseException.job;
                if (job != null) {
                    job.cancel(null);
                }
                // Clearing the field after cancel makes a later run find no job and skip the
                // cancel.
                coseException.job = null;
                return UnitValue.INSTANCE;
        }
    }
}
