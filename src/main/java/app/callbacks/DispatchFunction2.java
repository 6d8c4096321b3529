/*
 * Wraps several two-argument callbacks in one Function2: kind chooses the branch and target
 * carries the value that branch captured. Kinds 0, 1 and the default emit Compose content from a
 * composer and change flags, case 0 inline and the others through helpers. Kinds 2 and 3 search a
 * CharSequence from a start index for any of the target's characters or strings, returning the
 * position with the match length, or null. Kind 4 is one step of a fold over coroutine context
 * elements. It counts elements that match the collector's context and rejects emissions from a job
 * other than the collecting one.
 */
package app.callbacks;

import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.belnonia.instrument.InstrumentRootKt;
import com.belnonia.instrument.core.config.InstrumentConfig;
import com.belnonia.instrument.features.play.audio.AudioSubTab;
import com.belnonia.instrument.features.play.audio.AudioTabContentKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.percussao.MainActivity;

import callbacks.BooleanFlagItem;
import callbacks.UnitValue;

import collections.ListUtils;

import context.ContextElement;
import context.ContextKey;

import coroutines.CoroutineJob;
import coroutines.JobKey;
import coroutines.JobState;
import coroutines.ParentLink;

import flow.CheckedCollector;

import java.util.Iterator;
import java.util.List;

import lambdas.Function2;

import ranges.IndexRange;
import ranges.Progression;

import scopes.ScopedCoroutine;

import text.StringSearch;

public final class DispatchFunction2 implements Function2{
    public final int kind;

    /**
     * The type depends on kind: an InstrumentConfig for 0, a SnackbarHostState for 1, a char array
     * for 2, a list of strings for 3, a CheckedCollector for 4 and an AudioSubTab otherwise.
     */
    public final Object target;

    public DispatchFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object arg0, Object arg1) {
        int intValue;
        switch(this.kind) {
            case 0: {
                Composer composer = (Composer)arg0;
                intValue = (Integer)arg1;
                int stable = MainActivity.$stable;
                // The body is skipped only when the low two bits of the change flags equal 2 and
                // the composer allows skipping. For example, flags 6 (binary 110) with skipping
                // allowed go to skipToGroupEnd, while flags 1 always compose InstrumentRoot.
                if ((intValue & 3) != 2 || !composer.getSkipping()) {
                    // The start and end trace calls are each guarded by isTraceInProgress, so a
                    // trace event brackets the call only while tracing runs.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(77191971, intValue, -1, "com.belnonia.percussao.MainActivity.onCreate.<anonymous> (MainActivity.kt:74)");
                    }

                    InstrumentRootKt.InstrumentRoot((InstrumentConfig)this.target, composer, InstrumentConfig.$stable);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return UnitValue.INSTANCE;
            }
            case 1:
                return LoopsTabContentKt.invokeSnackbarHost((SnackbarHostState)this.target, (Composer)arg0, (Integer)arg1);
            case 2: {
                CharSequence text = (CharSequence)arg0;
                intValue = (Integer)arg1;
                text.getClass();
                // The search starts at intValue with case-sensitive matching (false). A hit
                // becomes the pair (index, 1), because a single character always spans one
                // position; no hit returns null.
                int index = StringSearch.indexOfAny(text, (char[])this.target, intValue, false);
                if (index >= 0) {
                    return new BooleanFlagItem(index, 1);
                }

                return null;
            }
            case 3: {
                CharSequence text = (CharSequence)arg0;
                intValue = (Integer)arg1;
                text.getClass();
                List strings = (List)this.target;
                BooleanFlagItem match;
                search: {
                    // With exactly one candidate, the whole search is delegated to
                    // StringSearch.indexOf from intValue; otherwise each position is scanned by
                    // hand below.
                    if (strings.size() == 1) {
                        String string = (String)ListUtils.single(strings);
                        int index = StringSearch.indexOf(text, string, intValue, false, 4);
                        if (index < 0) {
                            match = null;
                        } else {
                            match = new BooleanFlagItem(index, string);
                        }
                    } else {
                        // A negative start is clamped to 0 before the range is built, so a start
                        // of -5 scans from position 0.
                        if (intValue < 0) {
                            intValue = 0;
                        }

                        Progression indexRange = new IndexRange(intValue, text.length(), 1);
                        // Real Strings are compared with String.regionMatches and other
                        // CharSequences with StringSearch.regionMatches; apart from that, the two
                        // loops follow the same steps.
                        boolean isString = text instanceof String;
                        int step = indexRange.step;
                        int last = indexRange.last;
                        if (isString) {
                            if (step > 0 && intValue <= last || step < 0 && last <= intValue) {
                                while(true) {
                                    String found = null;
                                    Iterator candidates = strings.iterator();
                                    // Candidates are tried in list order, and the first that
                                    // matches at this position wins. With candidates "ab" then
                                    // "abc" and text "abcd", position 0 yields "ab" even though
                                    // "abc" also matches.
                                    while(candidates.hasNext()) {
                                        String candidate = (String)candidates.next();
                                        if (candidate.regionMatches(0, (String)text, intValue, candidate.length())) {
                                            found = candidate;
                                            break;
                                        }
                                    }

                                    if (found != null) {
                                        match = new BooleanFlagItem(intValue, found);
                                        break search;
                                    }

                                    // Comparing with last before adding step ends the scan right
                                    // after the final position has been tested.
                                    if (intValue == last) {
                                        break;
                                    }

                                    intValue += step;
                                }
                            }
                        } else if (step > 0 && intValue <= last || step < 0 && last <= intValue) {
                            while(true) {
                                String found = null;
                                Iterator candidates = strings.iterator();
                                while(candidates.hasNext()) {
                                    String candidate = (String)candidates.next();
                                    if (StringSearch.regionMatches(candidate, 0, text, intValue, candidate.length(), false)) {
                                        found = candidate;
                                        break;
                                    }
                                }

                                if (found != null) {
                                    match = new BooleanFlagItem(intValue, found);
                                    break search;
                                }

                                if (intValue == last) {
                                    break;
                                }

                                intValue += step;
                            }
                        }

                        // Reached when the range is empty or when no position matched any
                        // candidate.
                        match = null;
                    }
                }

                if (match != null) {
                    Object matchedString = match.second;
                    // Turns the (index, string) match into (index, length); a match of "abc" at 5
                    // becomes (5, 3).
                    return new BooleanFlagItem(match.first, ((String) matchedString).length());
                }
                return null;
            }
            case 4: {
                CheckedCollector collector = (CheckedCollector)this.target;
                // count is the running total passed in, and element is one entry of the emission
                // context. Each entry is compared with the entry of the same key in the
                // collector's own context.
                int count = (Integer)arg0;
                ContextElement element = (ContextElement)arg1;
                ContextKey key = element.getKey();
                ContextElement collectElement = collector.collectContext.get(key);
                if (key == JobKey.INSTANCE) {
                    CoroutineJob collectJob = (CoroutineJob)collectElement;
                    CoroutineJob job = (CoroutineJob)element;
                    Object emissionParent = null;
                    // Skip scoped coroutines to find the job that really owns the emission
                    while (job != null) {
                        // The walk stops at the collecting job or at the first job that is not a
                        // ScopedCoroutine. A scoped job with no parent link leaves emissionParent
                        // null.
                        if (job == collectJob || !(job instanceof ScopedCoroutine)) {
                            emissionParent = job;
                            break;
                        }
                        ScopedCoroutine scope = (ScopedCoroutine)job;
                        ParentLink link = (ParentLink)JobState.PARENT_HANDLE.get(scope);
                        if (link != null) {
                            job = link.getParent();
                            continue;
                        }
                        job = null;
                    }
                    // Any emission whose owning job differs from the collecting job throws,
                    // including a null owner when the collector has a job; when both are null, the
                    // check passes.
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString());
                    }
                    // The job entry adds to the count only when the collector's context holds a
                    // job.
                    if (collectJob != null) {
                        count++;
                    }
                } else if (element != collectElement) {
                    // A mismatch on any other key sets the count to Integer.MIN_VALUE, so later
                    // increments keep it negative; one mismatch followed by two matches gives
                    // MIN_VALUE + 2.
                    count = Integer.MIN_VALUE;
                } else {
                    count++;
                }
                return count;
            }
            // Any kind other than 0 to 4 recomposes the audio sub-tab held in target.
            default:
                return AudioTabContentKt.recomposeSubTab((AudioSubTab)this.target, (Composer)arg0, (Integer)arg1);
        }
    }

}
