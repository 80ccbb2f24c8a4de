package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Bundle;
import android.os.Looper;

import app.audio.TestPcm;
import app.opaque.OpaqueDataCodec;
import app.opaque.item.Header;
import app.opaque.item.OpaqueData;

import com.sysalix.voice.activation.llm.LLMRecognitionService;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import index.KeywordIndices;
import index.KeywordIndicesItem;

import parcel.Parcel2;

import transcription.SpeechRecognizerTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LLMRecognitionServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        InputProviderServiceTest.releaseRecognition();
        ClientApp.endProcess();
    }

    @Test
    public void theAudioAfterTheKeywordIsTranscribedForTheLlmClient() throws Exception {
        ClientApp.install();
        // A keyword client enables its model for the LLM: the engine's own LLMRecognitionService
        // is the service it binds after a detection.
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT);
        request.putBoolean("ClientInfo.forLLMClient", true);
        WakewordToggleServiceTest.enable(ClientApp.bind(WakewordToggleService.class), request,
                ModelFiles.keywordModel("hello", "alice", "en-US"));
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        host.setComponentNameAndServiceForBindService(new ComponentName(app, UtteranceProviderService.class),
                ClientApp.bind(UtteranceProviderService.class));

        // The LLM client registers with ASR on (which readies the recognizer) and its receiver.
        ClientApp.callAs(ClientApp.UID);
        IBinder inputProvider = InputProviderServiceTest.bind(folder);
        InputProviderServiceTest.register(inputProvider);
        InputProviderServiceTest.Receiver receiver = new InputProviderServiceTest.Receiver();
        ClientApp.send(inputProvider, "IInputProviderService", 3,
                data -> data.writeStrongBinder(receiver));

        // The history buffer: 200 ms before the keyword, the keyword (600 ms of tone), a pause,
        // then the utterance. The module reports where the keyword lies in it (in bytes).
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        audio.write(SpeechRecognizerTest.pcm(200, 600));
        audio.write(SpeechRecognizerTest.pcm(300, 400, 150, 300, 2000));
        TestPcm.feed(audio.toByteArray());
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        module.speak(module.getRecognizingModel(), keywordAt(6400, 25600), 90);
        shadowOf(Looper.getMainLooper()).idle();

        // The host's part of the engine's bind: it starts the service and hands it the intent.
        // The service then calls the engine from within the app.
        ClientApp.callAs(app.getApplicationInfo().uid);
        Intent bind = host.getAllStartedServices().stream()
                .filter(intent -> intent.getComponent().getClassName().equals(LLMRecognitionService.class.getName()))
                .findFirst().get();
        Robolectric.buildService(LLMRecognitionService.class, bind).create().bind();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("voiced 400 ms, voiced 300 ms", receiver.next());
        assertEquals("voiced 400 ms, voiced 300 ms (finished)", receiver.next());
    }

    /** The event's opaque data: the keyword indices of the first stage. */
    private static byte[] keywordAt(int start, int end) {
        Parcel2 raw = new Parcel2(KeywordIndices.getSize());
        raw.writeInt(0);
        raw.writeInt(start);
        raw.writeInt(end);
        KeywordIndicesItem indices = new KeywordIndicesItem(new Header(Header.Key.KEYWORD_INDICES, KeywordIndices.getSize()));
        indices.mKeywordIndices = new KeywordIndices(new Parcel2(raw.marshall()));
        OpaqueData data = new OpaqueData();
        data.setKeywordIndicesItem(indices);
        return OpaqueDataCodec.serializeOpaqueData(data);
    }
}
