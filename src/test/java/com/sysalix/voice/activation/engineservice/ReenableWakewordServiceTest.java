/*
 * Checks that ReenableWakewordService, run as after a process start, restores the saved wakeword
 * models from both stores, skips damaged folders, and stops itself when nothing is active.
 * enableModels sets up four models: two keyword models for the keyword client, the reference
 * client's OneVoice model and a lift-and-talk model through the multimodal service. restart ends
 * the process, initialises ActivationServices again over the same files and runs the service, so
 * only what was persisted can come back. The stores write on their own handler threads, so their
 * loopers are idled before files or recognition are checked, which recognizingModels counts on
 * SoundTriggerMiddlewareStandIn.
 */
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
import com.sysalix.voice.activation.receiver.PackageChangedReceiver;
import com.sysalix.voice.activation.receiver.PackageChangedReceiverTest;

import engine.ActivationServices;
import host.soundtrigger.SoundTriggerMiddlewareStandIn;
import model.storage.FileModelStorage;
import model.storage.RenvaRelManager;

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
    /**
     * The hello model file name is shared with WakewordToggleServiceTest so both tests address the
     * same saved folder.
     */
    private static final String HELLO = WakewordToggleServiceTest.MODEL_FILE;
    private static final String WAVE = "Wave_en-US_C1.uim";

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    /** Runs the service's start as after a process start: both stores load, then it reports. */
    private static void startService() {
        // Flags 0 and start id 1, as the system passes for a first start of the service.
        Robolectric.buildService(ReenableWakewordService.class, ReenableWakewordService.createStartIntent())
                .create().startCommand(0, 1);
        // The keyword store is drained first, then the model updater's thread, then the main
        // looper, so the service's report runs after both stores have finished loading.
        idleStore();
        shadowOf(((FileModelStorage) ActivationServices.getModelUpdater()).handler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void skipsAFolderWithoutInformationAndRestoresItsNeighbours() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        // The keyword client's models for user alice are saved one folder per model file name
        // under this directory.
        File user = new File(root, ClientApp.KEYWORD_CLIENT + "/alice");
        // Created before and after the saved ones, so one precedes them whatever the listing order.
        folderWithoutInformation(user, "A.udm");
        // A root-level folder named to sort first; z-a below sorts last, so a damaged folder sits
        // on either side of the saved ones at both levels.
        folderWithoutInformation(root, "0-a");
        enableModels();
        folderWithoutInformation(user, "z.udm");
        folderWithoutInformation(root, "z-a");

        restart();

        // Four is the two keyword models, the OneVoice model and the lift-and-talk model: none of
        // the four damaged folders stopped the restore or added a model.
        assertEquals(4, recognizingModels());
    }

    /** A model folder as an interrupted save leaves it: a binary but no information.xml. */
    private static void folderWithoutInformation(File parent, String name) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        // A single byte is enough; only the missing information.xml matters to the restore.
        Files.write(new File(dir, "GMM.binary").toPath(), new byte[] {1});
    }

    @Test
    public void stopsAndEndsTheProcessWhenNothingIsActive() {
        // No models were enabled, so the service has nothing to restore.
        startService();

        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ReenableWakewordService.class.getName(), stopped.getComponent().getClassName());
        // With nothing active the service also kills its own process, which ShadowProcess records
        // instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The recorded kill is cleared so it does not carry into later checks of wasKilled.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void disablingOneModelRemovesOnlyItsFiles() throws Exception {
        IBinder toggle = enableModels();
        File user = new File(RuntimeEnvironment.getApplication().getFilesDir(), ClientApp.KEYWORD_CLIENT + "/alice");
        // information.xml and the model's two binaries
        assertEquals(3, new File(user, WAVE).list().length);
        assertEquals(3, new File(user, HELLO).list().length);

        // Keyword models can only be addressed by calls made as the keyword client's uid.
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        assertEquals(1, WakewordToggleServiceTest.disable(toggle, request(WAVE)).successes.size());
        // The folder is deleted on the keyword store's thread, so it must be idled before the file
        // checks.
        idleStore();

        assertFalse(new File(user, WAVE).exists());
        assertEquals(3, new File(user, HELLO).list().length);
        assertTrue(isEnabled(toggle, request(HELLO)));
        ClientApp.callAs(ClientApp.UID);
        // The reference client's OneVoice model is untouched by the keyword client's disable.
        assertTrue(isEnabled(toggle, oneVoiceRequest()));
        // Three remain: hello, OneVoice and lift-and-talk, so exactly one model stopped
        // recognizing.
        assertEquals(3, recognizingModels());
    }

    @Test
    public void everyRestartRestoresEveryRemainingModel() throws Exception {
        IBinder toggle = enableModels();
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        WakewordToggleServiceTest.disable(toggle, request(WAVE));
        idleStore();

        // Repeating the restart shows that a restore does not resave or lose anything: the
        // disabled wave model never comes back and the count stays at three each time.
        for (int i = 0; i < 10; i++) {
            restart();
            // Models are active: the service stays and the process lives on.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
            // The old binder belonged to the ended process, so each round binds the toggle service
            // afresh.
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
        // The client has a receiver for the state broadcast, but a removed package has nothing left to tell.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(PackageChangedReceiver.packageChangedIntent,
                PackageChangedReceiverTest.receiver(ClientApp.KEYWORD_CLIENT, ClientApp.KEYWORD_UID));
        // The removal intent carries the package as a package: URI and its uid as EXTRA_UID.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", ClientApp.KEYWORD_CLIENT, null));
        removed.putExtra(Intent.EXTRA_UID, ClientApp.KEYWORD_UID);
        app.sendBroadcast(removed);
        // The broadcast is handled on the main looper, and the file deletions it starts run on the
        // store thread, hence both idles in this order.
        ShadowLooper.idleMainLooper();
        idleStore();

        assertNull(ActivationServices.getSettings().getGroup(ClientApp.KEYWORD_CLIENT));
        // The alice folder itself is left, but every saved model inside it is gone.
        assertEquals(0, new File(app.getFilesDir(), ClientApp.KEYWORD_CLIENT + "/alice").list().length);
        // Two remain: the reference client's OneVoice and lift-and-talk models.
        assertEquals(2, recognizingModels());
        // No package-changed broadcast may go out for a removed package, even though a receiver
        // for it is registered above.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(PackageChangedReceiver.packageChangedIntent.getAction().equals(sent.getAction()));
        }
        // After a restart the removal must still hold, so it was persisted, not only applied in
        // memory.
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
        // Installing the client first makes its uids and packages known to the services bound
        // below.
        ClientApp.install();
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        WakewordToggleServiceTest.enable(toggle, request(HELLO), ModelFiles.keywordModel("hello", "alice", "en-US"));
        WakewordToggleServiceTest.enable(toggle, request(WAVE), ModelFiles.keywordModel("wave", "alice", "en-US"));
        ClientApp.callAs(ClientApp.UID);
        // The OneVoice model is built with an empty user, matching oneVoiceRequest, which drops
        // the user id.
        WakewordToggleServiceTest.enable(toggle, oneVoiceRequest(), ModelFiles.keywordModel("hello", "", "en-US"));
        // Same load call as in MultiModalRecognitionServiceTest; its Results are not checked here.
        ClientApp.send(ClientApp.bind(MultiModalRecognitionService.class), "IMultiModalRecognitionService", 1, data -> {
            data.writeTypedObject(null, 0);
            data.writeTypedObject(liftAndTalkRequest(), 0);
            data.writeStrongBinder(new ClientApp.Results());
        });
        // The main looper delivers the callbacks, then both store threads are drained so every
        // model is written to disk before the test goes on.
        ShadowLooper.idleMainLooper();
        idleStore();
        shadowOf(((FileModelStorage) ActivationServices.getModelUpdater()).handler.getLooper()).idle();
        return toggle;
    }

    /** Waits for the keyword store's queued binary writes. */
    private static void idleStore() {
        // The cast reaches the keyword store's handler, whose looper carries its queued writes.
        shadowOf(((RenvaRelManager) ActivationServices.getModelStore()).handler.getLooper()).idle();
    }

    /** The app process starts again over the same files, and the service restores the models. */
    static void restart() {
        // The process ends first, then ActivationServices is initialised anew over the same files
        // dir before the client is installed and the service started, so the restore sees only
        // saved state.
        ClientApp.endProcess();
        ActivationServices.init(RuntimeEnvironment.getApplication());
        ClientApp.install();
        startService();
    }

    private static Bundle request(String fileName) {
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        // The file name picks which of the keyword client's models the request addresses.
        request.putString("RenvaRel.fileName", fileName);
        return request;
    }

    private static Bundle oneVoiceRequest() {
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.PACKAGE);
        // Without a user id the request addresses the reference client's OneVoice model.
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
        // Code 3 of IWakewordToggleService answers whether the model addressed by the request is
        // enabled.
        Parcel reply = ClientApp.transact(toggle, "IWakewordToggleService", 3, data -> data.writeTypedObject(request, 0));
        reply.readException();
        return reply.readBoolean();
    }

    private static boolean liftAndTalkAvailable() throws Exception {
        // A fresh bind each time, since callers use this after a restart too.
        Parcel reply = ClientApp.transact(ClientApp.bind(MultiModalRecognitionService.class),
                "IMultiModalRecognitionService", 3, data -> data.writeTypedObject(liftAndTalkRequest(), 0));
        reply.readException();
        return reply.readBoolean();
    }

    /** Models recognizing on the stand-in module (handles are given out from 1). */
    static int recognizingModels() {
        int count = 0;
        // Only handles 1 to 31 are scanned, which is enough for the handful of models these tests
        // load.
        for (int handle = 1; handle < 32; handle++) {
            count += SoundTriggerMiddlewareStandIn.get().isRecognizing(handle) ? 1 : 0;
        }
        return count;
    }
}
