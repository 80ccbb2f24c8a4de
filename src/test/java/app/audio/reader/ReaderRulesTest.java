/*
 * Checks AudioBuffer and the FrameReaders it hands out, counting in bytes at 32 per millisecond.
 * Each case writes zero bytes into a fresh buffer and asks for a reader over a keyword range, with
 * some bytes before and after it. It then asserts each ReadResult's frame flag, offset, length and
 * finished state.
 */
package app.audio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysalix.voice.activation.algorithm.FrameFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the second stage reads by: what the shared buffer keeps, and the ranges and frame
 * flags its readers hand out around a keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @Test
    public void bufferKeepsOnlyWhatFitsWithASpareByte() {
        AudioBuffer buffer = new AudioBuffer(0); // (0 s + 8 s) * 32000 bytes
        assertEquals(256000, buffer.buffer.length);
        // Writing 255999 bytes and then one more leaves the write index at 255999, so one byte of
        // the 256000 stays spare and the extra byte does not move the index.
        buffer.write(new byte[255999], 255999);
        buffer.write(new byte[1], 1);
        assertEquals(255999, buffer.getWriteIndex());

        AudioBuffer closed = new AudioBuffer(0);
        // A closed buffer ignores writes.
        closed.setOpen(false);
        closed.write(new byte[100], 100);
        assertEquals(0, closed.getWriteIndex());
        // Taking a normal reader opens the buffer again, as the next 100-byte write shows.
        FrameReader reader = closed.getNormalReader(0, 0, 0, 0);
        closed.write(new byte[100], 100);
        assertEquals(100, closed.getWriteIndex());
        reader.release();
    }

    @Test
    public void pdkReaderGivesHeadThenBlocksToTheTail() {
        AudioBuffer buffer = new AudioBuffer(0);
        buffer.write(new byte[12000], 12000);
        // keyword 3200..6400, 1000 bytes before it, 3840 after it
        FrameReader reader = buffer.getPdkReader(3200, 6400, 1000, 3840);
        // The head starts 1000 bytes before the keyword, at 3200 - 1000 = 2200, and runs to the
        // keyword end: 6400 - 2200 = 4200 bytes.
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_HEAD, 2200, 4200, false);
        // The tail is the 3840 bytes after the keyword, all inside the 12000 written, so it is
        // finished.
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_TAIL, 6400, 3840, true);
        // 6400 + 3840 = 10240.
        assertEquals(10240, reader.getFinishEnd());
    }

    @Test
    public void oneShotReaderWaitsForTheWholeRangeOrACancel() throws Exception {
        AudioBuffer buffer = new AudioBuffer(0);
        FrameReader reader = buffer.getOneShotReader(3200, 6400, 1000, 640);
        // The range ends at 6400 + 640 = 7040, so before any write even 7039 bytes is not
        // readable.
        assertFalse(reader.isReadable(7039));
        buffer.write(new byte[8000], 8000);
        // One frame from 2200 to 7040: 4840 bytes.
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_ONE_SHOT, 2200, 4840, true);

        // With 8000 bytes written, an end of 16000 never arrives, so read blocks until the other
        // thread cancels 100 ms later.
        FrameReader late = buffer.getOneShotReader(3200, 16000, 1000, 640);
        Thread cancel = new Thread(() -> {
            sleep(100);
            buffer.cancel();
        });
        cancel.start();
        assertTrue(late.read().isCancelled());
        cancel.join();
    }

    @Test
    public void normalReaderTakesWhatArrivedUntilTheEnd() {
        AudioBuffer buffer = new AudioBuffer(0);
        buffer.write(new byte[5000], 5000);
        FrameReader reader = buffer.getNormalReader(3200, 6400, 1000, 640);
        // Only 5000 bytes have arrived, so the head stops there: 5000 - 2200 = 2800, not finished.
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_HEAD, 2200, 2800, false);
        buffer.write(new byte[3000], 3000);
        // The tail hands out the 3000 bytes from 5000 to 8000 and reports finished.
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_TAIL, 5000, 3000, true);
    }

    @Test
    public void vadReaderStartsPastThePreRollInWholeFrames() {
        AudioBuffer buffer = new AudioBuffer(0);
        buffer.write(new byte[6000], 6000);
        FrameReader reader = buffer.getDnnVadReader(1000); // 1000 + PRE_ROLL 3200
        // Frames are 1280 bytes from 4200; the second gets only the 6000 - 5480 = 520 bytes
        // written.
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_MIDDLE, 4200, 1280, false);
        assertFrame(reader.read(), FrameFlag.FRAME_TYPE_MIDDLE, 5480, 520, false);
    }

    /**
     * Every frame checked here must also be not cancelled.
     */
    static void assertFrame(ReadResult frame, FrameFlag flag, int offset, int length, boolean finished) {
        assertEquals(flag, frame.getFrameFlag());
        assertEquals(offset, frame.getOffset());
        assertEquals(length, frame.getAvailableLength());
        assertEquals(finished, frame.isFinished());
        assertFalse(frame.isCancelled());
    }

    /**
     * Restores the interrupt flag rather than dropping it.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
