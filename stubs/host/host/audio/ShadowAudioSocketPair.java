package host.audio;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Stands in for the kernel socket pair behind ParcelFileDescriptor.createReliableSocketPair(),
 * which the host cannot give (its descriptors are closed on first write). The hotword capturer
 * writes the captured audio into one end and hands the other end to the client. Here the pair is
 * a named pipe (FIFO) of the host: [0] reads what [1] writes, a read waits for data and ends only
 * once the write end is closed, as on a socket. As binder does with a kernel descriptor,
 * parcelling the read end hands the receiver its own duplicate (a new read handle on the pipe)
 * while the sender keeps its end open; Robolectric's own parcelled descriptors work only once the
 * sender has closed its copy. Every other ParcelFileDescriptor call keeps Robolectric's own
 * shadow. Registered in robolectric.properties (shadows=).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowAudioSocketPair extends ShadowParcelFileDescriptor {

    /** Read ends of the pairs made here, with the pipe behind each. */
    private static final Map<ParcelFileDescriptor, File> READ_ENDS = new WeakHashMap<>();

    @RealObject private ParcelFileDescriptor self;

    @Implementation
    protected static ParcelFileDescriptor[] createReliableSocketPair() throws IOException {
        File pipe = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("socketpair").toFile(),
                "pair-" + UUID.randomUUID());
        try {
            if (new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor() != 0) {
                throw new IOException("cannot create " + pipe);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        pipe.deleteOnExit();
        // The write end first: opening a pipe to read waits until it has a writer.
        ParcelFileDescriptor write = ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_WRITE);
        ParcelFileDescriptor read = ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY);
        synchronized (READ_ENDS) {
            READ_ENDS.put(read, pipe);
        }
        return new ParcelFileDescriptor[] {read, write};
    }

    @Override
    @Implementation
    protected void writeToParcel(Parcel out, int flags) {
        File pipe;
        synchronized (READ_ENDS) {
            pipe = READ_ENDS.get(self);
        }
        if (pipe == null) {
            super.writeToParcel(out, flags);
            return;
        }
        // A writer is held while the duplicate opens, so opening never waits even when the
        // capture has already closed its end; the duplicate then reads what is left, then ends.
        try (RandomAccessFile holder = new RandomAccessFile(pipe, "rw")) {
            // Written as a handed-over value, so the duplicate is the receiver's alone.
            ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY)
                    .writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if ((flags & Parcelable.PARCELABLE_WRITE_RETURN_VALUE) != 0) {
            try {
                self.close();
            } catch (IOException ignored) {
                // Closed quietly, as Android does.
            }
        }
    }
}
