/*
 * On each frame, sets docsMain's X and Y scale to the animator's current float; it is the update
 * listener of the opening animation that starts when a legal link is tapped.
 */
package app.ui;

import android.animation.ValueAnimator;

public class ConsentScaleListener implements ValueAnimator.AnimatorUpdateListener {
    public final ConsentFragment consent;

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        consent.docsMain.setScaleX((Float) valueAnimator.getAnimatedValue());
        consent.docsMain.setScaleY((Float) valueAnimator.getAnimatedValue());
    }

    public ConsentScaleListener(ConsentFragment consentFragment) {
        consent = consentFragment;
    }
}
