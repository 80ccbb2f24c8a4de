/*
 * Drives code 1 of LibUpdateService's binder as a client process would, by writing the Parcel by
 * hand. Each call writes, in order, the interface token, an empty Bundle, the list of library
 * Bundles, the list of file descriptors and the result callback. The call is one-way with no reply
 * Parcel, so the outcome arrives only through the Result futures, which the tests await for up to
 * ten seconds. The calling uid set beforehand picks between the admitted package and OTHER. The
 * tests check the bytes the HAL received through QesdHalStandIn.chunkSizes.
 */
package com.sysalix.voice.activation.libupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import aidl.ResultCallback;

import com.sysalix.voice.activation.engineservice.ClientApp;

import host.qesd.QesdHalStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Code 1 of the library update binder, called with Parcels as the one admitted client would.
 */
@RunWith(RobolectricTestRunner.class)
public class LibUpdateServiceTest {
    private static final String QVS = "com.qualcomm.qti.voice.assist.qvs";
    private static final int QVS_UID = 10301;
    /** The reference client: listed in the shipped white list, but not the package the binder names. */
    private static final String OTHER = "com.sysalix.voiceassistant.reference";
    private static final int OTHER_UID = 10302;
    /**
     * A new service is bound in setUp, so each test uses its own binder.
     */
    private IBinder binder;

    /** Records the one result the update reports. */
    private static final class Result extends Binder implements ResultCallback {
        /**
         * Futures let the test thread block until the callback arrives, possibly from another
         * thread; a second complete on the same future is ignored.
         */
        final CompletableFuture<Bundle> success = new CompletableFuture<>();
        final CompletableFuture<Bundle> failure = new CompletableFuture<>();

        Result() {
            // With the interface attached, queryLocalInterface for this descriptor returns the
            // object itself, so a same-process caller invokes onSuccess and onFailure directly.
            // This class has no onTransact of its own.
            attachInterface(this, "com.sysalix.voice.activation.aidl.IResultCallback");
        }

        @Override
        public void onSuccess(Bundle bundle) {
            success.complete(bundle);
        }

        @Override
        public void onFailure(Bundle bundle) {
            failure.complete(bundle);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both are signed with the sample certificate the shipped white list holds.
        ClientApp.installPackage(app, QVS, QVS_UID);
        ClientApp.installPackage(app, OTHER, OTHER_UID);
        // onBind is called directly with an empty Intent, as the host would do after a bind.
        binder = Robolectric.buildService(LibUpdateService.class).create().get().onBind(new Intent());
    }

    private static Bundle lib(String name) {
        Bundle b = new Bundle();
        b.putString("Name", name);
        b.putIntegerArrayList("Usecases", new ArrayList<>(Arrays.asList(1, 3)));
        // A uuid derived from the name keeps each library's entry distinct.
        b.putStringArrayList("Uuids", new ArrayList<>(Arrays.asList("u-" + name)));
        return b;
    }

    private static ParcelFileDescriptor file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file holds only zeros; only its length matters to how it is chunked.
            out.write(new byte[size]);
        }
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void update(int uid, List<Bundle> infos, List<ParcelFileDescriptor> files, Result result) throws Exception {
        ShadowBinder.setCallingUid(uid);
        Parcel data = Parcel.obtain();
        // The token and everything after it must follow the order in which the service reads its
        // arguments.
        data.writeInterfaceToken("com.sysalix.voice.activation.aidl.test.ILibUpdateService");
        data.writeTypedObject(new Bundle(), 0);
        data.writeTypedList(infos);
        data.writeTypedList(files);
        for (ParcelFileDescriptor file : files) {
            file.close(); // the caller keeps no copy; the service reads the parcelled ones
        }
        data.writeStrongBinder(result);
        // Rewinds the Parcel so the reading side starts at the interface token, not at the end of
        // what was written.
        data.setDataPosition(0);
        // FLAG_ONEWAY with a null reply means transact returns without any result; the service
        // reports through the callback.
        binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
    }

    @Test
    public void admittedCallerPushesEveryLibraryInChunks() throws Exception {
        Result result = new Result();
        update(QVS_UID, Arrays.asList(lib("liba"), lib("libb")),
                Arrays.asList(file("liba", 10000), file("libb", 4096)), result);
        assertTrue(result.success.get(10, TimeUnit.SECONDS).getBoolean("result.code"));
        // 10000 bytes split into 4096-byte chunks gives 4096, 4096 and 1808. The 4096-byte libb
        // fits in exactly one chunk, with no empty chunk after it.
        assertEquals(Arrays.asList(4096, 4096, 1808), QesdHalStandIn.chunkSizes("liba"));
        assertEquals(Arrays.asList(4096), QesdHalStandIn.chunkSizes("libb"));
    }

    @Test
    public void otherCallerIsRefused() throws Exception {
        Result result = new Result();
        update(OTHER_UID, Arrays.asList(lib("libc")), Arrays.asList(file("libc", 10)), result);
        assertFalse(result.failure.get(10, TimeUnit.SECONDS).getBoolean("result.code"));
        // A null list means the HAL never got a chunk for libc, so the refusal came before any
        // push.
        assertEquals(null, QesdHalStandIn.chunkSizes("libc"));
    }

    @Test
    public void noHalReportsFailure() throws Exception {
        QesdHalStandIn.setPresent(false);
        try {
            Result result = new Result();
            update(QVS_UID, Arrays.asList(lib("libd")), Arrays.asList(file("libd", 10)), result);
            assertFalse(result.failure.get(10, TimeUnit.SECONDS).getBoolean("result.code"));
        } finally {
            QesdHalStandIn.setPresent(true);
        }
    }
}
