/*
 * Binds a row holder to one status event so that running the task hands that event to the holder's
 * updateStatus; it can be queued wherever a Runnable is accepted.
 */
package tasks;

import app.download.DownloadItemHolder;
import app.download2.DownloadTask;

/**
 * Applies a download status event to its row on the UI thread.
 */
public class UpdateItemTask implements Runnable {
    public final DownloadItemHolder holder;
    public final DownloadTask.StatusEvent event;

    public UpdateItemTask(DownloadItemHolder holder, DownloadTask.StatusEvent event, int kind) {
        this.holder = holder;
        this.event = event;
    }

    @Override
    public void run() {
        holder.updateStatus(event);
    }
}
