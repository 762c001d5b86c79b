/*
 * Turns text or a file's bytes into an MD5 digest written as hex and reports any failure as null
 * instead of throwing. It also passes feature checks straight to the WebView library. Both hash
 * methods share hex for the final formatting.
 */
package app.util;

import androidx.webkit.WebViewFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Hashes for cache keys and downloaded files, and the WebView feature check.
 */
public class CodecUtil {

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            // Any exception, including a null text, ends in null, so callers must check the result
            // before using it as a key.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** MD5 of the file's bytes as 32 lower-case hex digits, or null when it cannot be read. */
    public static String fileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reads 8 KiB at a time, so a large download is never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                md.update(buffer, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isFeatureSupported(String feature) {
        return WebViewFeature.isFeatureSupported(feature);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // b & 0xff stops negative bytes from sign-extending, so -1 prints as ff, and %02x pads 10
        // to 0a, so every byte gives exactly two digits.
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
