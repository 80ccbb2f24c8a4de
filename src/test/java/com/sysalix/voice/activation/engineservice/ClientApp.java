package com.sysalix.voice.activation.engineservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Base64;

import app.algorithm.OneVoiceSessionManager;
import app.voice.RalneLorClient;
import app.voice.RalneLorController;
import host.soundtrigger.SoundTriggerMiddlewareStandIn;
import xmlconfig.ConfigStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Test side of a client app: its package and signing certificate, and the binder calls it makes
 * with the interfaces' codes and Parcels.
 */
public final class ClientApp {
    /** The reference client, which the shipped config lists (keyword and white list). */
    static final String PACKAGE = "com.sysalix.voiceassistant.reference";
    static final int UID = 10234;
    /**
     * A client without a platform key (keyword path), which the shipped config lists (keyword and
     * white list, with the sample certificate).
     */
    public static final String KEYWORD_CLIENT = "com.example.keywordclient";
    public static final int KEYWORD_UID = 10236;
    static final String KEYWORD = "5eed0001";
    static final String STRANGER = "com.example.stranger";
    static final int STRANGER_UID = 10235;
    /** The sample certificate whose SHA-256 the shipped config's white list holds for each client. */
    static final String CERT =
            "MIIBnzCCAUWgAwIBAgIUI6k2BR7HKjIcrmUCFLXK9hfos3swCgYIKoZIzj0EAwIwJDEiMCAGA1UEAwwZUmVmZXJl"
            + "bmNlIGNsaWVudCAoc2FtcGxlKTAgFw0yNjEyMTcxMzEwMDhaGA8yMTI2MTEyMzEzMTAwOFowJDEiMCAGA1UEAwwZ"
            + "UmVmZXJlbmNlIGNsaWVudCAoc2FtcGxlKTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABJOIoMnUgBdyFpDhtpgC"
            + "ipcMaX0ok3M8xrK9fOj2mZeIlWiQqSfuiJ04qE2vvLxNbXrlEUZGDW+DvDkGb1lRDt6jUzBRMB0GA1UdDgQWBBQd"
            + "M18yoSxuv1N/c4Qpk9gRa4K+rDAfBgNVHSMEGDAWgBQdM18yoSxuv1N/c4Qpk9gRa4K+rDAPBgNVHRMBAf8EBTAD"
            + "AQH/MAoGCCqGSM49BAMCA0gAMEUCIQCrNz7PvSqwUslLXqhv/JpZct9raKPSst52e+cLdxmaEAIgb+of057w8dTx"
            + "Zq8/CphGbhQ2t2ShTEID4cNP9bsEeuI=";
    static final String CERT_SHA256 = "eb8685842aca2c8287154b24cea1d6ce8d0183d50451ecb2b0b8362bad6e983d";

    private ClientApp() {
    }

    /**
     * Installs the clients and a stranger signed with the same certificate; the stranger is in no
     * white list. The reference client becomes the binder caller; the app holds RECORD_AUDIO.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        installPackage(app, PACKAGE, UID);
        installPackage(app, KEYWORD_CLIENT, KEYWORD_UID);
        installPackage(app, STRANGER, STRANGER_UID);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        callAs(UID);
    }

    /**
     * Ends the test's app process: the next test's app starts with a fresh sound-trigger client
     * (a process-wide singleton) attached to a fresh module, and with no sessions (process-wide
     * maps) left from this one.
     */
    public static void endProcess() {
        RalneLorClient.instance = null;
        RalneLorController.sessions.clear();
        OneVoiceSessionManager.sessions.clear();
        SoundTriggerMiddlewareStandIn.reset();
    }

    /**
     * Waits for the configuration writes queued on ConfigStore's pool (saveAsync): one task per
     * pool thread, each holding its thread until all have started, so every earlier write is done.
     */
    static void awaitConfigWrites() throws Exception {
        CountDownLatch started = new CountDownLatch(3);
        List<Callable<Void>> hold = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            hold.add(() -> {
                started.countDown();
                started.await();
                return null;
            });
        }
        ConfigStore.EXECUTOR.invokeAll(hold);
    }

    public static void callAs(int uid) {
        ShadowBinder.setCallingUid(uid);
    }

    public static void installPackage(Application app, String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature(Base64.decode(CERT, 0))});
        info.signingInfo = signingInfo;
        info.requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, packageName);
    }

    public static IBinder bind(Class<? extends Service> service) {
        return Robolectric.setupService(service).onBind(new Intent());
    }

    /** Sends one call: interface token, then what the writer puts; returns the reply. */
    static Parcel transact(IBinder binder, String descriptor, int code, ParcelWriter writer)
            throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.sysalix.voice.activation.aidl." + descriptor);
        writer.write(data);
        binder.transact(code, data, reply, 0);
        data.recycle();
        return reply;
    }

    /** A call whose reply carries nothing but a possible exception, which is thrown here. */
    static void send(IBinder binder, String descriptor, int code, ParcelWriter writer)
            throws Exception {
        Parcel reply = transact(binder, descriptor, code, writer);
        reply.readException();
        reply.recycle();
    }

    interface ParcelWriter {
        void write(Parcel data) throws Exception;
    }

    /** The client's own IResultCallback object: code 1 onFailure, code 2 onSuccess. */
    static final class Results extends Binder {
        final List<Bundle> successes = new ArrayList<>();
        final List<Bundle> failures = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.sysalix.voice.activation.aidl.IResultCallback");
            Bundle bundle = data.readTypedObject(Bundle.CREATOR);
            (code == 2 ? successes : failures).add(bundle);
            return true;
        }
    }
}
