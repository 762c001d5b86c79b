/*
 * When an animation ends, schedules BrowserActivity.hideExitButton for the host to run 2000 ms
 * later. Posting through exitFullscreenButton puts the call on that view's UI thread queue.
 */
package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimEndDelayListener extends AnimatorListenerAdapter {
    public final BrowserActivity host;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        host.exitFullscreenButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserActivity.hideExitButton(host);
            }
        }, 2000L);
    }

    public AnimEndDelayListener(BrowserActivity host) {
        super();
        this.host = host;
    }
}
