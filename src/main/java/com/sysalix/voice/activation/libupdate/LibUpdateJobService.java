/*
 * Runs the asset library update as a scheduled job that needs an idle device. scheduleJob cancels
 * any pending job with id 1 and then schedules a new one. onStartJob forks a LibUpdateAction over
 * the infos the library updater reports, and the task's status callback is this service's
 * LibUpdateJobCallback. scheduleRetry posts a ScheduleUpdateRunnable on the main looper after 5
 * seconds, at most 5 times.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import engine.ActivationServices;

public final class LibUpdateJobService extends JobService {
    /**
     * The counter is static, so the 5-retry limit is shared by every instance of the service, and
     * nothing in this class resets it.
     */
    public static int retryCount;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public JobParameters jobParameters;
    public final LibUpdateCallback statusCallback = new LibUpdateJobCallback(this);

    public static void callScheduleRetry(LibUpdateJobService service) {
        service.scheduleRetry();
    }

    public static JobParameters getJobParameters(LibUpdateJobService service) {
        return service.jobParameters;
    }

    public final void startLibUpdate(JobParameters jobParameters) {
        this.jobParameters = jobParameters;
        // Called outside a fork-join pool, fork hands the task to the common pool, so the update
        // runs off the main thread.
        new LibUpdateAction(ActivationServices.getContext(), jobParameters, ActivationServices.getLibraryUpdater().getUpdateLibInfos(), this.statusCallback).fork();
    }

    public final void scheduleRetry() {
        // The sixth and later calls do nothing, so at most 5 retries are ever posted.
        if (retryCount < 5) {
            retryCount++;
            this.handler.postDelayed(new ScheduleUpdateRunnable(this), 5000L);
        }
    }

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        QvaLog.logDetail("onStartJob");
        startLibUpdate(jobParameters);
        // Returning true tells the scheduler the job's work continues on another thread after this
        // method returns.
        return true;
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        QvaLog.logDetail("onStopJob");
        // Returning false asks the scheduler not to reschedule the job when it is stopped.
        return false;
    }

    public static void scheduleJob(Context context) {
        cancelJob(context);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // The job id 1 here must match the one cancelJob cancels.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), LibUpdateJobService.class.getName()));
        builder.setRequiresDeviceIdle(true);
        jobScheduler.schedule(builder.build());
        QvaLog.logDetail("schedule Job");
    }

    public static void cancelJob(Context context) {
        QvaLog.logDetail("cancel Job");
        context.getSystemService(JobScheduler.class).cancel(1);
    }
}
