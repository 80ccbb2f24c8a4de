package log;

import static app.audio.TestPcm.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Audio dumps: with persist.qva.dump=1 the factory's saver writes the session's audio as a WAV
 * file with a 16 kHz mono 16-bit header and the samples it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class DumpSaverTest {

    @After
    public void clear() {
        ShadowSystemProperties.reset();
    }

    @Test
    public void dumpWritesTheSessionWav() throws Exception {
        ShadowSystemProperties.override("persist.qva.dump", "1");
        AudioSaver saver = DumpSaverFactory.createSaver("dump.test");
        assertTrue(saver instanceof AudioStreamSaver);
        byte[] pcm = tone(250);
        saver.onDialogSessionStart();
        saver.onAppRecordingStart();
        saver.onBufferedAudio(pcm, 0, 3840);
        saver.onBufferedAudio(pcm, 3840, pcm.length - 3840);
        saver.onStopRecording();
        shadowOf(AudioStreamSaver.handler.getLooper()).idle();

        byte[] wav = Files.readAllBytes(((AudioStreamSaver) saver).audioFile.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(pcm.length, header.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void noDumpWithoutTheProperty() {
        assertTrue(DumpSaverFactory.createSaver("dump.test") instanceof NoOpAudioSaver);
    }
}
