/*
 * Fetches the image at menu.src into a timestamp-named file in the app temp directory on a
 * background thread, then posts a PostDownloadRunnable to the UI thread with the outcome. A data
 * URI is decoded from Base64 directly, while any other source is downloaded through the activity's
 * OkHttp client with the source's user agent. Every exception is swallowed and leaves saved false,
 * so the UI side reports failure.
 */
package app.dialog;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import app.theme.DownloadHelper;
import app.theme.UiUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadThread extends Thread {
    final ContextMenuFragment menu;
    /**
     * Holds action id 11, 12 or 13, which PostDownloadRunnable reads back.
     */
    final Integer action;

    public DownloadThread(ContextMenuFragment menu, Integer action) {
        this.menu = menu;
        this.action = action;
    }

    @Override
    public void run() {
        super.run();
        File file = null;
        boolean saved = false;
        // The default type, kept when no usable type is found. It is also what reaches the UI when
        // nothing was saved.
        String mimetype = "image/jpeg";
        File dir = menu.getMainActivity().settings.getTempDir(true, true);
        if (dir != null) {
            try {
                // Returns null for sources that are not data URIs. Otherwise element 0 feeds the
                // mime lookup, element 1 is compared with "base64" and element 2 is decoded, so
                // only base64 payloads are saved.
                String[] data = UiUtils.parseDataUri(menu.src);
                if (data != null) {
                    if (data[1].equals("base64")) {
                        byte[] bytes = Base64.decode(data[2], Base64.DEFAULT);
                        if (bytes != null) {
                            mimetype = UiUtils.getMimeType(data[0], "image/jpeg");
                            if (mimetype != null) {
                                file = createTempFile(dir, mimetype);
                                try (FileOutputStream outStream = new FileOutputStream(file)) {
                                    outStream.write(bytes);
                                }
                                saved = true;
                            }
                        }
                    }
                } else {
                    Response response = menu.getMainActivity().httpClient.newCall(
                            new Request.Builder().url(menu.src).header("User-Agent", menu.source.getUserAgent()).build()
                    ).execute();
                    ResponseBody body = response.body();
                    // Only a 200 response with a body is written to disk. Any other status leaves
                    // saved false.
                    if (response.code() == HttpURLConnection.HTTP_OK && body != null) {
                        mimetype = UiUtils.getMimeType(response.header("Content-Type"), "image/jpeg");
                        if (mimetype != null) {
                            file = createTempFile(dir, mimetype);
                            // saved becomes true only when copyStream reports success.
                            if (DownloadHelper.copyStream(body.byteStream(), new FileOutputStream(file))) {
                                body.close();
                                saved = true;
                            }
                        }
                    }
                    response.close();
                }
            } catch (Exception ignored){}
        }
        // Skips the UI callback when the fragment is no longer attached to an activity.
        if (menu.getMainActivity() != null) {
            menu.getMainActivity().runOnUiThread(new PostDownloadRunnable(this, saved, file, mimetype));
        }
    }

    private static File createTempFile(File dir, String mimetype) throws IOException {
        // For a timestamp of 123, image/png gives "123.png". A type without the image/ prefix,
        // such as text/plain, gives "123.text/plain", whose parent is a subdirectory, so the check
        // below throws.
        File file = new File(dir, System.currentTimeMillis() + "." + mimetype.replace("image/", ""));
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile())) {
            throw new IOException("Invalid file name");
        }
        return file;
    }
}
