/*
 * Writes a WAV file for one WavRecorder: a header from WavRecorder.buildWavHeader followed by
 * data[offset, offset+length). Unlike WavWriteTask it creates missing parent folders, and when
 * done it quits the looper behind the owner's handler, ending that thread's message loop.
 */
package log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SafeWavWriteTask implements Runnable {

    public File file;
    public byte[] data;
    public DataOutputStream stream;
    public final int offset;
    public final int length;
    public final WavRecorder owner;

    public SafeWavWriteTask(WavRecorder owner, byte[] data, int offset, int length, File file) {
        this.owner = owner;
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.file = file;
    }

    @Override
    public void run() {
        // A null file returns before the try, the one exit that skips the finally block and leaves
        // the owner's looper running.
        if (this.file == null) {
            return;
        }

        try {
            File parent = this.file.getParentFile();
            if (parent == null) {
                return;
            }
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return;
                }

                // The file is pre-created only when its folder was just made; otherwise
                // Files.newOutputStream creates it or truncates an existing one.
                if (!this.file.createNewFile()) {
                    return;
                }
            }

            BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(this.file.toPath()));
            this.stream = new DataOutputStream(bos);

            byte[] header = WavRecorder.buildWavHeader(this.owner, this.length, this.length + 36);
            this.stream.write(header);

            this.stream.write(this.data, this.offset, this.length);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Returns inside the try still reach this block, so a missing parent or failed mkdirs
            // also quits the owner's looper.
            this.file = null;
            this.data = null;

            if (this.stream != null) {
                try {
                    this.stream.close();
                    this.stream = null;
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }

            // Stop the owner's handler thread once this write is done
            WavRecorder.getHandler(this.owner).getLooper().quitSafely();
        }
    }
}
