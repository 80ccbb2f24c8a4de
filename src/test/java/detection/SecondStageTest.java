package detection;

import static app.audio.TestPcm.concat;
import static app.audio.TestPcm.silence;
import static app.audio.TestPcm.tone;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.soundtrigger.SoundTrigger;
import android.media.AudioFormat;
import android.os.Binder;
import android.os.Bundle;

import app.audio.TestPcm;
import app.modelgroup.ModelGroup;
import app.ralnelor.wrapper.KeyphraseEvent;
import app.renvarel.KeywordStage;
import app.renvarel.RenvaRelEntry;

import com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import engine.ActivationServices;

import log.AudioSaver;
import log.DumpSaverFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.algorithm.OneVoiceAlgorithmManager;
import voice.client.ClientGroup;

/**
 * Second stage on captured audio: the algorithms read the capturer's buffer around the keyword
 * (bytes 3200..16000 of the capture) and accept speech-like audio, reject silence.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondStageTest {

    static final byte[] SPEECH = concat(silence(100), tone(500), silence(400));
    static final byte[] QUIET = silence(1000);

    @Test
    public void oneVoiceAlgorithmManagerFollowsTheAudio() {
        assertTrue(oneVoice(SPEECH).isDetected());
        assertFalse(oneVoice(QUIET).isDetected());
    }

    static DetectionResult oneVoice(byte[] pcm) {
        KeywordStage stage = new KeywordStage("0", "kw", "en-US");
        stage.setRenvaRel(pdkUnit());
        stage.applyBundle(keywordConfig());
        RenvaRelEntry entry = new RenvaRelEntry();
        entry.setKeywordStage(stage);
        entry.setFileName("kw.uim");
        ClientGroup group = group();
        group.updateSession(entry);
        OneVoiceAlgorithmManager manager = ActivationServices.getRecognitionHost().getRunner();
        OneVoiceHotwordCapturer capturer = ActivationServices.getRecordingController();
        AudioSaver saver = DumpSaverFactory.createSaver("test");
        assertTrue(manager.turnOnDetection(group.getUuid(), entry, capturer).isAccepted());

        TestPcm.feed(pcm);
        capturer.initRecording(new ModelGroup("kw", "en-US"), event(), saver);
        capturer.startRecording();
        DetectionResult result = manager.processDetection(group.getUuid(), saver, 3200, 16000);
        capturer.stopRecording();
        assertTrue(manager.turnOffDetection(group.getUuid()).isAccepted());
        return result;
    }

    static ClientGroup group() {
        ClientGroup group = ActivationServices.getSettings().getGroup("audio.test");
        if (group == null) {
            group = new ClientGroup("audio.test");
            group.addClient("audio.test", "audio.test.Service", false);
            group.selectPreferredClient("audio.test");
            ActivationServices.getSettings().addGroup(group);
        }
        return group;
    }

    static Bundle keywordConfig() {
        Bundle config = new Bundle();
        config.putInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.getKey(), 60);
        return config;
    }

    static RenvaRel pdkUnit() {
        RenvaRel unit = new RenvaRel();
        unit.setAlgorithmType(AlgorithmType.PDK);
        unit.setData(new byte[] {1, 2, 3, 4});
        return unit;
    }

    static RecognitionEvent event() {
        RecognitionEvent event = new RecognitionEvent(new KeyphraseEvent(new SoundTrigger.KeyphraseRecognitionEvent(
                0, 1, true, 7, 0, 0, false, new AudioFormat.Builder().build(), new byte[0],
                new SoundTrigger.KeyphraseRecognitionExtra[0], 0L, new Binder())));
        event.mBeginIndex = 3200;
        event.mEndIndex = 16000;
        return event;
    }
}
