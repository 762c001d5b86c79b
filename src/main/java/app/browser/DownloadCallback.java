/*
 * Receives the bytes of a blob or data url from WebBlobLoader and writes them to a cache file
 * named by the current milliseconds. It then asks fileHelper to copy that file into downloads, and
 * a BlobSaveListener reports the outcome. A missing type, missing bytes or a failed write instead
 * posts a DownloadFailRunnable to the UI thread.
 */
package app.browser;

import java.io.File;

import app.theme.DownloadHelper;
import app.theme.WebBlobLoader;

public class DownloadCallback implements WebBlobLoader.DataCallback {

    final String host, url;
    final BrowserActivity activity;

    public DownloadCallback(BrowserActivity browserActivity, String url, String host) {
        activity = browserActivity;
        this.url = url;
        this.host = host;
    }

    @Override
    public void onData(String mimeType, byte[] bytes) {
        boolean ok = false;
        if (mimeType != null && bytes != null) {
            File output = new File(activity.getCacheDir(), String.valueOf(System.currentTimeMillis()));
            if (DownloadHelper.writeBytes(output, bytes)) {
                ok = true;
                // placeholder web url for the name and type lookup
                String url = "https://example.com/file.bin";
                // The name and type are worked out from the fixed url and the delivered type, so
                // the blob's own url plays no part in them.
                mimeType = DownloadHelper.resolveMimeType(url, mimeType);
                // generate final name for output
                String fileName = DownloadHelper.guessFileName(url, null, mimeType);
                activity.fileHelper.saveToDownloads(output, fileName, mimeType,
                        new BlobSaveListener(this, fileName, mimeType));
            }
        }
        if (!ok) {
            activity.runOnUiThread(new DownloadFailRunnable(this));
        }
    }
}
