package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;

import com.sysalix.voice.activation.multimodal.MultiModalRecognitionService;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import app.algorithm.OneVoiceSessionManager;
import app.voice.RalneLorClient;
import app.voice.RalneLorController;

import engine.ActivationServices;
import engine.SavedModels;
import host.soundtrigger.SoundTriggerMiddlewareStandIn;
import voice.client.ClientGroup;
import model.storage.FileModelStorage;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ReenableWakewordServiceTest {
    private static final String HELLO = WakewordToggleServiceTest.MODEL_FILE;
    private static final String WAVE = "Wave_en-US_C1.uim";

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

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

    @Test
    public void disablingOneModelRemovesOnlyItsFiles() throws Exception {
        IBinder toggle = enableModels();
        File user = new File(RuntimeEnvironment.getApplication().getFilesDir(), ClientApp.KEYWORD_CLIENT + "/alice");
        // information.xml and the model's two binaries
        assertEquals(3, new File(user, WAVE).list().length);
        assertEquals(3, new File(user, HELLO).list().length);

        ClientApp.callAs(ClientApp.KEYWORD_UID);
        assertEquals(1, WakewordToggleServiceTest.disable(toggle, request(WAVE)).successes.size());
        SavedModels.idleStore();

        assertFalse(new File(user, WAVE).exists());
        assertEquals(3, new File(user, HELLO).list().length);
        assertTrue(isEnabled(toggle, request(HELLO)));
        ClientApp.callAs(ClientApp.UID);
        assertTrue(isEnabled(toggle, oneVoiceRequest()));
        assertEquals(3, recognizingModels());
    }

    @Test
    public void everyRestartRestoresEveryRemainingModel() throws Exception {
        IBinder toggle = enableModels();
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        WakewordToggleServiceTest.disable(toggle, request(WAVE));
        SavedModels.idleStore();

        for (int i = 0; i < 10; i++) {
            restart();
            toggle = ClientApp.bind(WakewordToggleService.class);
            ClientApp.callAs(ClientApp.KEYWORD_UID);
            assertTrue(isEnabled(toggle, request(HELLO)));
            assertFalse(isEnabled(toggle, request(WAVE)));
            ClientApp.callAs(ClientApp.UID);
            assertTrue(isEnabled(toggle, oneVoiceRequest()));
            assertTrue(liftAndTalkAvailable());
            assertEquals(3, recognizingModels());
        }
    }

    @Test
    public void removingAPackageDropsAllItsSavedModelsOnly() throws Exception {
        enableModels();
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", ClientApp.KEYWORD_CLIENT, null));
        removed.putExtra(Intent.EXTRA_UID, ClientApp.KEYWORD_UID);
        app.sendBroadcast(removed);
        ShadowLooper.idleMainLooper();
        SavedModels.idleStore();

        assertNull(ActivationServices.getSettings().getGroup(ClientApp.KEYWORD_CLIENT));
        assertEquals(0, new File(app.getFilesDir(), ClientApp.KEYWORD_CLIENT + "/alice").list().length);
        restart();
        assertNull(ActivationServices.getSettings().getGroup(ClientApp.KEYWORD_CLIENT));
        ClientApp.callAs(ClientApp.UID);
        assertTrue(isEnabled(ClientApp.bind(WakewordToggleService.class), oneVoiceRequest()));
        assertTrue(liftAndTalkAvailable());
        assertEquals(2, recognizingModels());
    }

    /**
     * The keyword client enables two keyword models, the reference client its OneVoice model and a
     * lift-and-talk model (the same group, kept by the other store), each through its service.
     */
    private static IBinder enableModels() throws Exception {
        ClientApp.install();
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        WakewordToggleServiceTest.enable(toggle, request(HELLO), ModelFiles.keywordModel("hello", "alice", "en-US"));
        WakewordToggleServiceTest.enable(toggle, request(WAVE), ModelFiles.keywordModel("wave", "alice", "en-US"));
        ClientApp.callAs(ClientApp.UID);
        WakewordToggleServiceTest.enable(toggle, oneVoiceRequest(), ModelFiles.keywordModel("hello", "", "en-US"));
        ClientApp.send(ClientApp.bind(MultiModalRecognitionService.class), "IMultiModalRecognitionService", 1, data -> {
            data.writeTypedObject(null, 0);
            data.writeTypedObject(liftAndTalkRequest(), 0);
            data.writeStrongBinder(new ClientApp.Results());
        });
        ShadowLooper.idleMainLooper();
        SavedModels.idleStore();
        shadowOf(((FileModelStorage) ActivationServices.getModelUpdater()).handler.getLooper()).idle();
        return toggle;
    }

    /** The app process starts again over the same files, and the service restores the models. */
    static void restart() {
        ClientApp.endProcess();
        ActivationServices.init(RuntimeEnvironment.getApplication());
        ClientApp.install();
        startService();
    }

    private static Bundle request(String fileName) {
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        request.putString("RenvaRel.fileName", fileName);
        return request;
    }

    private static Bundle oneVoiceRequest() {
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.PACKAGE);
        request.remove("RenvaRel.userId");
        return request;
    }

    private static Bundle liftAndTalkRequest() {
        Bundle request = new Bundle();
        request.putString("ClientInfo.packageName", ClientApp.PACKAGE);
        request.putString("ClientInfo.className", ClientApp.PACKAGE + ".LiftService");
        request.putBoolean("RenvaRel.isLiftAndTalk", true);
        return request;
    }

    private static boolean isEnabled(IBinder toggle, Bundle request) throws Exception {
        Parcel reply = ClientApp.transact(toggle, "IWakewordToggleService", 3, data -> data.writeTypedObject(request, 0));
        reply.readException();
        return reply.readBoolean();
    }

    private static boolean liftAndTalkAvailable() throws Exception {
        Parcel reply = ClientApp.transact(ClientApp.bind(MultiModalRecognitionService.class),
                "IMultiModalRecognitionService", 3, data -> data.writeTypedObject(liftAndTalkRequest(), 0));
        reply.readException();
        return reply.readBoolean();
    }

    /** Models recognizing on the stand-in module (handles are given out from 1). */
    static int recognizingModels() {
        int count = 0;
        for (int handle = 1; handle < 32; handle++) {
            count += SoundTriggerMiddlewareStandIn.get().isRecognizing(handle) ? 1 : 0;
        }
        return count;
    }
}
