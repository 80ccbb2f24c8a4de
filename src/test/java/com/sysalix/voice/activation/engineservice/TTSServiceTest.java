/*
 * Drives TTSService over ITTSService transactions: code 1 initialises the engine for a locale and
 * reports to a Results callback, code 2 speaks a request Bundle and reports to a progress
 * callback, code 4 stops speech and code 3 releases the engine. The service works on its
 * mHandlerThread, so that looper is idled after each call. The engine's TextToSpeech is reached
 * through ActivationServices' status store, keyed by the client package, and its listeners are
 * driven through ShadowTextToSpeech.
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
import android.os.Looper;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;

import com.sysalix.voice.activation.tts.TTSService;

import app.tts.GoogleTtsEngine;
import engine.ActivationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {
    private static final String DESCRIPTOR = "ITTSService";

    /** The client's SpeakProgressCallback: 1 start, 2 done, 3 error, 4 progress code. */
    static final class Progress extends Binder {
        /**
         * Events are recorded as text, for example "start u1", so a whole sequence can be compared
         * in one assertion.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The interface token comes first in the Parcel, so it is checked before the utterance
            // id is read.
            data.enforceInterface("com.sysalix.voice.activation.aidl.ISpeakProgressCallback");
            String id = data.readString();
            // Index 0 is blank because callback codes start at 1.
            String[] names = {"", "start ", "done ", "error ", "progress "};
            // Only code 4 carries an extra int; code 4 for u1 with -2 records "progress u1 -2".
            events.add(names[code] + id + (code == 4 ? " " + data.readInt() : ""));
            return true;
        }
    }

    private TTSService service;
    private IBinder binder;
    /**
     * One callback is shared by every speak call in a test, so events accumulate in order.
     */
    private final Progress progress = new Progress();

    @Before
    public void setUp() throws Exception {
        ClientApp.install();
        service = Robolectric.setupService(TTSService.class);
        binder = service.onBind(new Intent());
        ClientApp.Results init = new ClientApp.Results();
        ClientApp.send(binder, DESCRIPTOR, 1, data -> {
            data.writeString("en-US");
            data.writeStrongBinder(init);
        });
        // The engine is created on the service's thread, so that thread must run before tts() can
        // find it.
        idle();
        // The engine's part: TextToSpeech reports that it is up.
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(0, init.successes.get(0).getInt("error.code"));
    }

    @Test
    public void speakSpeaksTheTextWithItsSettingsAndReportsStartAndDone() throws Exception {
        speak("hello there", 1.5f, 0.5f);
        ShadowTextToSpeech shadow = shadowOf(tts());
        assertEquals("hello there", shadow.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, shadow.getQueueMode());
        // The service's pitch and rate end up in this private field, which is read reflectively.
        Bundle settings = ReflectionHelpers.getField(tts(), "mParams");
        // The float settings are scaled by 100: pitch 1.5 becomes 150 and rate 0.5 becomes 50.
        assertEquals(150, settings.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(50, settings.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        // The shadow speaks at once and reports start then done, both for the request's TEXT_ID.
        assertEquals(List.of("start u1", "done u1"), progress.events);
    }

    @Test
    public void emptyTextIsAnsweredWithItsErrorCode() throws Exception {
        speak("", 1f, 1f);
        // Empty text gets no start or done, only a progress event with code -2.
        assertEquals(List.of("progress u1 -2"), progress.events);
    }

    @Test
    public void aStoppedUtteranceIsReportedAsAnError() throws Exception {
        speak("hello", 1f, 1f);
        // onStop with interrupted true, as when speech is cut off mid-utterance.
        shadowOf(tts()).getUtteranceProgressListener().onStop("u1", true);
        assertEquals("error u1", progress.events.get(progress.events.size() - 1));
    }

    @Test
    public void stopSpeakingStopsSpeechAndReleaseShutsTheEngineDown() throws Exception {
        // The TextToSpeech is fetched before release, because release removes the engine from the
        // status store and tts() would no longer find it.
        TextToSpeech tts = tts();
        ClientApp.send(binder, DESCRIPTOR, 4, data -> { });
        idle();
        assertTrue(shadowOf(tts).isStopped());
        // Stop alone must leave the engine up; only release (code 3) shuts it down.
        assertFalse(shadowOf(tts).isShutdown());
        ClientApp.send(binder, DESCRIPTOR, 3, data -> { });
        idle();
        assertTrue(shadowOf(tts).isShutdown());
        // Release also drops the client's engine entry from the status store.
        assertNull(ActivationServices.getServiceStatusStore().engines.get(ClientApp.PACKAGE));
    }

    private void speak(String text, float pitch, float rate) throws Exception {
        Bundle request = new Bundle();
        request.putString("TEXT", text);
        request.putString("TEXT_ID", "u1");
        request.putFloat("PITCH", pitch);
        request.putFloat("SPEECH_RATE", rate);
        request.putInt("QUEUE_MODE", TextToSpeech.QUEUE_ADD);
        ClientApp.send(binder, DESCRIPTOR, 2, data -> {
            data.writeTypedObject(request, 0);
            data.writeStrongBinder(progress);
        });
        // The service thread is drained first, then the main looper, so progress events queued on
        // either reach the callback before the test checks them.
        idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle() {
        shadowOf(service.mHandlerThread.getLooper()).idle();
    }

    private TextToSpeech tts() {
        GoogleTtsEngine engine = (GoogleTtsEngine)
                ActivationServices.getServiceStatusStore().engines.get(ClientApp.PACKAGE);
        return engine.textToSpeech;
    }
}
