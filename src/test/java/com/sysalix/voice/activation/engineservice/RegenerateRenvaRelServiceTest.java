package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.Arrays;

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
    private IBinder regenerate;

    @Before
    public void setUp() {
        ClientApp.install();
        regenerate = ClientApp.bind(RegenerateRenvaRelService.class);
    }

    @Test
    public void regeneratesModelFromRecordings() throws Exception {
        Bundle options = new Bundle();
        options.putString("Enrollment.pdkRenvaRelName", TrainingData.MODEL_FILE_NAME);
        options.putString("Enrollment.userId", "alice");
        options.putInt("Enrollment.type", 0);
        call(1, data -> data.writeTypedObject(options, 0));

        ClientApp.Results loaded = new ClientApp.Results();
        ParcelFileDescriptor model = TrainingData.modelDescriptor();
        call(4, data -> {
            data.writeTypedObject(model, 0);
            model.close();
            data.writeStrongBinder(loaded);
            data.writeTypedObject(new Bundle(), 0);
        });
        assertEquals(1, loaded.successes.size());

        Bundle recordings = new Bundle();
        recordings.putShortArray("first", TrainingData.speech(1000, 200));
        recordings.putShortArray("second", TrainingData.speech(900, 300));
        call(2, data -> data.writeTypedObject(recordings, 0));
        ClientApp.Results checked = new ClientApp.Results();
        call(3, data -> {
            data.writeStrongBinder(checked);
            data.writeTypedObject(new Bundle(), 0);
        });
        assertEquals(1, checked.successes.size());

        TrainingData.Models models = new TrainingData.Models();
        call(5, data -> {
            data.writeStrongBinder(models);
            data.writeTypedObject(new Bundle(), 0);
        });
        call(7, data -> data.writeTypedObject(new Bundle(), 0));

        byte[] regenerated = models.read();
        byte[] given = TrainingData.model();
        assertArrayEquals(given, Arrays.copyOf(regenerated, given.length));
        int record = TrainingData.userRecord(regenerated);
        assertEquals(TrainingData.KEYWORD, TrainingData.recordLabel(regenerated, record));
        assertEquals(2, TrainingData.recordCount(regenerated, record));
    }

    @Test
    public void callWithoutSessionIsInvalid() {
        RemoteException e = assertThrows(RemoteException.class,
                () -> call(2, data -> data.writeTypedObject(new Bundle(), 0)));
        assertEquals("Invalid operation", e.getMessage());
    }

    private void call(int code, ClientApp.ParcelWriter writer) throws Exception {
        ClientApp.transact(regenerate, "IRegenerateRenvaRelService", code, writer);
    }
}
