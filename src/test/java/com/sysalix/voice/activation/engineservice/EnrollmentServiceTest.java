/*
 * Drives EnrollmentService over raw binder transactions as a client app would, feeding prepared
 * speech through the shadowed microphone. Each test installs the client packages and binds as the
 * keyword client unless it switches to the reference client. Teardown clears the queued audio and
 * the process-wide sound-trigger state. The enroll helper runs the usual path: start, one training
 * per take, commit with a model callback, then finish; it returns the delivered bytes.
 * TrainingData parses and enables them. Callbacks are Binder subclasses that sort incoming codes
 * into lists the tests poll.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import aidl.GenerateRenvaRelCallbackStub;
import aidl.UtteranceCallbackStub;


import engine.ActivationServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/**
 * User voice enrollment through IEnrollmentService: 1 start, 3 commit, 4 finish, 5 utterance
 * training, 6 cancel training, 7 utterance info, 9 remove general UV, 10 general UV enrolled.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentServiceTest {
    /**
     * Binder of the bound service; every call goes through call() with the IEnrollmentService
     * token.
     */
    private IBinder enrollment;
    /**
     * Running count of rejected takes across every enroll call in one test.
     */
    private int rejected;

    @Before
    public void setUp() {
        // install leaves the reference client as caller; the next line switches it before binding.
        ClientApp.install();
        // A PDK model of its own is trained for a client without a platform key.
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        enrollment = ClientApp.bind(EnrollmentService.class);
    }

    @After
    public void tearDown() {
        // Clears the audio queued for AudioRecord so no later test reads leftover samples.
        ShadowAudioRecord.clearSource();
        ClientApp.endProcess();
    }

    @Test
    public void enrolledModelParsesWithItsUserAndIsEnabled() throws Exception {
        short[] take = TrainingData.speech(3000, 1500);
        // Five identical takes fill the five listed utterances, whose ids run up to KEYWORD_4.
        byte[] alice = enroll(pdk("alice"), take, take, take, take, take);
        Bundle info = TrainingData.parse(alice);
        assertEquals(TrainingData.KEYWORD, info.getString("RenvaRelInfo.keyword"));
        assertEquals("alice", info.getString("RenvaRelInfo.userId"));
        // The parsed user id must be alice, and enable must accept the model for the keyword
        // client.
        assertTrue(TrainingData.enable(ClientApp.KEYWORD_CLIENT, alice));
        // Another user with the same takes gets a model of their own.
        assertFalse(Arrays.equals(alice, enroll(pdk("bob"), take, take, take, take, take)));
    }

    @Test
    public void noisyModeEnrollmentDeliversAModelThatIsEnabled() throws Exception {
        Bundle noisy = pdk("alice");
        // The only change from the plain run is Enrollment.recordingType 1.
        noisy.putInt("Enrollment.recordingType", 1);
        short[] take = TrainingData.speech(3000, 1500);
        byte[] model = enroll(noisy, take, take, take, take, take);
        assertEquals("alice", TrainingData.parse(model).getString("RenvaRelInfo.userId"));
        assertTrue(TrainingData.enable(ClientApp.KEYWORD_CLIENT, model));
    }

    @Test
    public void referenceClientEnrollsOnTheShippedPlatformModels() throws Exception {
        ClientApp.callAs(ClientApp.UID);
        // A start as the reference client succeeds and lists utterances named after its shipped
        // keyword, HeySysalix.
        assertEquals(1, start(pdk("alice"), TrainingData.modelDescriptor()).successes.size());
        Bundle first = utterances().get(0);
        assertEquals("HeySysalix_0", first.getString("UtteranceInfo.id"));
        assertEquals("HeySysalix", first.getString("UtteranceInfo.text"));
        // Finish (code 4) ends this first session so that enroll can start a fresh one.
        call(4, data -> data.writeTypedObject(new Bundle(), 0));
        short[] take = TrainingData.speech(3000, 1500);
        byte[] model = enroll(pdk("alice"), take, take, take, take, take);
        assertEquals("alice", TrainingData.parse(model).getString("RenvaRelInfo.userId"));
        assertTrue(TrainingData.enable(ClientApp.PACKAGE, model));
    }

    @Test
    public void rejectedTakeIsNotTrained() throws Exception {
        short[] take = TrainingData.speech(3000, 1500);
        // Mostly silence: under the enrollment threshold.
        byte[] withRejected = enroll(pdk("alice"), take, take, TrainingData.speech(500, 3000), take);
        // Only the silent take was rejected, and dropping it must give the same model as the three
        // good takes alone.
        assertEquals(1, rejected);
        assertArrayEquals(enroll(pdk("alice"), take, take, take), withRejected);
    }

    @Test
    public void cancelledTakeIsNotTrained() throws Exception {
        short[] take = TrainingData.speech(3000, 1500);
        // null: a take cancelled (code 6) while its speech goes on.
        byte[] withCancelled = enroll(pdk("alice"), take, take, null, take);
        // The cancelled slot adds nothing, so the model equals one built from the three good
        // takes.
        assertArrayEquals(enroll(pdk("alice"), take, take, take), withCancelled);
    }

    @Test
    public void aReplacedOneVoiceModelDoesNotComeBackAfterARestart() throws Exception {
        ClientApp.callAs(ClientApp.UID);
        short[] take = TrainingData.speech(3000, 1500);
        // alice's model is enabled for the reference client before the simulated process restart.
        assertTrue(TrainingData.enable(ClientApp.PACKAGE, enroll(pdk("alice"), take, take, take, take, take)));
        // bob replaces alice in a new process that never restored her session
        ClientApp.endProcess();
        // A fresh process: services are set up again before the clients are reinstalled.
        ActivationServices.init(RuntimeEnvironment.getApplication());
        ClientApp.install();
        Bundle bob = WakewordToggleServiceTest.enableRequest(ClientApp.PACKAGE);
        bob.putString("RenvaRel.userId", "bob");
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        WakewordToggleServiceTest.enable(toggle, bob, enroll(pdk("bob"), take, take, take, take, take));
        assertEquals(1, WakewordToggleServiceTest.disable(toggle, bob).successes.size());

        // After restart nothing is recognizing: bob was disabled, and alice's replaced session
        // must not come back.
        ReenableWakewordServiceTest.restart();
        assertEquals(0, ReenableWakewordServiceTest.recognizingModels());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "63ff0ae5-en-US").exists());
    }

    @Test
    public void referenceClientStartNamesTheFirstMissingKey() throws Exception {
        ClientApp.callAs(ClientApp.UID);
        // Each pass drops one required key, and the failure message must name that key.
        for (String key : new String[] {"Enrollment.userId", "Enrollment.locale"}) {
            Bundle options = pdk("alice");
            options.remove(key);
            ClientApp.Results results = start(options, TrainingData.modelDescriptor());
            assertTrue(results.failures.get(0).getString("error.message").contains(key));
        }
    }

    @Test
    public void aClientsOwnCallbackStubsGetTheTakeAndTheModel() throws Exception {
        // The keyword client here receives through its own stub subclasses instead of raw Binders.
        assertEquals(1, start(pdk("alice"), TrainingData.modelDescriptor()).successes.size());
        List<String> calls = new CopyOnWriteArrayList<>();
        UtteranceCallbackStub utterance = new UtteranceCallbackStub() {
            @Override public void onResult(Bundle bundle) { calls.add("accepted"); }
            @Override public void onPartialResult(Bundle bundle) { }
            @Override public void onError(Bundle bundle) { }
            @Override public void onStart(Bundle bundle) { }
            @Override public void onEnd(Bundle bundle) { calls.add("rejected"); }
        };
        Bundle options = new Bundle();
        options.putString("UtteranceInfo.id", utterances().get(0).getString("UtteranceInfo.id"));
        TrainingData.microphone(TrainingData.speech(3000, 1500));
        call(5, data -> {
            data.writeStrongBinder(utterance);
            data.writeTypedObject(options, 0);
        });
        // Waits until the take is accepted or rejected before committing.
        TrainingData.await(() -> !calls.isEmpty());
        GenerateRenvaRelCallbackStub models = new GenerateRenvaRelCallbackStub() {
            @Override public void onModelData(ParcelFileDescriptor descriptor, Bundle bundle) { calls.add("model"); }
            @Override public void onModelGenerated(Bundle bundle) { calls.add("generated"); }
        };
        call(3, data -> {
            data.writeStrongBinder(models);
            data.writeTypedObject(new Bundle(), 0);
        });
        // One accepted take is enough for commit to deliver model data, and at this point onEnd
        // and onModelGenerated have not been called.
        assertEquals(List.of("accepted", "model"), calls);
    }

    @Test
    public void startWithoutModelNameFails() throws Exception {
        Bundle options = pdk("alice");
        options.remove("Enrollment.pdkRenvaRelName");
        ClientApp.Results results = start(options, TrainingData.modelDescriptor());
        assertEquals(0, results.successes.size());
        assertTrue(results.failures.get(0).getString("error.message").contains("Enrollment.pdkRenvaRelName"));
        // A failed start leaves no session, so the utterance list is empty.
        assertTrue(utterances().isEmpty());
    }

    @Test
    public void platformUvIsEnrolledAfterCommitUntilRemoved() throws Exception {
        Bundle options = new Bundle();
        // Type 1 with a user id and no model descriptor: the platform user-voice enrollment.
        options.putInt("Enrollment.type", 1);
        options.putString("Enrollment.userId", "alice");
        assertEquals(1, start(options, null).successes.size());
        List<Bundle> infos = utterances();
        assertEquals("platformUV_0", infos.get(0).getString("UtteranceInfo.id"));
        for (Bundle info : infos) {
            TrainingData.microphone(TrainingData.speech(3000, 1500));
            Utterances utterance = train(info.getString("UtteranceInfo.id"));
            TrainingData.await(() -> !utterance.results.isEmpty());
        }
        // Trained takes alone do not count as enrolled; commit and finish must run first.
        assertFalse(enrolled());

        TrainingData.Models models = new TrainingData.Models();
        call(3, data -> {
            data.writeStrongBinder(models);
            data.writeTypedObject(new Bundle(), 0);
        });
        call(4, data -> data.writeTypedObject(new Bundle(), 0));
        byte[] model = models.read();
        assertEquals("alice", TrainingData.parse(model).getString("RenvaRelInfo.userId"));
        // Built on the shipped UBM: its unit (the file's last 16 bytes) is in the model.
        byte[] ubm = RuntimeEnvironment.getApplication().getAssets().open("ubm/general_UV_024.uim").readAllBytes();
        // ISO-8859-1 maps each byte to one char, so the substring search below works on the raw
        // bytes of both files.
        String unit = new String(ubm, ubm.length - 16, 16, StandardCharsets.ISO_8859_1);
        assertTrue(new String(model, StandardCharsets.ISO_8859_1).contains(unit));
        assertTrue(enrolled());

        ClientApp.Results removed = new ClientApp.Results();
        // Code 9 removes the general UV enrollment and reports on the given callback.
        call(9, data -> data.writeStrongBinder(removed));
        assertEquals(1, removed.successes.size());
        assertFalse(enrolled());
    }

    @Test
    public void cancelDropsTheSession() throws Exception {
        start(pdk("alice"), TrainingData.modelDescriptor());
        ClientApp.Results cancelled = new ClientApp.Results();
        // Code 2 cancels the session; the second cancel below finds no session and fails.
        call(2, data -> {
            data.writeStrongBinder(cancelled);
            data.writeTypedObject(new Bundle(), 0);
        });
        assertEquals(1, cancelled.successes.size());
        assertTrue(utterances().isEmpty());

        ClientApp.Results again = new ClientApp.Results();
        call(2, data -> {
            data.writeStrongBinder(again);
            data.writeTypedObject(new Bundle(), 0);
        });
        assertEquals(1, again.failures.size());
    }

    @Test
    public void unknownTypeIsRefused() throws Exception {
        Bundle options = pdk("alice");
        options.putInt("Enrollment.type", 7);
        ClientApp.Results results = start(options, TrainingData.modelDescriptor());
        // Type 7 is no known enrollment type and is reported by name as UNKNOWN.
        assertEquals("type UNKNOWN is invalid", results.failures.get(0).getString("error.message"));
    }

    @Test
    public void onlyListedUtterancesAreTrained() throws Exception {
        start(pdk("alice"), TrainingData.modelDescriptor());
        Utterances unlisted = train(TrainingData.KEYWORD + "_0");
        assertEquals(1, unlisted.failures.size());

        List<Bundle> infos = utterances();
        assertEquals(TrainingData.KEYWORD + "_4", infos.get(4).getString("UtteranceInfo.id"));
        // One past the listed KEYWORD_4, so the id is beyond the utterance count and training is
        // refused.
        Utterances beyondCount = train(TrainingData.KEYWORD + "_5");
        assertEquals(1, beyondCount.failures.size());
    }

    @Test
    public void silenceIsRejectedWhenTheTimeoutEndsIt() throws Exception {
        start(pdk("alice"), TrainingData.modelDescriptor());
        String id = utterances().get(0).getString("UtteranceInfo.id");
        TrainingData.microphone(TrainingData.speech(0, 500));
        Utterances utterance = train(id);
        // Gives the recording time to run; the silence alone must not end the take, so no callback
        // has come yet.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(utterance.results.isEmpty() && utterance.failures.isEmpty());

        // Enrollment.timeout is 10 s in the shipped configuration.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, utterance.failures.size());
        Bundle failure = utterance.failures.get(0);
        assertEquals(id, failure.getString("UtteranceInfo.id"));
        // The failure carries the take's id and the reason low snr.
        assertEquals("low snr", failure.getString("error.message"));
    }

    private static Bundle pdk(String user) {
        Bundle options = new Bundle();
        options.putInt("Enrollment.type", 0);
        options.putString("Enrollment.pdkRenvaRelName", TrainingData.MODEL_FILE_NAME);
        options.putString("Enrollment.userId", user);
        options.putString("Enrollment.locale", "en-US");
        return options;
    }

    /** Start, one take per listed utterance in turn, commit and finish: the delivered model. */
    private byte[] enroll(Bundle options, short[]... takes) throws Exception {
        assertEquals(1, start(options, TrainingData.modelDescriptor()).successes.size());
        List<Bundle> infos = utterances();
        for (int i = 0; i < takes.length; i++) {
            // A null slot is a cancelled take: training starts on short speech and code 6 cancels
            // it while it runs.
            if (takes[i] == null) {
                TrainingData.microphone(TrainingData.speech(300, 0));
                train(infos.get(i).getString("UtteranceInfo.id"));
                // Lets the take get under way before the cancel is sent.
                Thread.sleep(300);
                ClientApp.Results cancelled = new ClientApp.Results();
                call(6, data -> {
                    data.writeStrongBinder(cancelled);
                    data.writeTypedObject(new Bundle(), 0);
                });
                assertEquals(1, cancelled.successes.size());
                continue;
            }
            TrainingData.microphone(takes[i]);
            Utterances utterance = train(infos.get(i).getString("UtteranceInfo.id"));
            // Either callback ends the take: accepted takes land in results, rejected ones in
            // failures.
            TrainingData.await(() -> !utterance.results.isEmpty() || !utterance.failures.isEmpty());
            // Every take, accepted or not, must have streamed audio (code 7).
            assertFalse(utterance.audio.isEmpty());
            // Rejections are summed across the test so a caller can check how many takes were
            // refused.
            rejected += utterance.failures.size();
        }
        TrainingData.Models models = new TrainingData.Models();
        call(3, data -> {
            data.writeStrongBinder(models);
            data.writeTypedObject(new Bundle(), 0);
        });
        call(4, data -> data.writeTypedObject(new Bundle(), 0));
        // Finish dropped the session.
        assertTrue(utterances().isEmpty());
        return models.read();
    }

    private ClientApp.Results start(Bundle options, ParcelFileDescriptor model) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        call(1, data -> {
            data.writeTypedObject(options, 0);
            data.writeTypedObject(model, 0);
            if (model != null) {
                model.close();
            }
            // Order matters to the service: options, then the model descriptor, then the result
            // callback.
            data.writeStrongBinder(results);
        });
        return results;
    }

    private List<Bundle> utterances() throws Exception {
        // Code 7 returns the session's utterance list; with no session it is empty.
        Parcel reply = call(7, data -> data.writeTypedObject(new Bundle(), 0));
        // Throws any error the service wrote before the list is read.
        reply.readException();
        return reply.createTypedArrayList(Bundle.CREATOR);
    }

    private Utterances train(String id) throws Exception {
        Utterances utterance = new Utterances();
        Bundle options = new Bundle();
        options.putString("UtteranceInfo.id", id);
        call(5, data -> {
            data.writeStrongBinder(utterance);
            data.writeTypedObject(options, 0);
        });
        return utterance;
    }

    private boolean enrolled() throws Exception {
        Parcel reply = call(10, data -> { });
        reply.readException();
        // Code 10 answers whether a general UV model is enrolled.
        return reply.readBoolean();
    }

    private Parcel call(int code, ClientApp.ParcelWriter writer) throws Exception {
        Parcel reply = ClientApp.transact(enrollment, "IEnrollmentService", code, writer);
        // Rewinds the reply so callers read it from the start.
        reply.setDataPosition(0);
        return reply;
    }

    /**
     * The client's IUtteranceCallback: code 5 result (recording accepted), 1 recording rejected,
     * 7 audio; 2 and 6 mark the start and stop of recording.
     */
    static final class Utterances extends Binder {
        /**
         * Copy-on-write lists, because callbacks may be added while the test thread polls them.
         */
        final List<Bundle> results = new CopyOnWriteArrayList<>();
        final List<Bundle> failures = new CopyOnWriteArrayList<>();
        final List<Bundle> audio = new CopyOnWriteArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.sysalix.voice.activation.aidl.IUtteranceCallback");
            Bundle bundle = data.readTypedObject(Bundle.CREATOR);
            if (code == 5) {
                results.add(bundle);
            } else if (code == 1) {
                failures.add(bundle);
            } else if (code == 7) {
                audio.add(bundle);
            }
            // Codes other than 5, 1 and 7, such as the start and stop marks, are acknowledged and
            // dropped.
            return true;
        }
    }
}
