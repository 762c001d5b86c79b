/*
 * Animator listener that sets the tab's dropView to GONE once the animation finishes, so the view
 * stays visible while it animates and leaves the layout afterwards.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideOnEndListener extends AnimatorListenerAdapter {
    public final TabFragment activity;

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        activity.dropView.setVisibility(View.GONE);
    }

    public HideOnEndListener(TabFragment act) {
        super();
        this.activity = act;
    }
}
