/*
 * Runs one download from start to saved file, with a notification for each stage. The
 * constructor's background thread reads the stored record and the network, then parks the task as
 * PENDING or starts a TaskDownloader alongside a ProgressTicker. setState is the central switch:
 * it dispatches a StatusEvent first, then redraws or replaces the notification. Most end states
 * then call gracefulFinish to drop the task from service.tasks. requestStop records a reason that
 * resolveState later turns into CANCELED or REMOVED. COMPLETE moves through ASSEMBLE to saving the
 * file, and FileSavedCallback ends that with SUCCESS or FAILED.
 */
package app.download2;

import android.content.ContentValues;
import android.os.Bundle;

import com.dralatix.neon.R;


import java.io.File;
import java.util.ArrayList;

import app.theme.NetworkMonitor;
import app.theme.RangeDownloader;
import app.theme.UiUtils;
import app.bookmarks.DownloadDatabase;
import app.browser.BrowserActivity;
import app.download.DownloadItemHolder;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.core.app.NotificationCompat;

public class DownloadTask {

    /**
     * State codes for the state field, which starts at -1 before any of them is applied.
     */
    public static final int
            RUNNING = 1,
            COMPLETE = 2,
            ERROR = 3,
            PENDING = 4,
            CANCELED = 5,
            REMOVED = 6,
            ASSEMBLE = 7,
            SUCCESS = 8,
            FAILED = 9;

    /**
     * Immutable pair that setState hands to service.dispatchEvent before it acts on the new state.
     */
    public static class StatusEvent {
        public final int taskId;
        public final int state;

        public StatusEvent(int taskId, int state) {
            this.taskId = taskId;
            this.state = state;
        }
    }

    public final DownloadService service;
    public final DownloadDatabase.DownloadRecord taskInfo;
    /**
     * Not final: ERROR, offline PENDING, CANCELED, SUCCESS and FAILED replace it with a fresh
     * DownloadNotification, while RUNNING and ASSEMBLE edit the existing one.
     */
    public DownloadNotification notification;

    /**
     * Set only in the PENDING branch where the network is usable; requestStop flags it cancelled
     * so the delayed finish thread skips gracefulFinish.
     */
    public NetworkMonitor.ConnectionPoller pendingPoller;
    /**
     * Assigned on the constructor thread only after setState(RUNNING), so it is null for tasks
     * that never started.
     */
    public RangeDownloader downloadJob;
    /**
     * Named after the task id inside service.tempDir, and assigned only when a download starts.
     */
    public File tempFile;
    /**
     * Stays -1 if the constructor finds the record already finished.
     */
    public int state = -1;
    // stop request passed to requestStop: 2 = stop, 3 = remove, -1 = none
    public int stopReason = -1;

    // progress values reported by the download job
    public int percent = 0;
    public long bytesDone = 0, bytesTotal = 0;
    /**
     * bytesPerSec is shown multiplied by 8 as a bit rate, and etaSeconds is cast to int for
     * formatting.
     */
    public long startBytes = 0, startTime = 0, lastTime = 0, bytesPerSec = 0, etaSeconds, bytesPerMs;

    /**
     * Created on each periodic refresh, so the UI holder receives a reference to its task.
     */
    public class ProgressMarker {
        public final DownloadTask owner = DownloadTask.this;
    }

    /**
     * stores the error note in the database, optionally removing the temp file
     */
    public static void markError(DownloadTask task, String note, boolean deleteFile) {
        // With deleteFile true, tempFile must be non-null, which holds only for a task that
        // reached RUNNING.
        if (deleteFile) {
            task.tempFile.delete();
        }
        ContentValues values = new ContentValues();
        values.put("wait", 2);
        values.put("note", note);
        task.service.database.updateTask(task.taskInfo.getTask(), values);
    }

    /**
     * removes the task from the service and updates the foreground state
     */
    public final void gracefulFinish(boolean removed) {
        // The task id goes to updateForeground only when the task was removed; otherwise -1 is
        // passed.
        service.tasks.remove(taskInfo.getTask());
        service.updateForeground(
                removed ? taskInfo.getTask() : -1);
    }

    /**
     * asks the task to stop; a running download job is interrupted
     */
    public void requestStop(int reason) {
        this.stopReason = reason;
        // While running, this only interrupts the job by setting pauseCount and cancelling every
        // call on its client's dispatcher; no state is set here. Otherwise resolveState runs at
        // once: reason 3 gives REMOVED, and any reason other than 2 or 3 gives ERROR.
        if (state == RUNNING) {
            downloadJob.pauseCount = 1;
            downloadJob.client.dispatcher().cancelAll();
        } else {
            resolveState(ERROR);
        }
        // Stops the one-second PENDING thread from finishing a task that is already being stopped.
        if (pendingPoller != null) {
            pendingPoller.cancelled = true;
        }
    }

    /**
     * refreshes the progress notification (always when forced, otherwise only while running)
     */
    public final void updateNotification(boolean force) {
        // A stopReason other than -1 means a stop is pending, so periodic refreshes stop redrawing
        // progress.
        if (force || state == RUNNING && stopReason == -1) {
            // Forced calls, made from the CANCELED branch, skip the UI row and only redraw the
            // notification.
            if (!force) {
                ProgressMarker marker = new ProgressMarker();
                BrowserActivity activity = service.activity;
                if (activity != null) {
                    DownloadItemHolder holder = activity.downloadHolders.get(taskInfo.getTask());
                    if (holder != null) {
                        // Progress arrives on the ticker thread, so the view update is posted to
                        // the UI thread.
                        activity.runOnUiThread(() -> holder.updateProgress(marker));
                    }
                }
            }
            // A local copy keeps the check and the bar on one value while the job writes the
            // field. For example, 42 gives a 42/100 bar with done, total and ETA. With 0 percent
            // but 300 bytes done (size unknown), the bar is indeterminate and shows a base-1000
            // rate. If both are 0, the notification is shown as it was.
            int percent = this.percent;
            if (percent > 0) {
                notification.setProgress(100, percent, false);
                notification.setContentText(service.getString(R.string.dm_state_progress_eta_service,
                        UiUtils.formatBytes(bytesDone, 1024), UiUtils.formatBytes(bytesTotal, 1024),
                        UiUtils.formatSeconds((int) etaSeconds)));
            } else if (bytesDone > 0L) {
                notification.setProgress(100, -1, true);
                notification.setContentText(service.getString(R.string.dm_state_progress_bps_service,
                        UiUtils.formatBytes(bytesDone, 1024),
                        UiUtils.formatBytes(bytesPerSec * 8L, 1000).replace("B", "b")));
            }
            notification.show();
        }
    }

    /**
     * RUNNING and ASSEMBLE break out to the final show(); every other case returns on its own.
     */
    public final void setState(int state) {
        this.state = state;
        service.dispatchEvent(new StatusEvent(taskInfo.getTask(), this.state));
        switch (state) {
            case RUNNING:
                // display progress notification
                notification.setOngoing(true);
                notification.setSmallIcon(android.R.drawable.stat_sys_download);
                notification.setSubTextRes(R.string.dm_downloading);
                notification.setProgress(100, 0, true);
                notification.setContentTextRes(R.string.dm_connecting);
                // Anonymous ArrayList filled with action buttons 2 and 3.
                notification.mActions = new ArrayList<NotificationCompat.Action>(){{
                    add(notification.buildActionButton(2));
                    add(notification.buildActionButton(3));
                }};
                break;
            case COMPLETE:
                // eat up some extra time before finalizing
                try { Thread.sleep(100); } catch (Exception ignore) {}
                // The nested call dispatches its own event and shows the finalizing notification.
                // The save result later arrives through FileSavedCallback, which sets SUCCESS or
                // FAILED.
                setState(ASSEMBLE);
                service.storage.saveToDownloads(tempFile,
                        taskInfo.values.getString("name"), taskInfo.getMime(),
                        new FileSavedCallback(this));
                return;
            case ERROR:
                // display notification and wait for action
                notification = new DownloadNotification(service, taskInfo, false);
                notification.setSmallIcon(android.R.drawable.stat_sys_warning);
                notification.setSubTextRes(R.string.dm_download_fail);
                notification.setContentTextRes(R.string.dm_download_oops);
                notification.show();
                gracefulFinish(false);
                return;
            case PENDING:
                // Example: wifiOnly off and connection type 1 give a usable network, so the task
                // waits for reconnection. Type 0 leads to the offline notification below.
                int networkType = service.network.getConnectionType();
                // Negation of the constructor's check: the network is usable, so the task stays
                // registered with its pendingPoller for a moment before finishing.
                if (DownloadService.DownloadConfig.wifiOnly ? networkType == 2 : networkType != 0) {
                    // network is available, wait for reconnection
                    notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    notification.setContentTextRes(R.string.dm_wait_rcon);
                    notification.setProgress(100, percent, false);
                    notification.mActions = new ArrayList<NotificationCompat.Action>(){{
                        add(notification.buildActionButton(2));
                        add(notification.buildActionButton(3));
                    }};
                    notification.show();
                    // The poller is copied into a final local so the thread checks this poller
                    // even if the field is replaced.
                    pendingPoller = new NetworkMonitor.ConnectionPoller() {};
                    final NetworkMonitor.ConnectionPoller poller = pendingPoller;
                    new Thread(() -> {
                        // Gives the slot back after a pause, so the queue starts this task again
                        // and it resumes from its temp file; a stop in between cancels the poller.
                        try { Thread.sleep(1000); } catch (Exception ignore) {}
                        if (!poller.cancelled) gracefulFinish(false);
                    }).start();
                    return;
                }
                // display "pending download" notification
                notification = new DownloadNotification(service, taskInfo, true);
                notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                notification.setSubTextRes(R.string.dm_downloading);
                notification.setContentTextRes(DownloadService.DownloadConfig.wifiOnly ?
                        R.string.dm_wait_wifi : R.string.dm_wait_inet);
                notification.mActions = new ArrayList<NotificationCompat.Action>(){{
                    add(notification.buildActionButton(3));
                }};
                notification.setProgress(100, percent, false);
                notification.show();
                gracefulFinish(false);
                return;
            case CANCELED:
                // display cancel notification
                notification = new DownloadNotification(service, taskInfo, false);
                notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                notification.setSubTextRes(R.string.dm_download_stop);
                notification.mActions =
                        new ArrayList<NotificationCompat.Action>() {{
                            add(notification.buildActionButton(1));
                            add(notification.buildActionButton(3));
                        }};
                // Forced, so the last progress is drawn onto the new cancel notification although
                // state is no longer RUNNING.
                updateNotification(true);
                gracefulFinish(false);
                return;
            case REMOVED:
                // tempFile is null when no download ever started, and deletion is attempted only
                // for an existing regular file.
                if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
                    tempFile.delete();
                }
                gracefulFinish(true);
                return;
            case ASSEMBLE:
                notification.setContentTextRes(R.string.dm_finalizing);
                notification.setProgress(100, 0, true);
                break;
            case SUCCESS:
                // display success notification and wait for action
                notification = new DownloadNotification(service, taskInfo, false);
                notification.setGroup("TASK_COMPLETE");
                notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                notification.setSubText(null);
                notification.setShowWhen(true);
                notification.setContentTextRes(R.string.dm_success);
                notification.show();
                gracefulFinish(false);
                return;
            case FAILED:
                // display usual error notification
                notification = new DownloadNotification(service, taskInfo, false);
                notification.setSmallIcon(android.R.drawable.stat_sys_warning);
                notification.setSubTextRes(R.string.dm_download_fail);
                notification.setContentTextRes(R.string.dm_download_file);
                notification.show();
                gracefulFinish(false);
                return;
            // Unknown codes only dispatch their event.
            default:
                return;
        }
        notification.show();
    }

    /**
     * The notification is built at once; the database query and the start decision run on a
     * separate thread.
     */
    public DownloadTask(DownloadService service, DownloadDatabase.DownloadRecord taskInfo) {
        this.service = service;
        this.taskInfo = taskInfo;
        this.notification = new DownloadNotification(service, taskInfo, true);
        new Thread() {
            @Override
            public void run() {
                super.run();
                DownloadTask task = DownloadTask.this;
                DownloadDatabase.TaskStatus status = task.service.database.queryTaskStatus(task.taskInfo.getTask());
                // Starts only for a record not yet finished (a missing record reads as a new one);
                // done becomes 1 when the transfer ends and 2 once saved, so finished tasks are
                // not restarted. Otherwise state stays -1.
                if (status.done <= 0) {
                    int networkType = task.service.network.getConnectionType();
                    // Example: wifiOnly on with connection type 1 sends the task to PENDING.
                    if (DownloadService.DownloadConfig.wifiOnly ? networkType != 2 : networkType == 0) {
                        task.setState(PENDING);
                    } else {
                        // RUNNING is set before the ticker starts, so the ticker's loop does not
                        // exit at once.
                        task.setState(RUNNING);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", task.taskInfo.getLink());
                        // tempFile is assigned inside the call, and the same path goes into the
                        // bundle.
                        bundle.putString("file", (task.tempFile = new File(task.service.tempDir,
                                task.taskInfo.getTask() + ".tmp")).getAbsolutePath());
                        bundle.putString("mask", task.taskInfo.values.getString("mask"));
                        // request headers stored as a JSON array of strings
                        ArrayList<String> headers = new ArrayList<>();
                        try {
                            // Malformed JSON leaves the list empty, and non-string entries are
                            // skipped.
                            JSONArray array = new JSONArray(task.taskInfo.values.getString("head"));
                            for (int i = 0; i < array.length(); i++) {
                                Object item = array.get(i);
                                if (item instanceof String) {
                                    headers.add((String) item);
                                }
                            }
                        } catch (JSONException ignore) {}
                        bundle.putStringArrayList("head", headers);
                        // The ticker starts before the job exists and loops for as long as state
                        // stays RUNNING.
                        new ProgressTicker(task).start();
                        task.downloadJob = new TaskDownloader(task, bundle);
                        task.downloadJob.start();
                    }
                }
            }
        }.start();
    }

    /**
     * applies the state, unless a stop or remove request overrides it
     */
    public final void resolveState(int defState) {
        // Only 2 and 3 override; any other stopReason keeps defState.
        if (stopReason == 2) {
            // stop requested
            defState = CANCELED;
        } else if (stopReason == 3) {
            // removal requested
            defState = REMOVED;
        }
        setState(defState);
    }
}
