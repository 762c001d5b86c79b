/*
 * Animator listener that does nothing beyond the superclass at the end of an animation; the tab
 * passed to it is ignored.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SilentAnimListener extends AnimatorListenerAdapter {
    public SilentAnimListener(TabFragment tabFragment) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
    }
}
