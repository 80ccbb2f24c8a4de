package com.sysalix.voice.activation.libupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import engine.ActivationServices;

import host.qesd.QesdHalStandIn;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LibUpdateManager schedules the job for the shipped libraries (assets libinfo/) not stored yet;
 * the job pushes them to the HAL and stores the set, and a HAL failure reschedules it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibUpdateJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = context.getSystemService(JobScheduler.class);

    /** The app's manager on the chipset the shipped libs.info lists (SoC id 519). */
    private static LibUpdateManager manager() {
        // Every call sets the chipset and runs init again, so calling manager() after a run shows
        // whether init still finds libraries to schedule.
        LibUpdateManager manager = ActivationServices.getLibraryUpdater();
        manager.chipsetName = "kailua";
        manager.init();
        return manager;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about ten seconds. The final assert makes a
        // timeout fail the test instead of returning quietly.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static LibUpdateJobService runJob() throws InterruptedException {
        LibUpdateJobService service = Robolectric.buildService(LibUpdateJobService.class).create().get();
        // The job parameters are null; the work runs on another thread, so completion is read from
        // the shadow's finished flag.
        service.onStartJob(null);
        waitFor(() -> shadowOf(service).getIsJobFinished());
        return service;
    }

    @Test
    public void managerSchedulesJobOnlyWhileShippedSetIsNotStored() {
        LibUpdateManager manager = manager();
        // Init scheduled job 1 because the shipped set is not stored yet, and exactly one library
        // is pending.
        assertNotNull(scheduler.getPendingJob(1));
        assertEquals(1, manager.getUpdateLibInfos().getCount());
        // Cancelling first means the null check below can only pass if init, run after
        // storeLibInfos, schedules nothing.
        scheduler.cancel(1);
        manager.storeLibInfos();
        manager.init();
        assertNull(scheduler.getPendingJob(1));
    }

    @Test
    public void jobPushesShippedLibrariesAndStoresSet() throws Exception {
        manager();
        scheduler.cancel(1);
        runJob();
        // A 5000-byte library goes in 4096-byte chunks with the remainder last: 4096 + 904.
        assertEquals(Arrays.asList(4096, 904), QesdHalStandIn.chunkSizes("libkws.so"));
        assertTrue(new File(context.getFilesDir(), "libinfo/libs.info").exists());
        manager();
        assertNull(scheduler.getPendingJob(1));
    }

    @Test
    public void halFailureReschedulesAtMostFiveTimes() throws Exception {
        LibUpdateManager manager = manager();
        scheduler.cancel(1);
        // A library with no shipped file: nothing is announced, so the HAL fails start_download.
        manager.updateLibInfos = new LibInfoSet("kailua");
        manager.updateLibInfos.add(new LibInfo("libmissing", "2.0", new ArrayList<>(Arrays.asList(1)),
                new ArrayList<>(Arrays.asList("u"))));
        // The counter is static and outlives a single run, so it is zeroed before counting this
        // failure.
        LibUpdateJobService.retryCount = 0;
        runJob();
        waitFor(() -> LibUpdateJobService.retryCount == 1);
        // Runs whatever the failing job posted to the main looper within five seconds, which is
        // where job 1 comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(scheduler.getPendingJob(1));

        scheduler.cancel(1);
        // Starting at five, the job fails again, but no job 1 appears and the count is not raised.
        LibUpdateJobService.retryCount = 5;
        runJob();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(scheduler.getPendingJob(1));
        assertEquals(5, LibUpdateJobService.retryCount);
    }
}
