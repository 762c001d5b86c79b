/*
 * Builds the notification for one download task: the constructor sets the tap target, group and a
 * title taken from the record's file name, and callers add icons and texts before show posts it
 * under the task id. Both the tap target and the action buttons are PendingIntents aimed at the
 * activity and service classes that DownloadService supplies, so a button press comes back to the
 * service as an action code in the extras.
 */
package app.download2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dralatix.neon.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bookmarks.DownloadDatabase;

import androidx.core.app.NotificationCompat;

public class DownloadNotification extends NotificationCompat.Builder {
    public final DownloadDatabase.DownloadRecord task;
    public final DownloadService service;
    public final Context context;

    public DownloadNotification(DownloadService service, DownloadDatabase.DownloadRecord task, boolean cutName) {
        // The channel id must match the channel DownloadService creates in onCreate; from API 26 a
        // notification posted to a channel that does not exist is not shown.
        super(service.getApplicationContext(), "download_manager");
        this.task = task;
        this.service = service;
        context = service.getApplicationContext();
        setOngoing(false);
        setAutoCancel(true);
        setOnlyAlertOnce(true);
        Intent contentIntent = new Intent(context, service.getActivityClass());
        contentIntent.setAction(Intent.ACTION_VIEW);
        contentIntent.setData(Uri.parse("goto://downloads/" + task.getTask()));
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The task id is used both in the data URI and as the request code, so each task keeps its
        // own tap intent and FLAG_UPDATE_CURRENT does not overwrite another task's intent.
        setContentIntent(PendingIntent.getActivity(context, task.getTask(), contentIntent, pendingFlags()));
        setGroup("TASK_" + task.getTask());
        // Base name without its final alphanumeric extension. A name with no such extension is
        // its own base.
        Matcher matcher = Pattern.compile("(.+)\\.[A-Za-z0-9]+$").matcher(task.values.getString("name"));
        // Example: "report.final.pdf" gives the base "report.final"; ".bashrc" has nothing before
        // its dot, so the pattern fails and the name stays whole.
        String fileName = matcher.find() ? matcher.group(1) : task.values.getString("name");
        if (fileName == null) {
            fileName = "";
        }
        // The extension is added back after the cut, so a 30-character base ending in ".zip"
        // becomes its first 21 characters followed by "....zip".
        if (cutName && fileName.length() > 21) {
            fileName = fileName.substring(0, 21) + "...";
        }
        String title;
        if ("Z".equals(service.getProfileName()) || DownloadService.DownloadConfig.hideName) {
            title = service.getString(R.string.dm_hidden);
        } else {
            Matcher extension = Pattern.compile(".+\\.([A-Za-z0-9]+)$").matcher(task.values.getString("name"));
            String suffix = extension.find() ? extension.group(1) : null;
            title = fileName + (suffix != null ? "." + suffix : "");
        }
        setContentTitle(title);
    }
    public NotificationCompat.Action buildActionButton(int action) {
        Intent intent = new Intent(context, service.getServiceClass());
        Bundle extra = new Bundle();
        extra.putInt("action", action);
        extra.putInt("task", task.getTask());
        extra.putString("from", "notification");
        // The request code is task*10 plus the action, so task 7 pause gives 72. Extras are
        // ignored when PendingIntents are matched, so without distinct codes every button would
        // share one PendingIntent and carry the extras written last.
        int requestCode = task.getTask() * 10;
        switch (action) {
            // cancel
            case 3:
                intent.putExtras(extra);
                return new NotificationCompat.Action(R.drawable.fa_solid_xmark, "Cancel", PendingIntent.getService(context, requestCode + 3, intent, pendingFlags()));
            // pause
            case 2:
                intent.putExtras(extra);
                return new NotificationCompat.Action(R.drawable.fa_solid_pause, "Pause", PendingIntent.getService(context, requestCode + 2, intent, pendingFlags()));
            // resume
            case 1:
                intent.putExtras(extra);
                return new NotificationCompat.Action(R.drawable.fa_solid_play, "Resume", PendingIntent.getService(context, requestCode + 1, intent, pendingFlags()));
        }
        // Any action other than 1, 2 or 3 returns no button.
        return null;
    }

    public final int pendingFlags() {
        // FLAG_IMMUTABLE exists only from API 23, so below that only FLAG_UPDATE_CURRENT is set,
        // which refreshes the extras of a matching PendingIntent.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public void show() {
        // side-channel notifications go through the service's notification manager
        service.notifications.notify(null, task.getTask(), build());
    }
    public void setSubTextRes(int textRes) {
        setSubText(context.getString(textRes));
    }
    public void setContentTextRes(int textRes) {
        setContentText(context.getString(textRes));
    }
}
