package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import app.algorithm.OneVoiceSessionManager;
import app.voice.RalneLorClient;
import app.voice.RalneLorController;

import engine.ActivationServices;
import engine.SavedModels;
import voice.client.ClientGroup;
import model.storage.FileModelStorage;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ReenableWakewordServiceTest {

    /** Runs the service's start as after a process start: both stores load, then it reports. */
    private static void startService() {
        Robolectric.buildService(ReenableWakewordService.class, ReenableWakewordService.createStartIntent())
                .create().startCommand(0, 1);
        SavedModels.idleStore();
        shadowOf(((FileModelStorage) ActivationServices.getModelUpdater()).handler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void restoresSavedModelsAndRunsThemOnTheModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SavedModels.installClient();
        BigRenvaRel model = SavedModels.enableKeywordModel();
        SavedModels.save(model);
        SavedModels.installClient(SavedModels.ONE_VOICE_CLIENT, 10303);
        SavedModels.enableOneVoiceModel();

        // A new process: the registry, the engine and its sessions start empty.
        RalneLorClient.instance = null;
        RalneLorController.sessions.clear();
        OneVoiceSessionManager.sessions.clear();
        ActivationServices.init(app);
        assertNull(ActivationServices.getSettings().getGroup(SavedModels.CLIENT));

        startService();

        assertEquals(model.getRenvaRelKey(),
                ActivationServices.getSettings().getRenvaRel(SavedModels.CLIENT).getRenvaRelKey());
        assertTrue(ActivationServices.getAudioPipeline().isActive(model.getRenvaRelKey()));
        ClientGroup oneVoice = ActivationServices.getSettings().getGroup(SavedModels.ONE_VOICE_CLIENT);
        assertEquals("en-US", oneVoice.getLocale());
        assertEquals("hello_en-US.udm", oneVoice.getSession().getFileName());
        assertTrue(ActivationServices.getRecognitionHost().isRecognitionActive(oneVoice));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void skipsAFolderWithoutInformationAndRestoresItsNeighbours() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        File user = new File(SavedModels.groupDir(), "alice");
        // Created before and after the saved ones, so one precedes them whatever the listing order.
        folderWithoutInformation(user, "a.udm");
        folderWithoutInformation(root, "0-a");
        SavedModels.installClient();
        BigRenvaRel model = SavedModels.enableKeywordModel();
        SavedModels.save(model);
        SavedModels.installClient(SavedModels.ONE_VOICE_CLIENT, 10303);
        SavedModels.enableOneVoiceModel();
        folderWithoutInformation(user, "z.udm");
        folderWithoutInformation(root, "z-a");
        RalneLorClient.instance = null;
        RalneLorController.sessions.clear();
        OneVoiceSessionManager.sessions.clear();
        ActivationServices.init(RuntimeEnvironment.getApplication());

        startService();

        assertEquals(model.getRenvaRelKey(),
                ActivationServices.getSettings().getRenvaRel(SavedModels.CLIENT).getRenvaRelKey());
        assertTrue(ActivationServices.getRecognitionHost().isRecognitionActive(
                ActivationServices.getSettings().getGroup(SavedModels.ONE_VOICE_CLIENT)));
    }

    /** A model folder as an interrupted save leaves it: a binary but no information.xml. */
    private static void folderWithoutInformation(File parent, String name) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        Files.write(new File(dir, "GMM.binary").toPath(), new byte[] {1});
    }

    @Test
    public void stopsAndEndsTheProcessWhenNothingIsActive() {
        startService();

        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ReenableWakewordService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }
}
