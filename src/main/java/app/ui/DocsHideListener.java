/*
 * When the closing scale animation ends, hides the document viewer and loads a blank page, so the
 * previous document no longer sits in the WebView.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class DocsHideListener extends AnimatorListenerAdapter {
    public final ConsentFragment consent;

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        consent.docsView.setVisibility(View.GONE);
        consent.docsWebView.loadUrl("about:blank");
    }

    public DocsHideListener(ConsentFragment consentFragment) {
        consent = consentFragment;
    }
}
