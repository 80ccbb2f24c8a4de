package com.sysalix.voice.activation.audiorecord;

import static app.audio.TestPcm.concat;
import static app.audio.TestPcm.silence;
import static app.audio.TestPcm.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.os.Bundle;

import app.audio.TestPcm;
import app.audio.reader.TrainingListener;
import app.vad.ProcessResult;

import log.DumpSaverFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recognition.RecognitionResult;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Training capture: the recorder records one utterance, and the EPD (or the VAD) ends it at the end
 * of the speech, before the source runs out; the listener has every sample up to that point.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingCaptureTest {

    // 300 ms quiet, 600 ms speech, 1 s quiet, then speech that must not be recorded.
    static final byte[] PCM = concat(silence(300), tone(600), silence(1000), tone(500));

    @Test
    public void utteranceEndsAtTheEndOfSpeech() throws Exception {
        assertEndsAfterSpeech(true);
        assertEndsAfterSpeech(false);
    }

    static void assertEndsAfterSpeech(boolean epd) throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        AtomicInteger heard = new AtomicInteger();
        TrainingAudioRecorder recorder = new TrainingAudioRecorder(new TrainingListener() {
            public void onStateChanged(TrainingAudioRecorder.State state) {
            }

            public void onTrainingSample(String id, short[] samples) {
                heard.addAndGet(samples.length);
            }

            public void onRecognition(RecognitionResult result) {
                if (result.isSpeechDetected()) {
                    ended.countDown();
                }
            }

            public void onTrainingResult(ProcessResult result) {
                if (result.isCommandEndDetected()) {
                    ended.countDown();
                }
            }

            public void onStop() {
            }
        });
        recorder.setBufferSize(MediaRecorder.AudioSource.MIC);
        if (epd) {
            recorder.initEpd(ByteBuffer.allocateDirect(4), new Bundle());
        } else {
            recorder.initVad();
        }
        TestPcm.feed(PCM);
        recorder.startUtterance("utterance-1", DumpSaverFactory.createSaver("test"));
        recorder.startRecording();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        recorder.stopRecording();

        int samples = recorder.getBuffer().capacity();
        assertEquals(samples, heard.get());
        assertTrue("speech kept: " + samples, samples >= 16 * 900);
        assertTrue("stopped before the source ended: " + samples, samples < 16 * 1900);
        assertEquals(TrainingAudioRecorder.State.STOP_RECORDING, recorder.state);
    }
}
