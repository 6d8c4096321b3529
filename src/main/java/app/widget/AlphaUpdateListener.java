/*
 * Drives a fade: on each animation frame it turns the animator's float fraction into a 0–255
 * alpha, applies it to both of the owner's drawables, and asks the owner's view to redraw.
 */
package app.widget;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CompositeItem owner;

    public AlphaUpdateListener(CompositeItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The fraction is truncated, not rounded, so 0.5 gives 127.
        int alpha = (int) (((Float) animation.getAnimatedValue()).floatValue() * 255.0f);
        CompositeItem owner = this.owner;
        owner.foregroundDrawable.setAlpha(alpha);
        owner.backgroundDrawable.setAlpha(alpha);
        owner.view.invalidate();
    }
}
