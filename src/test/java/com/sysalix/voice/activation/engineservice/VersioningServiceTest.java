/*
 * Checks the versioning binder. Code 1 takes a Bundle holding major, minor and patch and answers
 * whether that version is supported. Code 2 returns the app's own version in the same Bundle form.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersioningServiceTest {
    private IBinder binder;

    @Before
    public void setUp() {
        ClientApp.install();
        binder = ClientApp.bind(VersioningService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void isSupportedAcceptsVersionsUpToTheAppVersion() throws Exception {
        // 2.0.0 is the app version: 1.9.9 and 2.0.0 pass, and 2.0.1, one patch past it, fails.
        assertTrue(isSupported(1, 9, 9));
        assertTrue(isSupported(2, 0, 0));
        assertFalse(isSupported(2, 0, 1));
    }

    @Test
    public void getVersionReturnsTheAppVersion() throws Exception {
        Parcel reply = ClientApp.transact(binder, "IVersioningService", 2, data -> { });
        // readException rethrows any exception the service wrote into the reply before the result
        // is read.
        reply.readException();
        Bundle version = reply.readTypedObject(Bundle.CREATOR);
        assertEquals("2.0.0", version.getInt("major") + "." + version.getInt("minor") + "."
                + version.getInt("patch"));
    }

    /**
     * Packs the version under major, minor and patch, sends it as code 1's only argument and reads
     * the boolean reply.
     */
    private boolean isSupported(int major, int minor, int patch) throws Exception {
        Bundle version = new Bundle();
        version.putInt("major", major);
        version.putInt("minor", minor);
        version.putInt("patch", patch);
        Parcel reply = ClientApp.transact(binder, "IVersioningService", 1,
                data -> data.writeTypedObject(version, 0));
        reply.readException();
        return reply.readBoolean();
    }
}
