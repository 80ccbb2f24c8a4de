package com.sysalix.voice.activation.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sysalix.voice.activation.VoiceAssistApplication;
import com.sysalix.voice.activation.engineservice.ClientApp;
import com.sysalix.voice.activation.engineservice.ModelFiles;
import com.sysalix.voice.activation.engineservice.WakewordToggleService;
import com.sysalix.voice.activation.engineservice.WakewordToggleServiceTest;

import engine.ActivationServices;

import java.util.ArrayList;
import java.util.List;

import model.storage.RenvaRelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageChangedReceiverTest {
    private static final String ACTION = "com.sysalix.voice.activation.action.PACKAGE_CHANGED";
    private static final String LISTENER = "com.example.statelistener";
    private static final int LISTENER_UID = 10302;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Two packages ask for the state broadcast: the client and another app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION),
                receiver(ClientApp.KEYWORD_CLIENT, ClientApp.KEYWORD_UID));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION),
                receiver(LISTENER, LISTENER_UID));
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    /** A receiver of the state broadcast, declared by the given package. */
    public static ResolveInfo receiver(String packageName, int uid) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".StateReceiver";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.uid = uid;
        return info;
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action, Uri.fromParts("package", ClientApp.KEYWORD_CLIENT, null));
        intent.putExtra(Intent.EXTRA_UID, ClientApp.KEYWORD_UID);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        shadowOf(((RenvaRelManager) ActivationServices.getModelStore()).handler.getLooper()).idle();
    }

    private List<Intent> stateBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ACTION.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void clearedDataIsToldToTheClientsReceiverOnly() throws Exception {
        ClientApp.install();
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        WakewordToggleServiceTest.enable(ClientApp.bind(WakewordToggleService.class),
                WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT), ModelFiles.keywordModel("hello", "alice", "en-US"));

        broadcast(Intent.ACTION_PACKAGE_DATA_CLEARED);

        assertNull(ActivationServices.getSettings().getGroup(ClientApp.KEYWORD_CLIENT));
        List<Intent> sent = stateBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(ClientApp.KEYWORD_CLIENT, sent.get(0).getComponent().getPackageName());
        assertEquals("DATA_CLEARED", sent.get(0).getStringExtra("EXTRA_STATE"));
        assertEquals(ClientApp.KEYWORD_UID, sent.get(0).getIntExtra("EXTRA_UID", 0));
    }

    @Test
    public void lostMicrophoneIsToldToEveryReceiverOnce() {
        VoiceAssistApplication application = (VoiceAssistApplication) app;
        ActivationServices.getPreferenceStore().setMicPermissionGranted(true);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);

        application.updateMicPermissionFlag(app);
        application.updateMicPermissionFlag(app);

        List<Intent> sent = stateBroadcasts();
        assertEquals(2, sent.size());
        for (Intent intent : sent) {
            assertEquals("MICROPHONE_PERMISSION_NEEDED", intent.getStringExtra("EXTRA_STATE"));
            assertFalse(intent.hasExtra("EXTRA_UID"));
        }
        assertFalse(ActivationServices.getPreferenceStore().isMicPermissionGranted());
    }
}
