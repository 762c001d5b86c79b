/*
 * Runs the download queue for one profile, and the concrete subclass fixes which profile that is.
 * Start intents carry an action code (resume, pause, delete, stop all, reload settings, or update
 * queue). Each code updates the database wait flags, sends a status event to the open activity's
 * download list, and may stop tasks. updateForeground then tops up the SparseArray of running
 * DownloadTasks from the database's pending queue, up to the parallel limit, and keeps the first
 * running task's notification in the foreground. If storage or network is unusable, a JobScheduler
 * job is queued instead. Settings are held in the static DownloadConfig, which loadSettings fills.
 */
package app.download2;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.util.SparseArray;

import com.dralatix.neon.R;
import com.dralatix.neon.core.Schedule;

import app.bookmarks.adapter.BookmarkAdapter;

import app.bookmarks.ConfigDatabase;
import app.bookmarks.DownloadDatabase;
import app.bookmarks.ProfileDatabase;

import app.browser.BrowserActivity;
import app.browser.RemoveItemTask;


import app.download.DownloadItemHolder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.host.ProfileComponent;

import androidx.documentfile.provider.DocumentFile;

import tasks.UpdateItemTask;

import app.theme.CrashHandler;
import app.theme.DownloadHelper;
import app.theme.NetworkMonitor;
import app.theme.WebViewDataMigrator;

import app.ui.DownloadsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DownloadService extends Service implements ProfileComponent {
    /**
     * Running tasks keyed by task id; SparseArray keeps its keys in ascending order, so keyAt(0)
     * is the lowest id.
     */
    public final SparseArray<DownloadTask> tasks = new SparseArray<>();
    public NotificationManagerCompat notifications;
    public DownloadDatabase database;
    public NetworkMonitor network;
    public ConfigDatabase settings;
    public BrowserActivity activity;
    public DownloadHelper storage;
    public File tempDir;

    /**
     * Static fields shared by every service instance in the process, written by loadSettings and
     * read by updateForeground, scheduleJob and DownloadNotification.
     */
    public static class DownloadConfig {
        public static boolean storageReady;
        public static int networkType;
        public static int threadCount = 2;
        public static int parallelLimit = 2;
        public static boolean wifiOnly;
        public static boolean hideName;
    }

    // launch next items in wait list
    public final synchronized void updateForeground(int stopId) {
        if (!DownloadConfig.storageReady || tempDir == null) {
            return;
        } else if (DownloadConfig.wifiOnly ? network.getConnectionType() != 2 : network.getConnectionType() == 0) {
            scheduleJob();
            stopForeground(false);
            return;
        }
        for (; ; ) {
            // The id list is rebuilt on every pass because the put below adds an entry. Entries
            // whose value is null are not counted. Example: with parallelLimit 2 and one running
            // task, one pending record is fetched and added, then the next pass sees 2 and stops.
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < tasks.size(); ++i) {
                int key = tasks.keyAt(i);
                if (tasks.get(key) != null) {
                    list.add(key);
                }
            }
            if (list.size() >= DownloadConfig.parallelLimit) {
                break;
            }
            // The ids already running are passed to the query, and a null result means there is
            // nothing left to start.
            DownloadDatabase.DownloadRecord next = database.queryNextPending(list);
            if (next == null) {
                break;
            }
            tasks.put(next.getTask(), new DownloadTask(this, next));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // DETACH leaves the current foreground notification posted while the service drops
            // foreground state, so the notification of a task that is still shown does not vanish
            // before startForeground picks a new one.
            stopForeground(Service.STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(false);
        }
        // A stopId of -1 means no notification is to be cancelled.
        if (stopId > -1) {
            notifications.cancel(null, stopId);
        }
        if (tasks.size() > 0) {
            int key = tasks.keyAt(0);
            DownloadTask current = tasks.get(tasks.keyAt(0));
            // Only the lowest-id task's notification is bound to the foreground; if no task is
            // left, the service stays out of the foreground.
            startForeground(key, current.notification.build());
        }
    }

    public final void cancelTask(int id) {
        // The wait flag is cleared first so that updateForeground does not queue this task again.
        database.updateWaitForTask(false, id);
        dispatchEvent(new DownloadTask.StatusEvent(id, DownloadTask.CANCELED));
        DownloadTask task = tasks.get(id);
        if (task != null) {
            // A running task is asked to stop with code 2, the same code used for a bulk pause. If
            // the task is not running, only its notification is removed.
            task.requestStop(2);
        } else {
            notifications.cancel(null, id);
        }
    }

    // schedule the Schedule job for this service class
    public void scheduleJob() {
        PersistableBundle extra = new PersistableBundle();
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName component = new ComponentName(getApplicationContext(), Schedule.class);
        // job id is built from the characters of the profile name
        int jobId = 0;
        // Example: profile "AB" gives (0<<8)+65 = 65, then (65<<8)+66 = 16706, so each profile has
        // a stable job id and scheduling again replaces its pending job.
        for (char c : getProfileName().toCharArray()) {
            jobId = (jobId << 8) + c;
        }
        JobInfo.Builder jobBuilder = new JobInfo.Builder(jobId, component);
        extra.putString("class", getServiceClass().getName());
        // The required network matches updateForeground's check: unmetered when wifiOnly is set,
        // any connection otherwise.
        jobBuilder.setExtras(extra).setRequiredNetworkType(DownloadConfig.wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(jobBuilder.build());
    }

    // apply status change and update the activity
    public void dispatchEvent(DownloadTask.StatusEvent event) {
        switch (event.state) {
            // task deleted
            case DownloadTask.REMOVED: {
                DownloadDatabase.DownloadRecord record = database.queryDownload(event.taskId);
                // The stored output is deleted only when the record's done value is 2. The
                // database row below is deleted in every REMOVED case, including when no record is
                // found.
                if (record != null && record.getDone() == 2) {
                    String file = record.getFile();
                    // openSource returns one of three kinds: a DocumentFile is deleted directly, a
                    // ParcelFileDescriptor is closed and its URI deleted through the content
                    // resolver, and a File is deleted from disk.
                    Object target = storage.openSource(file);
                    if (target instanceof DocumentFile) {
                        ((DocumentFile) target).delete();
                    } else if (target instanceof ParcelFileDescriptor) {
                        try {
                            ((ParcelFileDescriptor) target).close();
                        } catch (Exception ignored) {
                        }
                        storage.context.getContentResolver().delete(Uri.parse(file), null, null);
                    } else if (target instanceof File) {
                        ((File) target).delete();
                    }
                }
                database.getWritableDatabase().delete("downloads", "task = ?", new String[]{String.valueOf(event.taskId)});
                break;
            }
        }
        // The field is read once into a local so that the checks and uses below all see the same
        // activity, even if the field is changed meanwhile.
        BrowserActivity thisActivity = activity;
        if (thisActivity != null) {
            // Any other state, and REMOVED once the activity is destroyed, goes to the
            // holder-update branch below.
            if (event.state == DownloadTask.REMOVED && !thisActivity.isDestroyed()) {
                thisActivity.downloadHolders.delete(event.taskId);
                DownloadsFragment fragment = thisActivity.downloadsFragment;
                if (fragment != null) {
                    BookmarkAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        int i = 0;
                        for (; i < adapter.items.size(); ++i) {
                            Object page = adapter.items.get(i);
                            // Rows are matched by DownloadItem.task against the task id. If
                            // nothing matches, i becomes -1 and no row is removed.
                            if (page instanceof DownloadDatabase.DownloadItem && ((DownloadDatabase.DownloadItem) page).task == event.taskId) {
                                break;
                            }
                        }
                        if (i >= adapter.items.size()) {
                            i = -1;
                        }
                        if (i > -1) {
                            // Adapter changes are posted to the UI thread because dispatchEvent
                            // can run on a download worker thread.
                            thisActivity.runOnUiThread(new RemoveItemTask(thisActivity, adapter, i));
                        }
                    }
                }
            } else {
                DownloadItemHolder holder = thisActivity.downloadHolders.get(event.taskId);
                if (holder != null) {
                    // The holder is updated on the UI thread with mode 4; if no holder is bound to
                    // this task, nothing is updated.
                    thisActivity.runOnUiThread(new UpdateItemTask(holder, event, 4));
                }
            }
        }
    }

    public final void loadSettings() {
        // Below M, storage permission is granted at install, so it counts as ready. From API 29 the
        // file is saved through MediaStore or a chosen folder, which need none.
        DownloadConfig.storageReady = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= 29 || getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Each flag is on only when the stored value is exactly "1"; a missing value leaves it
        // off.
        DownloadConfig.wifiOnly = Objects.equals(settings.get("download.wifi-only"), "1");
        DownloadConfig.hideName = Objects.equals(settings.get("download.hide-name"), "1");
        String parallel = settings.get("download.parallel");
        // A missing value defaults to "2", and a non-numeric stored value makes parseInt throw.
        // Values below 1 are reset to 2 just after.
        DownloadConfig.parallelLimit = Integer.parseInt(parallel == null ? "2" : parallel);
        String threads = settings.get("download.threads");
        DownloadConfig.threadCount = Integer.parseInt(threads != null ? threads : "2");
        if (DownloadConfig.parallelLimit < 1) {
            DownloadConfig.parallelLimit = 2;
        }
        if (DownloadConfig.threadCount < 1) {
            DownloadConfig.threadCount = 2;
        }
    }
    @Override
    public Context getContext() {
        return getApplicationContext();
    }
    @Override
    public void onCreate() {
        // The crash handler is installed before anything else can fail. If the profile is unknown,
        // the process exits before super.onCreate, and no field is set.
        new CrashHandler(this, getClass().getName());
        if (new ProfileDatabase(getApplicationContext()).getProfile(getProfileName()) == null) {
            System.exit(0);
            return;
        }
        super.onCreate();
        WebViewDataMigrator.setDataDirectorySuffix(getApplicationContext(), getProfileName());
        Context context = getApplicationContext();
        // create notification manager
        notifications = NotificationManagerCompat.from(context);
        // create channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download_manager", "Download Manager", NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound keeps progress updates silent; VISIBILITY_PRIVATE hides the content on
            // a secure lock screen.
            channel.setSound(null, null);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notifications.createNotificationChannel(channel);
        }
        // init
        settings = new ConfigDatabase(this);
        database = new DownloadDatabase(this);
        network = new NetworkMonitor(getApplicationContext());
        storage = new DownloadHelper(getApplicationContext(), settings);
        // The temp dir is files/tmp.<profile in lower case>. An existing entry that is not a
        // writable directory is deleted and recreated. If the delete, the mkdir or the write check
        // fails, tempDir stays null, and updateForeground then never starts tasks.
        File tmp = new File(getApplicationContext().getFilesDir(), "tmp." + getProfileName().toLowerCase(Locale.ROOT));
        if (!tmp.exists() || !DownloadHelper.isWritableDirectory(tmp)) {
            if (tmp.exists() && !tmp.delete() || !tmp.mkdir()) {
                tmp = null;
            } else if (!DownloadHelper.isWritableDirectory(tmp)) {
                tmp = null;
            }
        }
        tempDir = tmp;
        // load settings
        loadSettings();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extra = intent.getExtras();
        // The action is -1 whenever there are no extras, so every case from 0 to 5 below runs with
        // non-null extras. An unknown code or -1 returns at default without touching the queue.
        int action = extra != null ? extra.getInt("action", -1) : -1;
        if (extra != null && extra.getBoolean("schedule", false)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "download_manager");
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setOngoing(false);
            builder.setOnlyAlertOnce(true);
            builder.setGroup("SCHEDULE");
            builder.setContentTitle(getString(R.string.dm_schedule));
            builder.setProgress(100, 0, true);
            // A foreground notification with id -3 and indeterminate progress is posted and
            // removed at once, so no schedule notification is left behind.
            startForeground(-3, builder.build());
            stopForeground(true);
        }
        // Storage readiness is checked again on every start, so a permission granted after
        // onCreate takes effect without a restart.
        if (!DownloadConfig.storageReady) {
            // re-check storage permission
            loadSettings();
        }
        switch (action) {
            // reload settings
            case 5:
                loadSettings();
                return START_NOT_STICKY;
            // stop all running tasks
            case 4:
                // From the end: a task that is not running leaves the array inside cancelTask.
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    cancelTask(tasks.keyAt(i));
                }
                return START_NOT_STICKY;
            // delete
            case 3:
                // A missing "task" means the ids come from the "bulk" list. A single delete sets
                // wait to 1, while a bulk delete clears it. In both, REMOVED deletes the row and
                // any finished file before a running task is stopped with code 3.
                if (extra.getInt("task", -1) == -1) {
                    ArrayList<Integer> ids = extra.getIntegerArrayList("bulk");
                    database.updateWaitForTasks(false, ids);
                    for (int id : ids) {
                        dispatchEvent(new DownloadTask.StatusEvent(id, DownloadTask.REMOVED));
                        DownloadTask task = tasks.get(id);
                        if (task != null) {
                            task.requestStop(3);
                        } else {
                            notifications.cancel(id);
                        }
                    }
                } else {
                    int id = extra.getInt("task");
                    ContentValues values = new ContentValues();
                    values.put("wait", 1);
                    database.updateTask(id, values);
                    dispatchEvent(new DownloadTask.StatusEvent(id, DownloadTask.REMOVED));
                    DownloadTask task = tasks.get(id);
                    if (task != null) {
                        task.requestStop(3);
                    } else {
                        notifications.cancel(null, id);
                        // No running task frees a slot here, so the queue is refilled directly and
                        // this task's notification id is cancelled.
                        updateForeground(id);
                    }
                }
                return START_NOT_STICKY;
            // pause
            case 2:
                if (extra.getInt("task", -1) == -1) {
                    ArrayList<Integer> ids = extra.getIntegerArrayList("bulk");
                    database.updateWaitForTasks(false, ids);
                    for (int id : ids) {
                        dispatchEvent(new DownloadTask.StatusEvent(id, DownloadTask.CANCELED));
                        DownloadTask task = tasks.get(id);
                        if (task != null) {
                            task.requestStop(2);
                        } else {
                            notifications.cancel(id);
                        }
                    }
                } else {
                    cancelTask(extra.getInt("task"));
                }
                return START_NOT_STICKY;
            // resume
            case 1:
                if (extra.getInt("task", -1) > -1) {
                    // A resume from a notification button replaces the paused notification with a
                    // "waiting" one under the same id; a resume from elsewhere removes it.
                    if ("notification".equals(extra.get("from"))) {
                        int id = extra.getInt("task");
                        DownloadDatabase.DownloadRecord download = database.queryDownload(id);
                        DownloadNotification notification = new DownloadNotification(this, download, false);
                        notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        notification.setSubTextRes(R.string.dm_waiting);
                        notification.setContentTextRes(R.string.dm_wait_list);
                        notification.show();
                    } else {
                        notifications.cancel(extra.getInt("task"));
                    }
                    int id = extra.getInt("task");
                    database.updateWaitForTask(true, id);
                    // State 0 sends the "waiting" status to the list; updateForeground may then
                    // start the task at once if a slot is free.
                    dispatchEvent(new DownloadTask.StatusEvent(id, 0));
                    updateForeground(-1);
                    return START_NOT_STICKY;
                } else {
                    // The bulk branch has no return, so it falls through to case 0 and reaches the
                    // updateForeground call after the switch.
                    ArrayList<Integer> ids = extra.getIntegerArrayList("bulk");
                    database.updateWaitForTasks(true, ids);
                    for (int id : ids) {
                        dispatchEvent(new DownloadTask.StatusEvent(id, 0));
                        notifications.cancel(id);
                    }
                }
            // update queue
            case 0:
                break;
            default:
                return START_NOT_STICKY;
        }
        updateForeground(-1);
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // In-process clients get the service instance through LocalBinder.getService.
        return new LocalBinder();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public String cachedName;
    @Override
    public String getProfileName() {
        if (cachedName != null) {
            return cachedName;
        }
        // The name is the capital letters between ".profile." and "$" in the runtime class name:
        // "x.profile.AB$Svc" gives "AB". Any other name gives "_", and the result is cached.
        Matcher matcher = Pattern.compile("\\.profile\\.([A-Z]+)\\$").matcher(getClass().getName());
        if (matcher.find()) {
            String name = matcher.group(1);
            if (name != null) {
                return cachedName = name;
            }
        }
        return cachedName = "_";
    }

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
