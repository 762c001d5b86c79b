/*
 * Bridges RangeDownloader callbacks to one DownloadTask. notifyState maps each numeric downloader
 * state to a task outcome: it either writes the finished flag to the service database and sets
 * COMPLETE, or records an error message through DownloadTask.markError and passes ERROR or PENDING
 * to resolveState. onProgress copies whole-file byte counts into the task and derives an average
 * speed and time left from the first report. Both methods only write fields of the shared task,
 * which its owner reads.
 */
package app.download2;

import android.content.ContentValues;
import android.os.Bundle;


import app.theme.RangeDownloader;

/**
 * download job that reports its events to the owning task
 */
public class TaskDownloader extends RangeDownloader {

    /**
     * Every callback writes into this task; it is fixed for the downloader's whole life.
     */
    public final DownloadTask task;

    /**
     * The bundle goes to RangeDownloader unchanged; this class reads nothing from it.
     */
    public TaskDownloader(DownloadTask task, Bundle bundle) {
        super(bundle);
        this.task = task;
    }

    @Override
    public void notifyState(int state, Bundle extra) {
        // States 6 and 13 wait half a second before the task turns PENDING.
        if (state == 6 || state == 13) {
            try { Thread.sleep(500); } catch (Exception ignore) {}
        }
        // Case 0 is the only path to COMPLETE and the only one that skips resolveState; 6 and 13
        // end in PENDING, and every other value ends in ERROR with its own message.
        switch (state) {
            case 0: {
                // download finished: mark it in the database and assemble the file
                ContentValues values = new ContentValues();
                values.put("done", 1);
                // done is written before COMPLETE so a restart skips this task; this path bypasses
                // resolveState, so a pending stop does not override completion.
                task.service.database.updateTask(task.taskInfo.getTask(), values);
                task.setState(DownloadTask.COMPLETE);
                break;
            }
            case 7:
                // The HTTP status comes from the "code" extra.
                DownloadTask.markError(task, "http code " + extra.getInt("code"), false);
                task.resolveState(DownloadTask.ERROR);
                break;
            case 6:
            case 13:
                task.resolveState(DownloadTask.PENDING);
                break;
            case 12:
            case 14:
                // Only these states also delete the temp file.
                DownloadTask.markError(task, "file corrupted", true);
                task.resolveState(DownloadTask.ERROR);
                break;
            // Every unlisted state counts as a server error.
            default:
                DownloadTask.markError(task, "server side issue", false);
                task.resolveState(DownloadTask.ERROR);
                break;
        }
    }

    @Override
    public void onProgress(int chunkIndex, int chunkPercent, long done, long total) {
        // Only reports with chunkIndex -1 are used; chunkPercent then carries the percentage.
        if (chunkIndex == -1) {
            // Per-chunk reports are ignored, so the task's numbers always describe the whole file.
            task.percent = chunkPercent;
            task.bytesTotal = total;
            task.bytesDone = done;
            task.lastTime = System.currentTimeMillis();
            // Speed is averaged over the whole run since the baseline, not the last interval. For
            // example, a baseline of 1,000,000 bytes, then 3,000,000 bytes 4,000 ms later, gives
            // 1000 * 2,000,000 / 4,000 = 500,000 bytes/s. With 5,000,000 total, the ETA is
            // 2,000,000 / 500,000 = 4 s. The guards keep the divisor positive.
            if (task.startBytes > 0 && task.startTime > 0 &&
                    task.bytesDone > task.startBytes && task.lastTime > task.startTime) {
                // average speed since the first progress report
                task.bytesPerSec = 1000 * (task.bytesDone - task.startBytes) / (task.lastTime - task.startTime);
                task.bytesPerMs = task.bytesPerSec / 1000;
                // The ETA keeps its last value when the speed truncates to zero or nothing is left
                // to fetch.
                if (task.bytesPerSec > 0 && task.bytesTotal > task.bytesDone) {
                    task.etaSeconds = (task.bytesTotal - task.bytesDone) / task.bytesPerSec;
                }
            }
            // Baseline comes from the first report with data; while bytesDone is 0 it is taken
            // again on the next report.
            if (task.startBytes == 0) {
                task.startBytes = task.bytesDone;
            }
            if (task.startTime == 0) {
                task.startTime = task.lastTime;
            }
        }
    }
}
