/*
 * Writes data[offset, offset+length) as a WAV file, a header from AudioStreamSaver.createWavHeader
 * followed by the raw bytes. It runs once: the finally block drops file and data and closes the
 * stream, so any later run skips the work.
 */
package log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavWriteTask implements Runnable {

    public File file;
    public byte[] data;
    public DataOutputStream stream;
    public int offset;
    public int length;

    public WavWriteTask(byte[] data, int offset, int length, File file) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.file = file;
    }

    @Override
    public void run() {
        if (this.file != null) {
            try {
                if (!this.file.exists()) {
                    this.file.createNewFile();
                }
                // Opened without append, so an existing file is overwritten from the start.
                FileOutputStream out = new FileOutputStream(this.file);
                BufferedOutputStream ostream = new BufferedOutputStream(out);
                this.stream = new DataOutputStream(ostream);
                // For example, length 32000 gives header size fields of 32000 and 32036.
                byte[] header = AudioStreamSaver.createWavHeader((long) this.length, (long) (this.length + 36));
                this.stream.write(header);
                // data must hold offset+length bytes, or write throws IndexOutOfBoundsException,
                // which is not caught here and leaves run after the stream is closed.
                this.stream.write(this.data, this.offset, this.length);
            } catch (IOException ex) {
                // I/O failures, including a missing parent folder, are printed and not rethrown,
                // leaving whatever was written so far.
                ex.printStackTrace();
            } finally {
                this.file = null;
                this.data = null;
                if (this.stream != null) {
                    try {
                        this.stream.close();
                        this.stream = null;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
