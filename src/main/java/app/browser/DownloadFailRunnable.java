/*
 * Shows the blob-failure toast; DownloadCallback posts it to the UI thread when data is missing or
 * cannot be written.
 */
package app.browser;

import com.dralatix.neon.R;

public class DownloadFailRunnable implements Runnable {

    final DownloadCallback callback;

    public DownloadFailRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.settings.showToastResource(R.string.dm_blob_fail);
    }
}
