package host.audio;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the kernel socket pair behind ParcelFileDescriptor.createReliableSocketPair(),
 * which the host cannot give (its descriptors are closed on first write). The hotword capturer
 * writes the captured audio into one end and hands the other end to the client. Here [1] writes
 * into a named pipe (FIFO) of the host and [0] reads from another; two threads carry the bytes
 * between them through CAPACITY bytes of memory, so the pair holds at least what a device's
 * socket holds unread before a write waits. As on a socket, a read waits for data and ends once
 * the write end is closed and all is read, and a write fails (EPIPE) once no read handle is left.
 * As binder does with a kernel descriptor, parcelling the read end hands the receiver its own
 * duplicate (a new read handle on the pipe) while the sender keeps its end open, and the
 * receiver's close closes that handle, read or not; Robolectric's own parcelled descriptors work
 * only once the sender has closed its copy. Every other ParcelFileDescriptor call keeps
 * Robolectric's own shadow. Registered in robolectric.properties (shadows=).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowAudioSocketPair extends ShadowParcelFileDescriptor {

    /**
     * Bytes the pair holds in memory: a device socket's default buffer (net.core.wmem_default,
     * 212992 bytes); each of the two pipes holds 64 KB more.
     */
    static final int CAPACITY = 212992;

    /** Read ends of the pairs made here, with the pipe behind each. */
    private static final Map<ParcelFileDescriptor, File> READ_ENDS = new WeakHashMap<>();
    /** Write ends of the pairs made here, with the host stream each writes to. */
    private static final Map<ParcelFileDescriptor, FileOutputStream> WRITE_ENDS = new WeakHashMap<>();

    @RealObject private ParcelFileDescriptor self;

    @Implementation
    protected static ParcelFileDescriptor[] createReliableSocketPair() throws IOException {
        File in = fifo();
        File out = fifo();
        FileOutputStream writer;
        InputStream fromWriter;
        ParcelFileDescriptor read;
        OutputStream toReaders;
        // Opening one end of a pipe waits until the other end is open: a handle that reads and
        // writes is held on each pipe while its ends open. The write ends only write, so they
        // fail once their pipe has no reader.
        try (RandomAccessFile inHolder = new RandomAccessFile(in, "rw");
                RandomAccessFile outHolder = new RandomAccessFile(out, "rw")) {
            fromWriter = new FileInputStream(in);
            writer = new FileOutputStream(in);
            read = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
            toReaders = new FileOutputStream(out);
        }
        // The write end's own descriptor stays unset: the host descriptor is handed out below.
        ParcelFileDescriptor write = new ParcelFileDescriptor(new FileDescriptor());
        PipedInputStream memory = new PipedInputStream(CAPACITY);
        carry(fromWriter, new PipedOutputStream(memory));
        carry(memory, toReaders);
        synchronized (READ_ENDS) {
            READ_ENDS.put(read, out);
            WRITE_ENDS.put(write, writer);
        }
        return new ParcelFileDescriptor[] {read, write};
    }

    private static File fifo() throws IOException {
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
        return pipe;
    }

    /**
     * Copies from into to on a thread of its own until from ends or to fails, then closes both,
     * which passes the end on: the reader sees the end of the data, the writer a failed write.
     */
    private static void carry(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] chunk = new byte[8192];
            try (from; to) {
                for (int n; (n = from.read(chunk)) > 0; ) {
                    to.write(chunk, 0, n);
                    to.flush(); // wakes a reader waiting on the memory between the pipes
                }
            } catch (IOException ended) {
                // One side is gone; closing both tells the other.
            }
        }, "socketpair");
        thread.setDaemon(true);
        thread.start();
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

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        FileOutputStream writer;
        synchronized (READ_ENDS) {
            writer = WRITE_ENDS.get(self);
        }
        try {
            return writer != null ? writer.getFD() : super.getFileDescriptor();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A write end made here closes the host stream it writes to. A descriptor received from a
     * parcel takes its handle on first use; one closed unused takes it now, so that handle is
     * closed too.
     */
    @Override
    @Implementation
    protected void close() throws IOException {
        FileOutputStream writer;
        synchronized (READ_ENDS) {
            writer = WRITE_ENDS.remove(self);
        }
        if (writer != null) {
            writer.close();
        } else if ((int) ReflectionHelpers.getField(this, "lazyFileId") != 0) {
            getFileDescriptor();
        }
        super.close();
    }
}
