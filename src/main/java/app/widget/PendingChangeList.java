/*
 * Keeps eleven queues of pending change records and drains them in a fixed order.
 * hasPendingChanges reports whether any queue holds an entry. runPendingChanges walks each queue
 * from its last element. A non-empty queue ends the run through a helper call and a throw, except
 * in deferredNulls, where null entries are removed one by one. pendingUpdates, pendingTails and
 * pendingDeletes hold nested lists, and it is the contents of those inner lists that get checked.
 */
package app.widget;

import java.util.ArrayList;

public final class PendingChangeList extends ChangeListBase {
    public ArrayList deferredRemoves;
    public ArrayList pendingMoves;
    public ArrayList deferredInserts;
    public ArrayList deferredNulls;
    public ArrayList pendingGroups;
    public ArrayList pendingSlots;
    public ArrayList pendingPrepends;
    public ArrayList pendingAnchors;
    public ArrayList pendingUpdates;
    public ArrayList pendingTails;
    public ArrayList pendingDeletes;

    /**
     * Returns normally only when the list is empty; otherwise it throws whatever the helper builds
     * from the last index and the list itself.
     */
    public static void checkEmpty(ArrayList disposableHandles) {
        int i = disposableHandles.size() - 1;
        if (i >= 0) {
            throw androidx.compose.runtime.changelist.a_2.j(i, disposableHandles);
        }
    }

    @Override
    public final void runPendingChanges() {
        ArrayList deferredRemoves = this.deferredRemoves;
        ArrayList pendingTails = this.pendingTails;
        ArrayList pendingDeletes = this.pendingDeletes;
        ArrayList deferredInserts = this.deferredInserts;
        // Deferred inserts are checked first, so any entry here stops the run before the other
        // queues are touched.
        int lastInsert = deferredInserts.size() - 1;
        if (lastInsert >= 0) {
            androidx.compose.runtime.changelist.a_2.u(deferredInserts.get(lastInsert));
            throw null;
        }
        ArrayList deferredNulls = this.deferredNulls;
        // Walking from the end means each removal leaves the lower indices unchanged; with [null,
        // null] and no listener, both slots are removed. A non-null entry calls a helper and
        // returns, leaving it and every earlier entry in place.
        int index = deferredNulls.size() - 1;
        while (index >= 0) {
            if (deferredNulls.get(index) != null) {
                com.google.firebase.messaging.b_2.e();
                return;
            }
            if (listener != null) {
                throw null;
            }
            deferredNulls.remove(index);
            index--;
        }
        ArrayList pendingAnchors = this.pendingAnchors;
        ArrayList pendingPrepends = this.pendingPrepends;
        ArrayList pendingGroups = this.pendingGroups;
        ArrayList pendingSlots = this.pendingSlots;
        ArrayList callbacks = this.callbacks;
        ArrayList pendingMoves = this.pendingMoves;
        int lastRemove = deferredRemoves.size() - 1;
        if (lastRemove >= 0) {
            throw androidx.compose.runtime.changelist.a_2.j(lastRemove, deferredRemoves);
        }
        int lastMove = pendingMoves.size() - 1;
        if (lastMove >= 0) {
            androidx.compose.runtime.changelist.a_2.u(pendingMoves.get(lastMove));
            throw null;
        }
        // After the checks above and this clear, only groups, slots, prepends, anchors, updates,
        // tails or deletes can still make hasPendingChanges true.
        pendingMoves.clear();
        if (hasPendingChanges()) {
            ArrayList pendingUpdates = this.pendingUpdates;
            // An outer list that holds only empty inner lists passes; only an inner list with
            // elements stops the run.
            int updateIndex = pendingUpdates.size() - 1;
            while (true) {
                if (updateIndex < 0) {
                    break;
                }
                ArrayList list = (ArrayList) pendingUpdates.get(updateIndex);
                int last = list.size() - 1;
                if (last >= 0) {
                    androidx.compose.runtime.changelist.a_2.u(list.get(last));
                    throw null;
                }
                updateIndex--;
            }
            int tailIndex = pendingTails.size() - 1;
            while (true) {
                if (tailIndex < 0) {
                    break;
                }
                ArrayList list = (ArrayList) pendingTails.get(tailIndex);
                int last = list.size() - 1;
                if (last >= 0) {
                    throw androidx.compose.runtime.changelist.a_2.j(last, list);
                }
                tailIndex--;
            }
            int deleteIndex = pendingDeletes.size() - 1;
            while (true) {
                if (deleteIndex < 0) {
                    break;
                }
                ArrayList list = (ArrayList) pendingDeletes.get(deleteIndex);
                int last = list.size() - 1;
                if (last >= 0) {
                    androidx.compose.runtime.changelist.a_2.u(list.get(last));
                    throw null;
                }
                deleteIndex--;
            }
            checkEmpty(pendingSlots);
            checkEmpty(pendingGroups);
            checkEmpty(pendingPrepends);
            checkEmpty(pendingAnchors);
            // The inherited callbacks list is checked and cleared only inside this branch, so
            // callbacks stay queued when no other queue has entries.
            if (callbacks.size() > 0) {
                throw androidx.compose.runtime.changelist.a_2.j(0, callbacks);
            }
            callbacks.clear();
        }
    }

    @Override
    public final boolean hasPendingChanges() {
        // Eleven queues are checked here; the inherited callbacks list is not one of them.
        return !deferredRemoves.isEmpty() || !pendingMoves.isEmpty() || !deferredInserts.isEmpty() || !deferredNulls.isEmpty() || !pendingGroups.isEmpty() || !pendingSlots.isEmpty() || !pendingPrepends.isEmpty() || !pendingAnchors.isEmpty() || !pendingUpdates.isEmpty() || !pendingTails.isEmpty() || !pendingDeletes.isEmpty();
    }
}
