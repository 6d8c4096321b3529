/*
 * Captures the arguments of one of three composable calls: the edit-kit content and two user task
 * dialog layouts. Invoke replays the chosen call with the Composer and change flags. The first
 * constructor takes the variant from its caller, and the second always sets 0. Most Object fields
 * hold different types per variant and are cast back in invoke, while count and title keep their
 * types across all variants.
 */
package com.belnonia.instrument.features.create.edit;

import android.content.Context;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.belnonia.instrument.features.play.tasks.UserTask;
import com.belnonia.instrument.features.play.tasks.UserTaskDialogKt;

import da.c_2;

import java.util.List;
import java.util.Map;

import ra.l_2;
import ra.p_2;

public final class TaskDialogComposableLambda implements p_2 {
    public final int variant;
    public final Object content;
    /**
     * Holds an Integer for the task dialog variants and a String text for variant 0.
     */
    public final Object integerArg;
    public final Object task;
    public final int count;
    /**
     * Holds an a_2 for the dialog variants and an l_2 for variant 0; each case casts it back.
     */
    public final c_2 action;
    public final Object context;
    public final Object stateHolder;
    public final ra.q_2 slot;
    public final String title;

    /**
     * Stores content, an Integer, a Context and a scope, which case 1 and the default read. Case 0
     * casts integerArg to String and content to List, so this constructor fits only nonzero
     * variants.
     */
    public TaskDialogComposableLambda(Object content, Integer integerArg, UserTask task, int count, ra.a_2 action, Context context, ld.b0_2 scope, ra.q_2 slot, String title, int variant) {
        this.variant = variant;
        this.content = content;
        this.integerArg = integerArg;
        this.task = task;
        this.count = count;
        this.action = action;
        this.context = context;
        this.stateHolder = scope;
        this.slot = slot;
        this.title = title;
    }

    /**
     * Always sets variant 0. The map goes into task, and the two callbacks into context and
     * stateHolder, the slots case 0 reads them from.
     */
    public TaskDialogComposableLambda(List list, String title, Map map, String text, l_2 action, ra.q_2 slot, p_2 firstCallback, p_2 secondCallback, int count) {
        this.variant = 0;
        this.content = list;
        this.title = title;
        this.task = map;
        this.integerArg = text;
        this.action = action;
        this.slot = slot;
        this.context = firstCallback;
        this.stateHolder = secondCallback;
        this.count = count;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.variant) {
            case 0: {
                List list = (List) this.content;
                String title = this.title;
                Map map = (Map) this.task;
                String text = (String) this.integerArg;
                l_2 action = (l_2) this.action;
                ra.q_2 composableContent = this.slot;
                p_2 firstCallback = (p_2) this.context;
                p_2 secondCallback = (p_2) this.stateHolder;
                int count = this.count;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;
                return EditKitContentKt.recomposeEditKitContent(list, title, map, text, action, composableContent, firstCallback, secondCallback, count, composer, changed);
            }
            // Case 1 treats content as a ScrollState, while the default treats the same field as a
            // Modifier. Otherwise both pass identical arguments to their dialog functions.
            case 1: {
                Integer integer = (Integer) this.integerArg;
                Context context = (Context) this.context;
                int count = this.count;
                ra.q_2 composableContent = this.slot;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;
                return UserTaskDialogKt.scrollableDialogBody((ScrollState) this.content, integer, (UserTask) this.task, count, (ra.a_2) this.action, context, (ld.b0_2) this.stateHolder, composableContent, this.title, composer, changed);
            }
            // Any variant other than 0 or 1, for example 2, reaches this case.
            default: {
                Modifier modifier = (Modifier) this.content;
                Integer integer = (Integer) this.integerArg;
                Context context = (Context) this.context;
                int count = this.count;
                ra.q_2 composableContent = this.slot;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;
                return UserTaskDialogKt.userTaskDialogContent(modifier, integer, (UserTask) this.task, count, (ra.a_2) this.action, context, (ld.b0_2) this.stateHolder, composableContent, this.title, composer, changed);
            }
        }
    }
}
