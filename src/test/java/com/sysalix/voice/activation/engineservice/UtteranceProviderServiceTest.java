/*
 * Drives the utterance provider binder end to end under Robolectric. A typical test enables a
 * keyword model through the toggle service, then has the module report a detection while the
 * microphone is fed known PCM. It then asks for the audio through the provider's code 1 and may
 * end the capture through code 2. The detect helpers register a plain binder for the client's
 * service so the detection can bind it, and they idle the main looper before returning. Receiver
 * holds the test on a latch until the callback arrives, then exposes its code, metadata and the
 * bytes read from the descriptor.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import app.audio.TestPcm;
import app.opaque.OpaqueDataCodec;
import app.opaque.item.OpaqueData;
import app.voice.RalneLorControllerTest;

import com.sysalix.voice.activation.multimodal.MultiModalRecognitionService;

import engine.ActivationServices;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UtteranceProviderServiceTest {
    private IBinder binder;

    @Before
    public void setUp() {
        // Calls run as the keyword client's uid unless a test switches it with callAs after this
        // bind, as the platform-key tests do.
        ClientApp.install();
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        binder = ClientApp.bind(UtteranceProviderService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void audioTheSecondStageRejectsEndsTheUtteranceWithoutAudioReady() throws Exception {
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        // Twelve hundred milliseconds of silence with empty event data: the second stage rejects
        // the utterance.
        detect(toggle, request, TestPcm.silence(1200));

        Receiver receiver = startUtterance();
        // Code 2 is onAudioEnd in the Receiver's mapping, so the session ended without delivering
        // audio.
        assertEquals(2, receiver.code);
        assertFalse(receiver.metadata.getBoolean("algorithm.success"));
        WakewordToggleServiceTest.disable(toggle, request);
    }

    @Test
    public void aSessionTheClientNeverStopsEndsAfterFiveMinutes() throws Exception {
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        ShadowApplication app = detect(toggle, WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT),
                TestPcm.tone(400));
        // Idling 299 s leaves the client bound; the next second crosses the five-minute limit and
        // exactly one unbind follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertTrue(app.getUnboundServiceConnections().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, app.getUnboundServiceConnections().size());
        // The stop runs on the recorder's thread: waited for, so the capture ends before the next
        // test feeds the microphone.
        shadowOf(ActivationServices.getSpeechController().recognitionState.managerHandler.getLooper()).idle();
    }

    @Test
    public void oneVoiceDetectionForAPlatformKeyGroupBindsTheClientWhichReceivesTheCapturedAudio() throws Exception {
        // Switches to the platform-key app's uid after setUp has bound the provider.
        ClientApp.callAs(ClientApp.UID);
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.PACKAGE);
        // The model below has an empty user, so the request carries no user id.
        request.remove("RenvaRel.userId");
        // At 32 bytes per millisecond this is 25600 bytes of tone followed by 12800 bytes of
        // silence.
        byte[] speech = TestPcm.concat(TestPcm.tone(800), TestPcm.silence(400));
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "", "en-US"));
        // The keyword indices span the tone (bytes of the capture); the middle stage reads up to them.
        ShadowApplication app = detect(request, RalneLorControllerTest.opaque(0, 800 * 32, 80), speech);
        // The detection bound the client service that detect registered.
        assertEquals(1, app.getBoundServiceConnections().size());

        Receiver receiver = startUtterance();
        assertEquals(1, receiver.code);
        // The client receives every fed byte, the trailing silence included.
        assertArrayEquals(speech, receiver.audio);
        WakewordToggleServiceTest.disable(toggle, request);
    }

    @Test
    public void theSameKeywordIsDetectedAndDeliveredAgainAfterEachSession() throws Exception {
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        byte[] speech = TestPcm.concat(TestPcm.tone(800), TestPcm.silence(400));
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "alice", "en-US"));
        // Three rounds: if the model were not restarted after a stop, no model would be
        // recognizing for detect in the second round.
        for (int round = 0; round < 3; round++) {
            awaitListening();
            ShadowApplication app = detect(request, OpaqueDataCodec.serializeOpaqueData(new OpaqueData()), speech);
            assertEquals(1, app.getBoundServiceConnections().size());
            Receiver receiver = startUtterance();
            assertEquals(1, receiver.code);
            assertTrue(receiver.metadata.getBoolean("algorithm.success"));
            assertArrayEquals(speech, receiver.audio);
            // The stop ends the session so the next round can detect; its first success carries a
            // positive stop timestamp.
            assertTrue(stop().successes.get(0).getLong("AudioMetaData.stopRecordingTimestamp") > 0);
        }
        WakewordToggleServiceTest.disable(toggle, request);
    }

    @Test
    public void theReferenceClientEndsTheCaptureOfItsKeywordPathModel() throws Exception {
        ClientApp.callAs(ClientApp.UID);
        Bundle request = new Bundle();
        request.putString("ClientInfo.packageName", ClientApp.PACKAGE);
        request.putString("ClientInfo.className", ClientApp.PACKAGE + ".LiftService");
        request.putBoolean("RenvaRel.isLiftAndTalk", true);
        // Registers a lift-and-talk client through the multi-modal service's code 1, with a null
        // first argument, the request, and a Results binder for its callbacks.
        ClientApp.send(ClientApp.bind(MultiModalRecognitionService.class), "IMultiModalRecognitionService", 1, data -> {
            data.writeTypedObject(null, 0);
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(new ClientApp.Results());
        });
        // Lets the registration's posted work finish before the detection.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = detect(request, OpaqueDataCodec.serializeOpaqueData(new OpaqueData()), TestPcm.tone(400));

        assertEquals(1, startUtterance().code);
        assertTrue(stop().successes.get(0).getLong("AudioMetaData.stopRecordingTimestamp") > 0);
        // Ending the capture through the provider also unbinds the reference client exactly once.
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    @Test
    public void keywordIndicesPointAtTheKeywordInTheAudioTheClientReads() throws Exception {
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "alice", "en-US"));
        // The voice is bytes 9600..32000; the module's event starts at 3200, within the 200 ms
        // (6400 bytes) that the second stage reads before it, so its reader starts at byte 0.
        byte[] speech = TestPcm.concat(TestPcm.silence(300), TestPcm.tone(700), TestPcm.silence(400));
        detect(request, RalneLorControllerTest.opaque(3200, 32000, 90), speech);

        Receiver receiver = startUtterance();
        assertArrayEquals(speech, receiver.audio);
        // Indices are reported against the bytes the client reads, which start at 0, so the start
        // is the tone's 9600 (300 ms times 32), not the module's 3200.
        assertEquals(9600, receiver.metadata.getInt("AudioMetaData.keywordStartIndex"));
        // The end of the tone: 1000 ms times 32 bytes.
        assertEquals(32000, receiver.metadata.getInt("AudioMetaData.keywordEndIndex"));
        stop();
        WakewordToggleServiceTest.disable(toggle, request);
    }

    @Test
    public void aKeywordEndingNearTheEndOfTheHistoryReachesTheClient() throws Exception {
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "alice", "en-US"));
        // The keyword ends at 1.95 s of the 2 s history; the second stage reads 200 ms past it.
        byte[] speech = TestPcm.concat(TestPcm.tone(1950), TestPcm.silence(1000));
        // 62400 is 1950 ms times 32 bytes, the end of the tone.
        detect(request, RalneLorControllerTest.opaque(0, 62400, 90), speech);

        Receiver receiver = startUtterance();
        assertEquals(1, receiver.code);
        assertArrayEquals(speech, receiver.audio);
        stop();
        WakewordToggleServiceTest.disable(toggle, request);
    }

    @Test
    public void aStopBeforeAnyDetectionIsIgnored() throws Exception {
        // With no detection there is no capture to end, and neither callback list gets an entry.
        ClientApp.Results stopped = stop();
        assertTrue(stopped.successes.isEmpty());
        assertTrue(stopped.failures.isEmpty());
    }

    /** Enables the keyword client's model and detects with event data carrying nothing. */
    private static ShadowApplication detect(IBinder toggle, Bundle request, byte[] pcm) throws Exception {
        // Enables with user alice before detecting. Both overloads return the shadow application
        // so tests can inspect bound and unbound connections.
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "alice", "en-US"));
        return detect(request, OpaqueDataCodec.serializeOpaqueData(new OpaqueData()), pcm);
    }

    /**
     * The module reports the keyword with the given event data and the microphone hands out pcm;
     * the client's own service is there to be bound.
     */
    private static ShadowApplication detect(Bundle request, byte[] eventData, byte[] pcm) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ComponentName clientService = new ComponentName(request.getString("ClientInfo.packageName"), request.getString("ClientInfo.className"));
        // Registers a plain Binder for the component named by the request's package and class
        // name, so the engine's bind to the client service connects.
        app.setComponentNameAndServiceForBindService(clientService, new Binder());
        // The PCM is queued before the module speaks, because the capture that follows the
        // detection reads it.
        TestPcm.feed(pcm);
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        // Reports a detection for whichever model is recognizing. Other tests show the module
        // answers -1 when none is, so a model must be enabled before this call.
        module.speak(module.getRecognizingModel(), eventData, 90);
        // Idles so the detection is handled and the client bound before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** The bound client's code 1; the reply comes once the second stage has decided. */
    private Receiver startUtterance() throws Exception {
        Receiver receiver = new Receiver();
        // Writes the receiver binder before the empty Bundle, the order the provider reads them.
        ClientApp.send(binder, "IUtteranceProviderService", 1, data -> {
            data.writeStrongBinder(receiver);
            data.writeTypedObject(new Bundle(), 0);
        });
        // Waits up to 15 s for the callback from another thread; a timeout fails the test.
        assertTrue(receiver.ready.await(15, TimeUnit.SECONDS));
        return receiver;
    }

    /** The bound client's code 2: it ends its capture. */
    private ClientApp.Results stop() throws Exception {
        ClientApp.Results stopped = new ClientApp.Results();
        // Same argument order as code 1; returns without waiting, and callers read the results
        // right after.
        ClientApp.send(binder, "IUtteranceProviderService", 2, data -> {
            data.writeStrongBinder(stopped);
            data.writeTypedObject(new Bundle(), 0);
        });
        return stopped;
    }

    /** Until the module listens again: the end of a capture posts the restart to the main thread. */
    private static void awaitListening() throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each time so the posted restart runs; on timeout it returns without failing.
        for (int i = 0; i < 500 && SoundTriggerMiddlewareStandIn.get().getRecognizingModel() < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The client's IUtteranceReceiverCallback object: code 1 onAudioReady, code 2 onAudioEnd. */
    static final class Receiver extends Binder {
        final CountDownLatch ready = new CountDownLatch(1);
        /**
         * Volatile because these fields are written on the thread delivering the transaction and
         * read by the test thread.
         */
        volatile byte[] audio;
        volatile int code;
        volatile Bundle metadata;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the parcel names the receiver callback interface.
            data.enforceInterface("com.sysalix.voice.activation.aidl.IUtteranceReceiverCallback");
            // The descriptor is read first, then the metadata, matching the order the callback
            // writes them.
            ParcelFileDescriptor descriptor = data.readTypedObject(ParcelFileDescriptor.CREATOR);
            metadata = data.readTypedObject(Bundle.CREATOR);
            this.code = code;
            // The auto-close stream closes the descriptor when the try block exits.
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies 4096-byte chunks until read returns -1 or 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                audio = out.toByteArray();
            } catch (Exception e) {
                // Any failure, including a null descriptor, leaves audio as an empty array rather
                // than null, so array asserts still run.
                audio = new byte[0];
            }
            // Counted down last, so a test released by await finds the code, metadata and audio
            // already set.
            ready.countDown();
            return true;
        }
    }
}
