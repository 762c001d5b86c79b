/*
 * Shows the consent screen, which has a text with legal links, a crash-report checkbox and an
 * agree button. Tapping a link (handled by LegalLinkSpan) loads a page into docsWebView and scales
 * docsMain up. Tapping the viewer area or pressing back scales it down, and DocsHideListener then
 * hides the viewer and blanks the page. Agreeing stores the checkbox state under "consent" and
 * resumes browser startup.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.neon.R;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

public class ConsentFragment extends BaseFragment {
    /**
     * Both the opening and closing scale animations use this one animator; each open or close
     * cancels it and replaces it.
     */
    public ValueAnimator docsAnimator;
    public View docsBack;
    public ProgressBar docsProgress;
    public WebView docsWebView;
    public View docsMain;
    public View docsView;

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        docsView = root.findViewById(R.id.consent_docs_view);
        docsBack = root.findViewById(R.id.consent_docs_back);
        docsMain = root.findViewById(R.id.consent_docs_main);
        docsProgress = root.findViewById(R.id.consent_docs_prog);
        docsWebView = root.findViewById(R.id.consent_docs_http);
        // Tapping the viewer area closes it, but only while it is visible; consumeBack starts the
        // same close through performClick.
        docsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (docsView.getVisibility() == View.VISIBLE) {
                    docsBack.setAlpha(0.8f);
                    docsBack.animate().alpha(0.0f).setDuration(400).start();
                    // Scale is reset to full before animating from 1 to 0, so the close starts
                    // from full size even if an opening animation was cut short.
                    docsMain.setScaleX(1.0f);
                    docsMain.setScaleY(1.0f);
                    if (docsAnimator != null) {
                        docsAnimator.cancel();
                    }
                    docsAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    docsAnimator.addUpdateListener(new DocsScaleListener(ConsentFragment.this));
                    docsAnimator.addListener(new DocsHideListener(ConsentFragment.this));
                    docsAnimator.setDuration(400);
                    docsAnimator.start();
                }
            }
        });
        docsMain.setClipToOutline(true);
        docsWebView.setWebChromeClient(new WebChromeClient());
        docsWebView.setWebViewClient(new WebViewClient() {
            // The progress bar shows until the page finishes. Only then is the WebView made
            // visible, because LegalLinkSpan sets it INVISIBLE while loading.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                docsProgress.setVisibility(View.GONE);
                docsWebView.setVisibility(View.VISIBLE);
            }
        });
        WebSettings webSettings = docsWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        // Text is shown at 75 percent, and pinch zoom stays available without on-screen zoom
        // buttons.
        webSettings.setTextZoom(75);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        TextView textView = root.findViewById(R.id.consent_docs_text);
        String html = getBrowser().getString(R.string.consent_tos_pp);
        SpannableStringBuilder sb = new SpannableStringBuilder(UiUtils.fromHtmlCompat(html));
        // Each URLSpan from the HTML string is replaced by three spans with the same range and
        // flags: LegalLinkSpan for the tap, NoUnderlineSpan to drop the underline, and a fixed
        // colour span. The original is removed, so a tap no longer opens its URL directly.
        URLSpan[] spans = sb.getSpans(0, sb.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            int flags = sb.getSpanFlags(span);
            LegalLinkSpan legalLinkSpan = new LegalLinkSpan(this, span);
            sb.setSpan(legalLinkSpan, start, end, flags);
            sb.setSpan(new NoUnderlineSpan(this), start, end, flags);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#0858CF")), start, end, flags);
            sb.removeSpan(span);
        }
        textView.setText(sb);
        // LinkMovementMethod is what lets taps on ClickableSpans reach LegalLinkSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The whole crash row toggles its checkbox, so a tap on the label also counts.
        root.findViewById(R.id.consent_crash).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox tick = root.findViewById(R.id.consent_crash_tick);
                tick.toggle();
            }
        });
        root.findViewById(R.id.consent_agree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The consent preference records only whether the crash box was ticked, and
                // startup continues right after apply.
                getBrowser().settings.prefsEditor
                        .putBoolean("consent", ((CheckBox) root.findViewById(R.id.consent_crash_tick))
                                .isChecked()).apply();
                getBrowser().continueStartup();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getBrowser(), inflater, R.layout.fragment_consent,
                container, false);
    }

    /**
     * Back closes the document viewer if it is open and reports the event as handled. Otherwise it
     * returns false, so back handling goes on elsewhere.
     */
    @Override
    public boolean consumeBack() {
        if (docsView.getVisibility() != View.VISIBLE) {
            return false;
        }
        docsView.performClick();
        return true;
    }
}
