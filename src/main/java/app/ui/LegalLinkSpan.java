/*
 * Click target for the consent text's links: a "#pp" or "#tos" link opens the matching document
 * page inside ConsentFragment's viewer, and any other link does nothing. On open, the backdrop
 * fades to 0.8 alpha over 500 ms and docsMain grows from scale 0 to 1 with an overshoot.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.Objects;

public class LegalLinkSpan extends ClickableSpan {
    public final ConsentFragment consent;
    public final URLSpan span;

    @Override
    public void onClick(View v) {
        String url = span.getURL();
        Objects.requireNonNull(consent);
        String val;
        // A null URL and any unknown fragment both leave val null, which skips the whole opening
        // sequence.
        if (url != null) {
            if (url.equals("#pp")) {
                val = "https://browser.example/docs/privacy-policy.html";
            } else if (url.equals("#tos")) {
                val = "https://browser.example/docs/terms-of-service.html";
            } else {
                val = null;
            }
        } else {
            val = null;
        }
        if (val != null) {
            consent.docsBack.setAlpha(0.0f);
            consent.docsBack.animate().alpha(0.8f).setDuration(500).start();
            consent.docsMain.setScaleX(0.0f);
            consent.docsMain.setScaleY(0.0f);
            consent.docsProgress.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the WebView's layout while it loads; ConsentFragment's
            // onPageFinished later shows it and hides the progress bar.
            consent.docsWebView.setVisibility(View.INVISIBLE);
            consent.docsWebView.loadUrl(val);
            consent.docsView.setVisibility(View.VISIBLE);
            // Cancelling first keeps a still-running close animation from also writing docsMain's
            // scale.
            if (consent.docsAnimator != null) {
                consent.docsAnimator.cancel();
            }
            consent.docsAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            consent.docsAnimator.addUpdateListener(new ConsentScaleListener(consent));
            consent.docsAnimator.setInterpolator(new OvershootInterpolator());
            consent.docsAnimator.setDuration(500);
            consent.docsAnimator.start();
        }
    }

    public LegalLinkSpan(ConsentFragment consent, URLSpan span) {
        this.consent = consent;
        this.span = span;
    }
}
