/*
 * On the UI thread, records a finished blob save in the downloads database and shows a success
 * toast, or shows the failure toast when the saved name is null.
 */
package app.browser;

import com.dralatix.neon.R;

public class BlobSaveRunnable implements Runnable {

    final String savedName;
    final BlobSaveListener listener;

    public BlobSaveRunnable(BlobSaveListener listener, String savedName) {
        this.listener = listener;
        this.savedName = savedName;
    }

    @Override
    public void run() {
        if (savedName != null) {
            // The download's url field gets the first five characters of the source url, which is
            // "blob:" or "data:" for the urls startDownload sends here.
            listener.callback.activity.downloadsDb.insertDownload(listener.fileName, listener.mimeType,
                    listener.callback.url.substring(0, 5), listener.callback.host, null,
                    null, savedName);
            listener.callback.activity.settings.showToastResource(R.string.dm_blob_done);
        } else {
            listener.callback.activity.settings.showToastResource(R.string.dm_blob_fail);
        }
    }
}
