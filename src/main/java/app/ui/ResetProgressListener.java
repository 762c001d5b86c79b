/*
 * Animator listener that turns off the indeterminate mode of the tab's pullProgress once the
 * animation ends, so it returns to normal progress display.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ResetProgressListener extends AnimatorListenerAdapter {
    public final TabFragment activity;

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        activity.pullProgress.setIndeterminate(false);
    }

    public ResetProgressListener(TabFragment act) {
        super();
        this.activity = act;
    }
}
