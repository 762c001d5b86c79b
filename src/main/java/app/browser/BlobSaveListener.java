/*
 * Takes the saved name that DownloadHelper reports once a blob file has been copied into
 * downloads, and passes it to a BlobSaveRunnable on the UI thread along with this save's file name
 * and type.
 */
package app.browser;

import app.theme.DownloadHelper;

public class BlobSaveListener implements DownloadHelper.DownloadCallback {

    final String mimeType, fileName;
    final DownloadCallback callback;

    public BlobSaveListener(DownloadCallback callback, String fileName, String mimeType) {
        this.callback = callback;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    public void onComplete(String saveName) {
        callback.activity.runOnUiThread(new BlobSaveRunnable(this, saveName));
    }
}
