package ru.ixrobex.alexangan.zvonilka.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

/**
 * A job that runs at once and for a short while, so the process may keep running (and start the
 * calls service) while an incoming-call push is handled.
 */
public class KeepAliveJob extends JobService {

    private static final int JOB_ID = 1;
    /**
     * As long as an incoming call announced by a push waits for its INVITE.
     */
    private static final long KEEP_ALIVE_MILLIS = 35000;

    public static void startJob() {
        Context context = ZvonilkaApplication.sApplicationContext;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, KeepAliveJob.class))
                .setOverrideDeadline(0)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ZvonilkaApplication.sApplicationHandler.postDelayed(() -> jobFinished(params, false), KEEP_ALIVE_MILLIS);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
