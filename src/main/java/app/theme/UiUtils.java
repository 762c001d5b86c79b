/*
 * Gathers static formatters and parsers together with instance helpers that act on one
 * BrowserActivity's window, keyboard, toasts, intents and temp folder. The three static Matchers
 * are shared objects, so each method using one locks it from reset until its groups are read. The
 * toast helpers post to the UI thread, so worker threads can call them. Values the profile owns go
 * through the activity's own prefs store, while the SharedPreferences fields hold app-wide values.
 */
package app.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browser.BrowserActivity;

/**
 * Small helpers shared by the browser screens. The instance belongs to one BrowserActivity: its
 * prefs are the process-wide "NEON_GLOBAL" SharedPreferences (consent, session counter, rating),
 * while getString/put/getThemePreference go to the profile's ConfigDatabase.
 */
public class UiUtils {

    /** Media type at the start of a Content-Type value, e.g. "image/png" of "image/png; q=1". */
    public static final Matcher mimeTypeMatcher = Pattern.compile("^\\s*([a-zA-Z0-9.+_\\-]+/[a-zA-Z0-9.+_\\-]+)").matcher("");
    /** data:[<mediatype>][;base64],<data> */
    public static final Matcher dataUriMatcher = Pattern.compile("^data:([^,]*?)(;base64)?,(.*)$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher("");
    /** A profile letter code as used in the profile activity names. */
    public static final Matcher profileCodeMatcher = Pattern.compile("^[A-Z]+$").matcher("");

    public final BrowserActivity activity;
    public final SharedPreferences prefs;
    /**
     * Both names point to one Editor taken at construction, so edits through either land in the
     * same pending batch.
     */
    public final SharedPreferences.Editor prefsEditor, editor;
    /**
     * Mirrors the last setFullscreen call; it is never read back from the window.
     */
    public boolean fullscreen;

    public UiUtils(BrowserActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("NEON_GLOBAL", Context.MODE_PRIVATE);
        prefsEditor = editor = prefs.edit();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long unixTime() {
        return currentTimeSeconds();
    }

    /**
     * Splits a data: URI into {media type, encoding ("base64" or ""), payload}; null for anything
     * else. An empty media type stands for text/plain.
     */
    public static String[] parseDataUri(String uri) {
        if (uri == null) return null;
        // A Matcher keeps state between reset and group, so the lock stops another thread from
        // resetting the shared matcher in between.
        synchronized (dataUriMatcher) {
            // matches needs the whole string. "data:text/plain;charset=utf-8,hi" gives
            // {"text/plain;charset=utf-8", "", "hi"}, with parameters kept in the type.
            // "data:;base64,xyz" gives {"text/plain", "base64", "xyz"}.
            if (!dataUriMatcher.reset(uri).matches()) return null;
            String type = dataUriMatcher.group(1);
            return new String[]{type.isEmpty() ? "text/plain" : type,
                    dataUriMatcher.group(2) == null ? "" : "base64", dataUriMatcher.group(3)};
        }
    }

    /** The bare, lower-case media type of a Content-Type value, or the fallback without one. */
    public static String getMimeType(String contentType, String fallback) {
        if (contentType == null) return fallback;
        synchronized (mimeTypeMatcher) {
            // find with the ^ anchor lets leading spaces through and stops at the first character
            // outside the token set. " Image/PNG; q=1" gives "image/png"; a value without a slash
            // gives the fallback.
            return mimeTypeMatcher.reset(contentType).find() ?
                    mimeTypeMatcher.group(1).toLowerCase(Locale.ROOT) : fallback;
        }
    }

    public static Spanned fromHtmlCompat(String html) {
        // The one-argument fromHtml is deprecated from API 24; FROM_HTML_MODE_LEGACY keeps its
        // output there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the profile's browser activity (com.dralatix.neon.profile.<user>$Main) in its own task,
     * as a VIEW of the URL when one is given.
     */
    public static void openProfile(Context context, String user, String url) {
        Intent intent = new Intent();
        // user must be the profile part of the activity name. A name with no matching activity
        // makes startActivity throw ActivityNotFoundException, which is not caught here.
        intent.setClassName(context, "com.dralatix.neon.profile." + user + "$Main");
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (url != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    public static long percentOf(long value, int percent) {
        // Multiplies before dividing, so small percentages keep precision: percentOf(250, 3) is
        // 750 / 100 = 7. value * percent must fit in a long.
        return value * percent / 100L;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** E.g. 1536 with base 1024 gives "1.5 KB"; values under the base stay in bytes: "512 B". */
    public static String formatBytes(long bytes, int base) {
        if (bytes < base) return bytes + " B";
        // The unit index is the floor of the logarithm in the given base. 1536 with base 1024
        // gives about 1.06, so unit 1 and "K". 5,000,000 with base 1000 gives about 2.23, so unit
        // 2 and "5.0 MB".
        int unit = (int) (Math.log(bytes) / Math.log(base));
        return String.format(Locale.ROOT, "%.1f %sB", bytes / Math.pow(base, unit), "KMGTPE".charAt(unit - 1));
    }

    /** Compact time left, e.g. 45 gives "45s", 125 gives "2m 5s", 3720 gives "1h 2m". */
    public static String formatSeconds(int seconds) {
        // Integer division truncates: 3599 gives "59m 59s", and 3660 gives "1h 1m" with the
        // seconds dropped.
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m " + (seconds % 60) + "s";
        return (seconds / 3600) + "h " + (seconds % 3600 / 60) + "m";
    }

    /** Clock style, e.g. 65 gives "1:05" and 3725 gives "1:02:05". */
    public static String formatDuration(int seconds) {
        // Minutes are not zero-padded below an hour, so 5 gives "0:05".
        if (seconds < 3600)
            return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String formatDate(String pattern, long unixSeconds) {
        // Seconds are scaled to milliseconds; the default time zone and locale shape the text.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(unixSeconds * 1000L));
    }

    public void showToastResource(final int resId) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so worker threads may
        // call these helpers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToastText(final CharSequence text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as showToastResource, but with the long duration.
     */
    public void showMessage(final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean hasPermission(String permission) {
        // From API 29 downloads are saved through MediaStore or a chosen folder, which need no
        // write permission (from API 33 it is never granted to this target).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) return true;
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Starts the profile's service with the bundle (its "action" and arguments) as extras. */
    public void startServiceWith(Class<?> service, Bundle extras) {
        Intent intent = new Intent(activity, service);
        // Every key of the bundle becomes an intent extra.
        intent.putExtras(extras);
        activity.startService(intent);
    }

    /**
     * The profile's temp directory files/tmp.<profile>, shared by the download service's partial
     * files and other temp files (TempFileCleaner sweeps it). With create it is made when missing;
     * with writable null is returned unless it is a writable directory.
     */
    public File getTempDir(boolean create, boolean writable) {
        // The profile name is lower-cased, so names differing only in case share one folder.
        File dir = new File(activity.getFilesDir(), "tmp." + activity.getProfileName().toLowerCase(Locale.ROOT));
        // A failed mkdirs is not reported here; only the writable check below notices it.
        if (create && !dir.exists())
            dir.mkdirs();
        if (writable && !(dir.isDirectory() && dir.canWrite()))
            return null;
        return dir;
    }

    /** The stored theme colour, or null to follow the system. */
    public Integer getThemePreference() {
        String value = activity.prefs.get("theme");
        // Integer.valueOf throws NumberFormatException when the stored value is not a decimal
        // integer.
        return value == null ? null : Integer.valueOf(value);
    }

    public String getString(String key) {
        // Reads the profile's own store on the activity, not the app-wide prefs field.
        return activity.prefs.get(key);
    }

    public boolean put(String key, String value) {
        return activity.prefs.put(key, value);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean enable) {
        fullscreen = enable;
        // FLAG_FULLSCREEN hides the status bar for the window. The decor flags also hide the
        // navigation bar, and IMMERSIVE_STICKY lets a swipe show the bars briefly without leaving
        // this mode.
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /** Focuses the view and shows the soft keyboard for it, or hides the keyboard. */
    public void showKeyboard(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus moves to the view in both cases, including when hiding.
        view.requestFocus();
        if (show)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the token of the same window.
        imm.hideSoftInputFromWindow((focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken(), 0);
    }

    public void shareText(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The subject is also the chooser's title, so both show the same text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public void openInPlayStore(String packageName) {
        // A market: link needs a store app. Without one, the web page of the same package opens
        // instead, and that second start is not caught.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
