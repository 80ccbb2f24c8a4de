package com.sysalix.voice.activation.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sysalix.voice.activation.VoiceAssistApplication;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;
import engine.SavedModels;

import java.util.ArrayList;
import java.util.List;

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
                receiver(SavedModels.CLIENT, SavedModels.CLIENT_UID));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION),
                receiver(LISTENER, LISTENER_UID));
    }

    private static ResolveInfo receiver(String packageName, int uid) {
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
        Intent intent = new Intent(action, Uri.fromParts("package", SavedModels.CLIENT, null));
        intent.putExtra(Intent.EXTRA_UID, SavedModels.CLIENT_UID);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        SavedModels.idleStore();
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
    public void removalDropsTheClientsModelsAndRegistryEntry() throws Exception {
        SavedModels.installClient();
        BigRenvaRel model = SavedModels.enableKeywordModel();
        ActivationServices.getAudioPipeline().turnOn(model, ActivationServices.getRecorder());
        SavedModels.save(model);
        assertTrue(SavedModels.groupDir().exists());

        broadcast(Intent.ACTION_PACKAGE_REMOVED);

        assertNull(ActivationServices.getSettings().getGroup(SavedModels.CLIENT));
        assertFalse(ActivationServices.getAudioPipeline().isActive(model.getRenvaRelKey()));
        assertFalse(new java.io.File(SavedModels.groupDir(), "alice/hello_en-US.udm").exists());
        // A removed package has nothing left to tell.
        assertTrue(stateBroadcasts().isEmpty());
    }

    @Test
    public void clearedDataIsToldToTheClientsReceiverOnly() throws Exception {
        SavedModels.installClient();
        SavedModels.enableKeywordModel();

        broadcast(Intent.ACTION_PACKAGE_DATA_CLEARED);

        assertNull(ActivationServices.getSettings().getGroup(SavedModels.CLIENT));
        List<Intent> sent = stateBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(SavedModels.CLIENT, sent.get(0).getComponent().getPackageName());
        assertEquals("DATA_CLEARED", sent.get(0).getStringExtra("EXTRA_STATE"));
        assertEquals(SavedModels.CLIENT_UID, sent.get(0).getIntExtra("EXTRA_UID", 0));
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
