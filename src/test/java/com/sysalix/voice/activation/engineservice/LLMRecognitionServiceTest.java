package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Bundle;

import com.sysalix.voice.activation.llm.LLMRecognitionService;

import transcription.SpeechRecognizerTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LLMRecognitionServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        InputProviderServiceTest.releaseRecognition();
    }

    @Test
    public void theAudioAfterTheKeywordIsTranscribedForTheLlmClient() throws Exception {
        ClientApp.install();
        IBinder inputProvider = InputProviderServiceTest.bind(folder);
        InputProviderServiceTest.register(inputProvider);
        InputProviderServiceTest.Receiver receiver = new InputProviderServiceTest.Receiver();
        ClientApp.send(inputProvider, "IInputProviderService", 3,
                data -> data.writeStrongBinder(receiver));

        Intent bind = new Intent().putExtra("isOneVoice", false);
        LLMRecognitionService service = Robolectric.setupService(LLMRecognitionService.class);
        service.onBind(bind);

        // The keyword block (its reserved blocks and the keyword itself, here 300 ms of tone)
        // comes before the utterance and must be skipped.
        int keywordEnd = 9600 - LLMRecognitionService.maxKeywordBytes;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        audio.write(SpeechRecognizerTest.pcm(0, 300));
        audio.write(SpeechRecognizerTest.pcm(300, 400, 150, 300, 2000));
        Bundle metaData = new Bundle();
        metaData.putInt("AudioMetaData.keywordEndIndex", keywordEnd);
        ClientApp.send(service.binder.asBinder(), "IUtteranceReceiverCallback", 1, data -> {
            ModelFiles.writeDescriptor(data, audio.toByteArray());
            data.writeTypedObject(metaData, 0);
        });

        assertEquals("voiced 400 ms, voiced 300 ms", receiver.next());
        assertEquals("voiced 400 ms, voiced 300 ms (finished)", receiver.next());
    }
}
