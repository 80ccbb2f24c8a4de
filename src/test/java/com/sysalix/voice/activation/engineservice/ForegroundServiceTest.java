/*
 * Checks how ForegroundService counts its reasons to run: the static start and stop calls ask for
 * the service with an intent that Robolectric records, and the test builds the service from that
 * intent. While any reason holds, the service stays in the foreground with the channel description
 * as its notification text; once none is left, it leaves the foreground and stops itself. The
 * reason count and the running instance are statics shared by every test.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.sysalix.voice.activation.R;

import app.config.ContainerBackedConfig;
import engine.ActivationServices;
import xmlconfig.ConfigNode;
import xmlconfig.Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @After
    public void clearReasons() {
        // Both statics outlive a test, so a leftover reason or instance would keep the next test's
        // service running or skip its start request.
        ForegroundService.reasons = 0;
        ForegroundService.instance = null;
    }

    /** Runs what the startForegroundService call of the statics asked for. */
    private static ServiceController<ForegroundService> runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services instead of running them; building the service from
        // that intent and calling startCommand with flags 0 and start id 1 stands in for the
        // system delivering it.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void runsInTheForegroundWhileRecordingAndStopsAfter() {
        ForegroundService.startNormalRecording();
        ForegroundService service = runStartedService().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.channel_description),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(shadowOf(service).isStoppedBySelf());

        ForegroundService.stopNormalRecording();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alwaysOnIsForDevicesTheConfigurationNames() {
        // The flag is read from the live configuration, so adding the boolean item under
        // Default/common turns the answer from false to true without a restart.
        assertFalse(ForegroundService.isProblemDevice());
        ConfigNode root = ((ContainerBackedConfig) ActivationServices.getDispatcher().platformConfig).container.getContainer();
        root.findNode("Default", null).findNode("common", null)
                .addItem(new Item("ForegroundService.alwaysOn", "true", "BOOLEAN"));
        assertTrue(ForegroundService.isProblemDevice());
    }

    @Test
    public void staysWhileAnotherReasonHolds() {
        ForegroundService.startRecordingAlgorithm();
        ForegroundService.startNormalRecording();
        ForegroundService service = runStartedService().get();
        // Only the first of the two reasons asks for the service, so no second start request is
        // queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ForegroundService.stopRecordingAlgorithm();
        // One of two reasons is still held, so the service keeps running until the last one ends.
        assertFalse(shadowOf(service).isStoppedBySelf());
        ForegroundService.stopNormalRecording();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopsAtOnceWhenRecordingEndedBeforeItStarted() {
        // The count drops back to zero before the service is created, so its first command must
        // leave the foreground and stop at once.
        ForegroundService.startRecordingAlgorithm();
        ForegroundService.stopRecordingAlgorithm();
        ForegroundService service = runStartedService().get();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
