package app.audio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * 16 kHz mono 16-bit PCM made by the tests: a loud tone stands for speech, zeros for silence. The
 * recorder source hands it out at twice real time and then ends (-1), so capture loops stop.
 */
public final class TestPcm {

    public static byte[] tone(int ms) {
        ByteBuffer b = ByteBuffer.allocate(ms * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < ms * 16; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        return b.array();
    }

    public static byte[] silence(int ms) {
        return new byte[ms * 32];
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Feeds the next AudioRecord reads with pcm, then with end of stream. */
    public static void feed(byte[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (pos >= pcm.length) {
                    return -1;
                }
                int n = Math.min(size, pcm.length - pos);
                System.arraycopy(pcm, pos, data, offset, n);
                pos += n;
                try {
                    Thread.sleep(n / 64); // twice real time, as a device hands out audio
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
    }
}
