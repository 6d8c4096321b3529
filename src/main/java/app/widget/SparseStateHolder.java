/*
 * Holds a key set, a sparse array of entries and a count, with no behaviour.
 */
package app.widget;

import android.util.SparseArray;

import java.util.Set;

public final class SparseStateHolder {
    public Set keys;
    public SparseArray entries;
    public int count;
}
