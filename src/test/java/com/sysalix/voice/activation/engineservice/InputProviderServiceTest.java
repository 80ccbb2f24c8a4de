/*
 * Drives InputProviderService through raw Binder transactions, as a client app would: register an
 * LLM client (code 1), unregister it (2), set the language (5), start recording with a callback
 * binder (7), send a reply to be spoken (4) and stop the session (8). The recognizer, the
 * registered clients and the foreground state are shared statics, so each test binds a fresh
 * service and tearDown clears them all. bind, register, releaseRecognition and Receiver are
 * package-visible so that LLMRecognitionServiceTest can reuse them.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.sysalix.voice.activation.llm.InputProviderService;

import engine.ActivationServices;
import transcription.SpeechRecognizerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InputProviderServiceTest {
    /**
     * The interface name passed to ClientApp.send along with each transaction code.
     */
    private static final String DESCRIPTOR = "IInputProviderService";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The LLM client's InputReceiverCallback: code 1 onInput. */
    static final class Receiver extends Binder {
        /**
         * Each callback becomes one string: the text, with " (finished)" added when the finish
         * flag is set. Tests can then compare the sequence of partial and final results as plain
         * strings.
         */
        final BlockingQueue<String> inputs = new LinkedBlockingQueue<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.sysalix.voice.activation.aidl.IInputReceiverCallback");
            Bundle input = data.readTypedObject(Bundle.CREATOR);
            inputs.add(input.getString("LLMClient.textInput")
                    + (input.getBoolean("LLMClient.finish") ? " (finished)" : ""));
            return true;
        }

        String next() throws InterruptedException {
            // Waits up to 10 s. A missing callback returns "nothing", so it fails as a readable
            // assertion mismatch instead of a NullPointerException.
            String input = inputs.poll(10, TimeUnit.SECONDS);
            return input == null ? "nothing" : input;
        }
    }

    private IBinder binder;
    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        ClientApp.install();
        binder = bind(folder);
    }

    /** Binds the service, with a (placeholder) speech model for the recognizer. */
    static IBinder bind(TemporaryFolder folder) throws Exception {
        // The one-byte file sits in the rule's temporary folder, so it is removed after each test.
        // Its path must be set on the shared recognizer before the service is created.
        File model = folder.newFile("whisper_model.bin");
        Files.write(model.toPath(), new byte[]{1});
        ActivationServices.getSpeechRecognizer().modelPath = model.getPath();
        return Robolectric.setupService(InputProviderService.class).onBind(new Intent());
    }

    @After
    public void tearDown() {
        releaseRecognition();
    }

    static void releaseRecognition() {
        // Clearing the clients and the reason count keeps a registration or a held foreground
        // reason from leaking into the next test.
        ActivationServices.getSpeechRecognizer().release();
        InputProviderService.registeredClients.clear();
        ForegroundService.normalRecording = null;
        ForegroundService.reasons = 0;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void theClientGetsTheTranscriptOfItsRecordingAndItsReplyIsSpoken() throws Exception {
        register(binder);
        ClientApp.Results settings = new ClientApp.Results();
        Bundle language = new Bundle();
        language.putString("request.language", "de");
        // Code 5 carries the language bundle and a results binder. One success and a recognizer
        // set to "de" show that the setting reached the engine.
        ClientApp.send(binder, DESCRIPTOR, 5, data -> {
            data.writeTypedObject(language, 0);
            data.writeStrongBinder(settings);
        });
        assertEquals(1, settings.successes.size());
        assertEquals(List.of("de"), ActivationServices.getSpeechRecognizer().recognizer.getLanguages());

        // The expected strings name the 400 ms and 300 ms segments of this audio: first as a
        // partial result, then again with the finish flag.
        SpeechRecognizerTest.feedMicrophone(SpeechRecognizerTest.pcm(300, 400, 150, 300, 2000));
        startRecording();
        assertEquals("voiced 400 ms, voiced 300 ms", receiver.next());
        assertEquals("voiced 400 ms, voiced 300 ms (finished)", receiver.next());

        Bundle reply = new Bundle();
        reply.putString("LLMClient.playbackText", "Here is the answer");
        ClientApp.send(binder, DESCRIPTOR, 4, data -> data.writeTypedObject(reply, 0));
        TextToSpeech tts = awaitTextToSpeech();
        // The test reports engine initialisation itself. Speaking then happens asynchronously,
        // hence the wait before checking the spoken text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitSpoken(tts);
        assertEquals("Here is the answer", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void stoppingTheSessionReleasesTheMicrophone() throws Exception {
        register(binder);
        // A 30 s stream keeps the recording running, so the stop arrives in the middle of it.
        SpeechRecognizerTest.feedMicrophone(SpeechRecognizerTest.pcm(30000));
        startRecording();
        long deadline = SystemClock.uptimeMillis() + 10000;
        // The recorder is created on another thread, so this polls for up to 10 s before checking
        // that recording has started.
        while (ForegroundService.getNormalRecording().recorder == null
                && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ForegroundService.getNormalRecording().started.get());

        ClientApp.send(binder, DESCRIPTOR, 8, data -> data.writeTypedObject(new Bundle(), 0));
        // The stop is posted to the recording's handler. Idling that looper runs it before the
        // asserts, which expect the flag cleared and the recorder released.
        shadowOf(ForegroundService.getNormalRecording().handler.getLooper()).idle();
        assertFalse(ForegroundService.getNormalRecording().started.get());
        assertNull(ForegroundService.getNormalRecording().recorder);
    }

    @Test
    public void aRecordingRequestOfAnUnregisteredClientIsRefused() throws Exception {
        // No client has registered, so the start request must create no input receiver and take no
        // foreground reason.
        startRecording();
        assertNull(ActivationServices.getInputReceiver());
        assertEquals(0, ForegroundService.reasons);
    }

    @Test
    public void aClientSavedWithoutAsrIsForgottenWhenItUnregisters() throws Exception {
        // This registration leaves ASR off. After code 2 unregisters the client, the saved client
        // set in llm_preferences must be empty.
        Bundle client = new Bundle();
        client.putString("LLMClient.packageName", ClientApp.PACKAGE);
        client.putString("LLMClient.className", ClientApp.PACKAGE + ".Assistant");
        ClientApp.Results registration = new ClientApp.Results();
        ClientApp.send(binder, DESCRIPTOR, 1, data -> {
            data.writeTypedObject(client, 0);
            data.writeStrongBinder(registration);
        });
        assertEquals(1, registration.successes.size());
        ClientApp.send(binder, DESCRIPTOR, 2, data -> data.writeTypedObject(client, 0));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("llm_preferences", 0)
                .getStringSet("llm_client", Set.of()).isEmpty());
    }

    /** Code 1 from the reference client: an LLM client with ASR on. */
    static void register(IBinder binder) throws Exception {
        ClientApp.Results registration = new ClientApp.Results();
        Bundle client = new Bundle();
        client.putString("LLMClient.packageName", ClientApp.PACKAGE);
        client.putString("LLMClient.className", ClientApp.PACKAGE + ".Assistant");
        client.putBoolean("LLMClient.enableASR", true);
        ClientApp.send(binder, DESCRIPTOR, 1, data -> {
            data.writeTypedObject(client, 0);
            data.writeStrongBinder(registration);
        });
        assertEquals(1, registration.successes.size());
    }

    private void startRecording() throws Exception {
        ClientApp.send(binder, DESCRIPTOR, 7, data -> {
            data.writeTypedObject(new Bundle(), 0);
            data.writeStrongBinder(receiver);
        });
    }

    private static TextToSpeech awaitTextToSpeech() throws InterruptedException {
        long deadline = SystemClock.uptimeMillis() + 10000;
        // Polls every 10 ms for up to 10 s, because the service creates its TextToSpeech
        // asynchronously after the reply arrives.
        while (ShadowTextToSpeech.getLastTextToSpeechInstance() == null
                && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(10);
        }
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private static void awaitSpoken(TextToSpeech tts) throws InterruptedException {
        long deadline = SystemClock.uptimeMillis() + 10000;
        // Returns without failing on timeout; the assertion that follows then reports the missing
        // speech.
        while (shadowOf(tts).getLastSpokenText() == null && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }
}
