/*
 * Finishes a collapse animation for its owner. When a run ends normally, the animator's final
 * value decides the outcome: 0 sends the owner back to state 0, and any other value keeps
 * animation state 2 and triggers a redraw.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CollapseAnimationListener extends AnimatorListenerAdapter {
    public boolean cancelled;
    public final CompositeItem owner;

    public CollapseAnimationListener(CompositeItem owner) {
        super();
        cancelled = false;
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled run skips the end
        // handling once and clears the flag for the next run.
        if (cancelled) {
            cancelled = false;
            return;
        }
        CompositeItem owner = this.owner;
        if (((Float) owner.animator.getAnimatedValue()).floatValue() == 0.0f) {
            owner.animationState = 0;
            owner.setState(0);
        } else {
            owner.animationState = 2;
            owner.view.invalidate();
        }
    }
}
