/*
 * Tests the toggle binder that clients use to turn keyword models on and off. Code 1 enables a
 * model from a request Bundle and a model file descriptor, code 2 disables it, and code 3 answers
 * whether the request's model is enabled. Enable and disable answer through a Results binder once
 * the main looper is idled, while code 3 answers in its reply. The other engine service tests
 * reuse enableRequest, enable and disable. savedModels reads back what an enable stored by loading
 * it through a separately created storage.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import model.storage.RenvaRelStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import voice.client.ClientGroupRegistry;

@RunWith(RobolectricTestRunner.class)
public class WakewordToggleServiceTest {
    /**
     * The file name every default request names; the settings tests also use it as the per-model
     * target.
     */
    static final String MODEL_FILE = "Hello_en-US_C1.uim";
    private IBinder binder;

    @Before
    public void setUp() {
        ClientApp.install();
        binder = ClientApp.bind(WakewordToggleService.class);
        // Binds first, then makes later calls as the keyword client's uid.
        ClientApp.callAs(ClientApp.KEYWORD_UID);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void enableStartsTheKeywordModelAndDisableRemovesIt() throws Exception {
        Bundle request = enableRequest(ClientApp.KEYWORD_CLIENT);
        ClientApp.Results enabled = enable(binder, request, ModelFiles.keywordModel("hello", "alice", "en-US"));
        assertEquals(1, enabled.successes.size());
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        int handle = module.getRecognizingModel();
        assertTrue(handle > 0);
        assertTrue(isEnabled(request));
        // A separately created storage finds one saved model for the client's group.
        assertEquals(1, savedModels(ClientApp.KEYWORD_CLIENT).size());

        ClientApp.Results disabled = disable(binder, request);
        assertEquals(1, disabled.successes.size());
        assertFalse(isEnabled(request));
        // Disable both unloads the module's handle and deletes the saved model.
        assertFalse(module.isLoaded(handle));
        assertTrue(savedModels(ClientApp.KEYWORD_CLIENT).isEmpty());
    }

    @Test
    public void enableForAGroupWithAPlatformKeyRunsItsModelGroupAndDisableStopsIt() throws Exception {
        ClientApp.callAs(ClientApp.UID);
        Bundle request = enableRequest(ClientApp.PACKAGE);
        // A keyword-only model: no user verification, so no user id.
        request.remove("RenvaRel.userId");
        ClientApp.Results enabled = enable(binder, request, ModelFiles.keywordModel("hello", "", "en-US"));
        assertEquals(1, enabled.successes.size());
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        int handle = module.getRecognizingModel();
        assertTrue(handle > 0);
        assertTrue(isEnabled(request));

        ClientApp.Results disabled = disable(binder, request);
        assertEquals(1, disabled.successes.size());
        assertFalse(isEnabled(request));
        assertFalse(module.isLoaded(handle));
    }

    @Test
    public void aSecondOneVoiceModelForTheGroupReplacesTheFirstAndDisablingLeavesNothingRecognizing() throws Exception {
        ClientApp.callAs(ClientApp.UID);
        Bundle first = enableRequest(ClientApp.PACKAGE);
        first.remove("RenvaRel.userId");
        // A copy of the first request that differs only in file name.
        Bundle second = new Bundle(first);
        second.putString("RenvaRel.fileName", "Hi_en-US_C1.uim");
        assertEquals(1, enable(binder, first, ModelFiles.keywordModel("hello", "", "en-US")).successes.size());
        assertEquals(1, enable(binder, second, ModelFiles.keywordModel("hi", "", "en-US")).successes.size());
        // Enabling a second model for the group replaces the first, so only the second reports
        // enabled.
        assertFalse(isEnabled(first));
        assertTrue(isEnabled(second));

        // The group is turned off as a whole; the first model is gone already.
        assertEquals(1, disable(binder, second).successes.size());
        // The first model is already gone; after this call nothing is recognizing.
        disable(binder, first);
        assertEquals(-1, SoundTriggerMiddlewareStandIn.get().getRecognizingModel());
        assertFalse(isEnabled(second));
    }

    @Test
    public void anUnparseableModelGetsOnFailureOnBothPlatformKeyPaths() throws Exception {
        byte[] model = ModelFiles.keywordModel("hello", "", "en-US");
        // One byte short of the valid model, so it cannot be parsed.
        byte[] truncated = Arrays.copyOf(model, model.length - 1);
        ClientApp.callAs(ClientApp.UID);
        Bundle request = enableRequest(ClientApp.PACKAGE);
        request.remove("RenvaRel.userId");
        ClientApp.Results results = enable(binder, request, truncated);
        assertTrue(results.successes.isEmpty());
        assertEquals(1, results.failures.size());

        // The QVS group takes its staged models from the same descriptor.
        String qvs = "com.qualcomm.qti.voice.assist.qvs";
        // Installs that package under this uid, then calls as it.
        ClientApp.installPackage(RuntimeEnvironment.getApplication(), qvs, 10077);
        ClientApp.callAs(10077);
        results = enable(binder, enableRequest(qvs), truncated);
        assertTrue(results.successes.isEmpty());
        assertEquals(1, results.failures.size());
        // Neither attempt left a model recognizing.
        assertEquals(-1, SoundTriggerMiddlewareStandIn.get().getRecognizingModel());
    }

    @Test
    public void requestLackingTheClientClassGetsOnFailureAndChangesNothing() throws Exception {
        Bundle request = enableRequest(ClientApp.KEYWORD_CLIENT);
        // Drops the class name, so the request names no client service.
        request.remove("ClientInfo.className");
        // Records whatever is recognizing now, so the test can show the failed enable changed
        // nothing.
        int recognizing = SoundTriggerMiddlewareStandIn.get().getRecognizingModel();
        ClientApp.Results results = enable(binder, request, ModelFiles.keywordModel("hello", "alice", "en-US"));
        assertTrue(results.successes.isEmpty());
        assertEquals(1, results.failures.size());
        assertEquals(recognizing, SoundTriggerMiddlewareStandIn.get().getRecognizingModel());
        // Checks with a complete request, so the query itself is well formed.
        assertFalse(isEnabled(enableRequest(ClientApp.KEYWORD_CLIENT)));
    }

    @Test
    public void callerNotListedInTheDeviceConfigIsRefused() {
        ClientApp.callAs(ClientApp.STRANGER_UID);
        // A caller whose package the device configuration does not list is refused even for the
        // code 3 query.
        assertThrows(SecurityException.class, () -> isEnabled(enableRequest(ClientApp.STRANGER)));
        // A uid no installed package has: no package name to look up.
        ClientApp.callAs(4242);
        assertThrows(SecurityException.class, () -> isEnabled(enableRequest(ClientApp.STRANGER)));
    }

    /**
     * The default request for a client: its WakeupService class, MODEL_FILE, en-US and user alice;
     * tests remove or change keys as needed.
     */
    public static Bundle enableRequest(String clientPackage) {
        Bundle request = new Bundle();
        request.putString("ClientInfo.packageName", clientPackage);
        request.putString("ClientInfo.className", clientPackage + ".WakeupService");
        request.putString("RenvaRel.fileName", MODEL_FILE);
        request.putString("RenvaRel.locale", "en-US");
        request.putString("RenvaRel.userId", "alice");
        return request;
    }

    /** Code 1 from the calling client; the work runs on the main looper. */
    public static ClientApp.Results enable(IBinder binder, Bundle request, byte[] model) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        ClientApp.send(binder, "IWakewordToggleService", 1, data -> {
            data.writeTypedObject(request, 0);
            // The model bytes go between the request and the results binder, the order the service
            // reads them.
            ModelFiles.writeDescriptor(data, model);
            data.writeStrongBinder(results);
        });
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    static ClientApp.Results disable(IBinder binder, Bundle request) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        // Code 2 takes no descriptor, only the request and the results binder.
        ClientApp.send(binder, "IWakewordToggleService", 2, data -> {
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(results);
        });
        // The idle lets the posted work run before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    private boolean isEnabled(Bundle request) throws Exception {
        // Code 3 answers in the reply itself, so no results binder is needed.
        Parcel reply = ClientApp.transact(binder, "IWakewordToggleService", 3,
                data -> data.writeTypedObject(request, 0));
        reply.readException();
        return reply.readBoolean();
    }

    /** The group's models as a fresh storage loads them from the app's files. */
    static Map<UUID, BigRenvaRel> savedModels(String group) throws InterruptedException {
        ClientGroupRegistry registry = new ClientGroupRegistry();
        CountDownLatch loaded = new CountDownLatch(1);
        // Loading is asynchronous and runs the callback when done; the latch waits up to 5 s and
        // the assert fails otherwise.
        RenvaRelStorage.create(RuntimeEnvironment.getApplication(), registry).loadSoundModels(loaded::countDown);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        Map<UUID, BigRenvaRel> models = registry.getSoundModels(group);
        // The registry gives null for a group with nothing saved, which becomes an empty map.
        return models == null ? Collections.emptyMap() : models;
    }
}
