/*
 * Closes a tab whose page has no history in either direction and whose body holds no text, by
 * asking the page itself to close.
 */
package app.ui;

import android.webkit.ValueCallback;

public class CloseEmptyTabRunnable implements Runnable {
    public final TabFragment tab;

    @Override
    public void run() {
        if (tab.webView.canGoBack() || tab.webView.canGoForward()) {
            return;
        }
        tab.webView.evaluateJavascript("document.body.innerText.length", new ValueCallback() {
            public void onReceiveValue(Object o) {
                String s = (String) o;
                // evaluateJavascript returns the result as JSON text, so a zero length arrives as
                // "0"; a null or "null" result also counts as empty.
                if (s == null || "0".equals(s) || "null".equals(s)) {
                    tab.webView.evaluateJavascript("window.close()", null);
                }
            }
        });
    }

    public CloseEmptyTabRunnable(TabFragment tabFragment) {
        tab = tabFragment;
    }
}
