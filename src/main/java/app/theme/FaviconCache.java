/*
 * Stores and reads one PNG per host under a per-profile cache folder. putFavicon and getFavicon
 * both resolve the file through fileFor, so the scheme, path and host case of a URL do not change
 * which file is used. getIcon is the same lookup under another name.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.util.CodecUtil;

/**
 * Site icons of the profile, one PNG per host in cacheDir (named by the hash of the host).
 */
public class FaviconCache {

    /**
     * Both names refer to the same File object.
     */
    public final File cacheDir, directory;

    public FaviconCache(BrowserActivity activity) {
        cacheDir = directory = new File(activity.getCacheDir(), "favicons_" + activity.getProfileName());
    }

    /** The file for a URL's host; a bare host or host/path is read as http://. */
    public File fileFor(String url) {
        if (url == null) return null;
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null || host.isEmpty() ? null : new File(cacheDir, CodecUtil.hash(host.toLowerCase(Locale.ROOT)) + ".png");
    }

    public Bitmap getFavicon(String url) {
        File file = fileFor(url);
        return file == null || !file.isFile() ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public Bitmap getIcon(String url) {
        return getFavicon(url);
    }

    /** Stores the icon a page reported for its host. */
    public void putFavicon(String url, Bitmap icon) {
        File file = fileFor(url);
        // The folder is made on the first store. Compression and write exceptions are dropped, so
        // storing never fails the caller.
        if (file == null || icon == null || !(cacheDir.isDirectory() || cacheDir.mkdirs())) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ignored) {
        }
    }
}
