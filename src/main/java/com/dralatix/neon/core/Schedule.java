/*
 * Launches the download service named in the job's extras and finishes at once, leaving the actual
 * work to that service.
 */
package com.dralatix.neon.core;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * The job a profile's download service schedules for itself (DownloadService.scheduleJob): it
 * starts the service class named in extra "class" with schedule=true and action 0, so queued
 * downloads resume once the required network is there.
 */
public class Schedule extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent();
        // The extras must carry a class name, which is resolved inside this application's own
        // package.
        intent.setClassName(getApplicationContext(), params.getExtras().getString("class"));
        intent.putExtra("schedule", true);
        intent.putExtra("action", 0);
        // the service enters the foreground for its schedule notice at once
        ContextCompat.startForegroundService(getApplicationContext(), intent);
        // false tells the system the job is already complete, since the started service does the
        // work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
