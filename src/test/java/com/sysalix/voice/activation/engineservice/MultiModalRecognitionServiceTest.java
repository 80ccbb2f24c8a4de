/*
 * Drives the multimodal recognition service through raw binder transactions on
 * IMultiModalRecognitionService: code 1 (recognize) loads a lift-and-talk model for the client and
 * reports to a Results callback, code 2 (prepare) unloads it, and code 3 asks whether recognition
 * is available. Each test installs and binds the client in setUp and ends the process in tearDown.
 * Callbacks come back through the main looper, so every send is followed by idling it before
 * results are checked.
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

import com.sysalix.voice.activation.multimodal.MultiModalRecognitionService;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiModalRecognitionServiceTest {
    private static final String DESCRIPTOR = "IMultiModalRecognitionService";
    private IBinder binder;

    @Before
    public void setUp() {
        ClientApp.install();
        binder = ClientApp.bind(MultiModalRecognitionService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void recognizeLoadsTheLiftAndTalkModelAndPrepareUnloadsIt() throws Exception {
        Bundle request = new Bundle();
        request.putString("ClientInfo.packageName", ClientApp.PACKAGE);
        request.putString("ClientInfo.className", ClientApp.PACKAGE + ".LiftService");
        request.putBoolean("RenvaRel.isLiftAndTalk", true);
        ClientApp.Results loaded = new ClientApp.Results();
        // The first typed argument is written as null; the request Bundle and the callback binder
        // follow in the order the service reads them.
        ClientApp.send(binder, DESCRIPTOR, 1, data -> {
            data.writeTypedObject(null, 0);
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(loaded);
        });
        // The success callback is delivered on the main looper, so without idling it
        // loaded.successes would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.successes.size());
        // SoundTriggerMiddlewareStandIn gives out handles from 1, so a positive handle means a
        // model is now recognizing.
        int handle = SoundTriggerMiddlewareStandIn.get().getRecognizingModel();
        assertTrue(handle > 0);
        assertTrue(isRecognitionAvailable(request));

        ClientApp.Results unloaded = new ClientApp.Results();
        ClientApp.send(binder, DESCRIPTOR, 2, data -> {
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(unloaded);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unloaded.successes.size());
        // The handle saved before the unload is checked again, so this proves that same model was
        // released.
        assertFalse(SoundTriggerMiddlewareStandIn.get().isLoaded(handle));
        assertFalse(isRecognitionAvailable(request));
    }

    private boolean isRecognitionAvailable(Bundle request) throws Exception {
        Parcel reply = ClientApp.transact(binder, DESCRIPTOR, 3,
                data -> data.writeTypedObject(request, 0));
        // The reply starts with the exception header, so it must be read before the boolean; a
        // remote failure is rethrown here instead of being misread as the result.
        reply.readException();
        return reply.readBoolean();
    }
}
