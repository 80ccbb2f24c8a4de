/*
 * Appends a byte array to a file as a one-shot task; the finally block clears its fields and
 * closes the stream, so a second run does nothing.
 */
package log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteFileWriter implements Runnable {

    public File file;
    public byte[] data;
    public FileOutputStream stream;

    public ByteFileWriter(File file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    @Override
    public void run() {
        if (this.file != null) {
            try {
                if (!this.file.exists()) {
                    // createNewFile does not create parent folders, so a missing folder ends in an
                    // IOException that is printed, not thrown.
                    this.file.createNewFile();
                }
                this.stream = new FileOutputStream(this.file, true);
                this.stream.write(this.data);
            } catch (IOException ex) {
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
