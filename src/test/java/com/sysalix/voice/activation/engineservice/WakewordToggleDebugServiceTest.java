/*
 * Tests the debug toggle binder, whose codes act on one model identified by UUID. Code 1 loads the
 * keyword client's model from a request and file descriptor, 2 starts it, 3 stops it, 4 unloads
 * it, and 5 reports whether it is enabled. Each asynchronous call is followed by a main-looper
 * idle so callbacks land in a ClientApp.Results. Tests then compare the service's answers with the
 * module's own view of the handle.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelUuid;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakewordToggleDebugServiceTest {
    /**
     * Every transaction in these tests is written against this descriptor.
     */
    private static final String DESCRIPTOR = "test.IWakewordToggleDebugService";
    private IBinder binder;

    @Before
    public void setUp() {
        ClientApp.install();
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        binder = ClientApp.bind(WakewordToggleDebugService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void codesOneToFiveLoadStartStopUnloadAndQueryTheModel() throws Exception {
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        ParcelUuid uuid = load();
        // Loading alone starts nothing: the module answers -1 when no model is recognizing.
        assertEquals(-1, module.getRecognizingModel());
        assertFalse(isEnabled(uuid));

        assertEquals(1, onModel(2, uuid).successes.size());
        int handle = module.getRecognizingModel();
        assertTrue(handle > 0);
        assertTrue(isEnabled(uuid));

        assertEquals(1, onModel(3, uuid).successes.size());
        // A stop leaves the model loaded but no longer recognizing.
        assertFalse(module.isRecognizing(handle));
        assertTrue(module.isLoaded(handle));
        assertFalse(isEnabled(uuid));

        assertEquals(1, onModel(4, uuid).successes.size());
        // Only after the stop does code 4 remove the handle from the module.
        assertFalse(module.isLoaded(handle));
    }

    @Test
    public void unloadingARecognizingModelLeavesItKnownWhileTheModuleRunsIt() throws Exception {
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        ParcelUuid uuid = load();
        assertEquals(1, onModel(2, uuid).successes.size());
        int handle = module.getRecognizingModel();

        // Code 4 unloads only a stopped model: it answers onFailure, and app and module still
        // agree, so code 3 finds the model and stops it.
        assertEquals(1, onModel(4, uuid).failures.size());
        assertTrue(module.isRecognizing(handle));
        assertTrue(isEnabled(uuid));
        assertEquals(1, onModel(3, uuid).successes.size());
        assertFalse(module.isRecognizing(handle));
    }

    @Test
    public void unknownModelGetsOnFailure() throws Exception {
        // A random UUID matches no loaded model.
        ClientApp.Results results = onModel(4, new ParcelUuid(java.util.UUID.randomUUID()));
        assertTrue(results.successes.isEmpty());
        assertEquals(1, results.failures.size());
    }

    /** Code 1: loads the keyword client's model; returns its UUID. */
    private ParcelUuid load() throws Exception {
        ClientApp.Results loaded = new ClientApp.Results();
        ClientApp.send(binder, DESCRIPTOR, 1, data -> {
            // The request and model descriptor go before the results binder.
            data.writeTypedObject(WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT), 0);
            ModelFiles.writeDescriptor(data, ModelFiles.keywordModel("hello", "alice", "en-US"));
            data.writeStrongBinder(loaded);
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the UUID from the first success; if the load failed the success list is empty and
        // get(0) throws.
        return loaded.successes.get(0).getParcelable("RenvaRelInfo.UUID", ParcelUuid.class);
    }

    private ClientApp.Results onModel(int code, ParcelUuid uuid) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        ClientApp.send(binder, DESCRIPTOR, code, data -> {
            // Codes 2 to 4 take only the UUID and the results binder.
            data.writeTypedObject(uuid, 0);
            data.writeStrongBinder(results);
        });
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    private boolean isEnabled(ParcelUuid uuid) throws Exception {
        // Code 5 answers in the reply itself, so no results binder or idle is needed.
        Parcel reply = ClientApp.transact(binder, DESCRIPTOR, 5, data -> data.writeTypedObject(uuid, 0));
        reply.readException();
        return reply.readBoolean();
    }
}
