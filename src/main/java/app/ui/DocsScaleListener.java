/*
 * Copies the animator's current float into docsMain's X and Y scale on each update; the closing
 * animation uses it to shrink the viewer from 1 to 0.
 */
package app.ui;

import android.animation.ValueAnimator;

public class DocsScaleListener implements ValueAnimator.AnimatorUpdateListener {
    public final ConsentFragment consent;

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        consent.docsMain.setScaleX((Float) valueAnimator.getAnimatedValue());
        consent.docsMain.setScaleY((Float) valueAnimator.getAnimatedValue());
    }

    public DocsScaleListener(ConsentFragment consentFragment) {
        consent = consentFragment;
    }
}
