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

import engine.ActivationServices;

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
    private static final String TRANSCRIPT =
            "voiced 400 ms, voiced 300 ms | voiced 400 ms, voiced 300 ms (finished)";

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
        assertEquals(TRANSCRIPT, round(registerLlmClient()));
    }

    @Test
    public void anLlmClientGetsATranscriptInEveryRoundAlsoAfterADisableAndEnable() throws Exception {
        ClientApp.install();
        // The reference client's OneVoice model, for the LLM.
        Bundle request = WakewordToggleServiceTest.enableRequest(ClientApp.PACKAGE);
        request.remove("RenvaRel.userId");
        request.putBoolean("ClientInfo.forLLMClient", true);
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "", "en-US"));
        InputProviderServiceTest.Receiver receiver = registerLlmClient();

        assertEquals(TRANSCRIPT, round(receiver));
        assertEquals(TRANSCRIPT, round(receiver));
        ClientApp.callAs(ClientApp.UID);
        WakewordToggleServiceTest.disable(toggle, request);
        WakewordToggleServiceTest.enable(toggle, request, ModelFiles.keywordModel("hello", "", "en-US"));
        assertEquals(TRANSCRIPT, round(receiver));
    }

    /**
     * The engine's UtteranceProviderService is there to be bound; the reference client registers
     * as the LLM client with ASR on (which readies the recognizer) and its receiver.
     */
    private InputProviderServiceTest.Receiver registerLlmClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UtteranceProviderService.class),
                ClientApp.bind(UtteranceProviderService.class));
        ClientApp.callAs(ClientApp.UID);
        IBinder inputProvider = InputProviderServiceTest.bind(folder);
        InputProviderServiceTest.register(inputProvider);
        InputProviderServiceTest.Receiver receiver = new InputProviderServiceTest.Receiver();
        ClientApp.send(inputProvider, "IInputProviderService", 3,
                data -> data.writeStrongBinder(receiver));
        return receiver;
    }

    /** One keyword round, once the module listens again; returns the two inputs the client gets. */
    private static String round(InputProviderServiceTest.Receiver receiver) throws Exception {
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        for (int i = 0; i < 50 && module.getRecognizingModel() < 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The history buffer: 200 ms before the keyword, the keyword (600 ms of tone), a pause,
        // then the utterance. The module reports where the keyword lies in it (in bytes).
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        audio.write(SpeechRecognizerTest.pcm(200, 600));
        audio.write(SpeechRecognizerTest.pcm(300, 400, 150, 300, 2000));
        TestPcm.feed(audio.toByteArray());
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        host.clearStartedServices();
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
        return receiver.next() + " | " + receiver.next();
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
