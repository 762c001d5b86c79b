/*
 * Calls WebView.setDataDirectorySuffix at most once per process, on API 28 and above, and records
 * the suffix used.
 */
package app.theme;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

/**
 * Gives each profile its own WebView data directory (app_webview_<profile>, cache/webview_<profile>)
 * where the platform allows a data directory suffix (API 28+). The suffix can be set once per
 * process, before the first WebView or CookieManager use.
 */
public class WebViewDataMigrator {

    /**
     * Set only after the platform call; while non-null, later calls for other profiles change
     * nothing.
     */
    public static String suffix;

    public static synchronized void setDataDirectorySuffix(Context context, String profile) {
        // Inside the synchronized method, so two threads cannot both pass the null check; the
        // first profile's suffix is the one the process keeps.
        if (supportsDataDirectorySuffix() && suffix == null) {
            WebView.setDataDirectorySuffix(profile);
            suffix = profile;
        }
    }

    public static boolean supportsDataDirectorySuffix() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
