/*
 * When an animation ends, sets the host's exitFullscreenButton to GONE, so the button leaves the
 * layout only after its animation has finished.
 */
package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideOnAnimEndListener extends AnimatorListenerAdapter {
    public final BrowserActivity host;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        host.exitFullscreenButton.setVisibility(View.GONE);
    }

    public HideOnAnimEndListener(BrowserActivity host) {
        super();
        this.host = host;
    }
}
