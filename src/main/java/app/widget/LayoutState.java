/*
 * Holds the flags for one layout pass and derives a position shift from the number of deleted
 * invisible items.
 */
package app.widget;

public final class LayoutState {
    public int deletedInvisibleCount;
    public boolean structureChanged;
    public boolean inPreLayout;
    public boolean runSimpleAnimations;
    public boolean runPredictiveAnimations;

    public final int getDeletedOffset() {
        // Only pre-layout applies the shift: with 3 deleted invisible items it returns -3, and
        // otherwise it returns 0.
        return inPreLayout ? 0 - deletedInvisibleCount : 0;
    }

    @Override
    public final String toString() {
        // Fields not held in this class print as fixed values.
        return v3.a_2.r(new StringBuilder("State{mTargetPosition=-1, mData=null, mItemCount=0, mIsMeasuring=false, mPreviousLayoutItemCount=0, mDeletedInvisibleItemCountSincePreviousLayout=").append(deletedInvisibleCount).append(", mStructureChanged=").append(structureChanged).append(", mInPreLayout=").append(inPreLayout).append(", mRunSimpleAnimations=").append(runSimpleAnimations).append(", mRunPredictiveAnimations="), runPredictiveAnimations, '}');
    }
}
