/*
 * Exercises regeneration sessions over raw transactions on IRegenerateRenvaRelService, all made
 * from the keyword client's uid. generate runs one session up to code 5: start with options,
 * optionally load the client's model, add recordings, check them and regenerate; regenerate also
 * ends the session with code 7 and then reads the delivered model bytes. The resulting models are
 * parsed and enabled through TrainingData, and two failure paths are checked: regenerating with no
 * loaded model and calling without a session.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PDK model regeneration through IRegenerateRenvaRelService: 1 start, 2 add recordings, 3 check
 * recordings, 4 load model, 5 regenerate, 7 end session.
 */
@RunWith(RobolectricTestRunner.class)
public class RegenerateRenvaRelServiceTest {
    /**
     * Bound fresh in setUp for each test, so no session carries over between tests.
     */
    private IBinder regenerate;

    @Before
    public void setUp() {
        ClientApp.install();
        // A client without a platform key, which enables its model on the keyword path.
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        regenerate = ClientApp.bind(RegenerateRenvaRelService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void modelsRegeneratedFromRecordingsParseAndAreEnabled() throws Exception {
        // Different recordings give different models; the second session uses one take instead of
        // two.
        byte[] first = regenerate(TrainingData.speech(1000, 200), TrainingData.speech(900, 300));
        byte[] second = regenerate(TrainingData.speech(2000, 200));
        assertFalse(Arrays.equals(first, second));
        for (byte[] model : new byte[][] {first, second}) {
            Bundle info = TrainingData.parse(model);
            assertEquals(TrainingData.KEYWORD, info.getString("RenvaRelInfo.keyword"));
            assertEquals("alice", info.getString("RenvaRelInfo.userId"));
            // Each regenerated model must both parse and enable on the keyword client's path.
            assertTrue(TrainingData.enable(ClientApp.KEYWORD_CLIENT, model));
        }
    }

    @Test
    public void generateWithoutALoadedModelFails() throws Exception {
        TrainingData.Models models = generate(false, TrainingData.speech(1000, 200));
        // No model descriptor arrives through onModelData; only onModelGenerated is called, with
        // the error bundle.
        assertTrue(models.data.isEmpty());
        assertEquals("Generate error", models.generated.get(0).getString("error.message"));
    }

    @Test
    public void callWithoutSessionIsInvalid() {
        // Code 2 (add recordings) sent before any start: the service rejects it and transact
        // raises its message as a RemoteException.
        RemoteException e = assertThrows(RemoteException.class,
                () -> call(2, data -> data.writeTypedObject(new Bundle(), 0)));
        assertEquals("Invalid operation", e.getMessage());
    }

    /** One session on the client's model: the model it delivers. */
    private byte[] regenerate(short[]... recordings) throws Exception {
        TrainingData.Models models = generate(true, recordings);
        // The session is ended before reading, because Models.read needs the service's end of the
        // delivered descriptor closed.
        call(7, data -> data.writeTypedObject(new Bundle(), 0));
        return models.read();
    }

    /** Start, load the client's model if asked, add and check the recordings, generate. */
    private TrainingData.Models generate(boolean load, short[]... recordings) throws Exception {
        Bundle options = new Bundle();
        // The PDK model name, user id and type 0 describe the session the start call opens.
        options.putString("Enrollment.pdkRenvaRelName", TrainingData.MODEL_FILE_NAME);
        options.putString("Enrollment.userId", "alice");
        options.putInt("Enrollment.type", 0);
        call(1, data -> data.writeTypedObject(options, 0));

        if (load) {
            ClientApp.Results loaded = new ClientApp.Results();
            ParcelFileDescriptor model = TrainingData.modelDescriptor();
            call(4, data -> {
                data.writeTypedObject(model, 0);
                // The client's copy is closed once the descriptor is in the Parcel, as
                // ModelFiles.writeDescriptor does.
                model.close();
                data.writeStrongBinder(loaded);
                data.writeTypedObject(new Bundle(), 0);
            });
            // The load must report one success, or the regeneration below would fail as in
            // generateWithoutALoadedModelFails.
            assertEquals(1, loaded.successes.size());
        }

        Bundle takes = new Bundle();
        for (int i = 0; i < recordings.length; i++) {
            // Takes are keyed take0, take1 and so on in argument order.
            takes.putShortArray("take" + i, recordings[i]);
        }
        call(2, data -> data.writeTypedObject(takes, 0));
        ClientApp.Results checked = new ClientApp.Results();
        call(3, data -> {
            data.writeStrongBinder(checked);
            data.writeTypedObject(new Bundle(), 0);
        });
        // The check must succeed once before regeneration is attempted.
        assertEquals(1, checked.successes.size());

        TrainingData.Models models = new TrainingData.Models();
        call(5, data -> {
            data.writeStrongBinder(models);
            data.writeTypedObject(new Bundle(), 0);
        });
        // Results arrive on the Models binder; failures show up in generated with no data.
        return models;
    }

    private void call(int code, ClientApp.ParcelWriter writer) throws Exception {
        // The reply is not read here; a failure the service reports surfaces as a RemoteException
        // from transact.
        ClientApp.transact(regenerate, "IRegenerateRenvaRelService", code, writer);
    }
}
