package com.sysalix.voice.activation.engineservice;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/** Keyword model files in the codec stand-in's layout (stubs/jni/qvajni/renvarel_codec.c). */
public final class ModelFiles {
    static final int SVA_8_0 = 0x0800;

    private ModelFiles() {
    }

    /** A GMM first stage and a PDK5_QVA second stage, each with a few bytes of data. */
    public static byte[] keywordModel(String keyword, String user, String locale) {
        ByteBuffer b = header(keyword, user, locale);
        b.putShort((short) 2);
        b.putInt(1).putShort((short) 3).putShort((short) 0).putInt(3).put(new byte[] {1, 2, 3});
        b.putInt(2).putShort((short) 5).putShort((short) 2).putInt(4).put(new byte[] {9, 8, 7, 6});
        return Arrays.copyOf(b.array(), b.position());
    }

    private static ByteBuffer header(String keyword, String user, String locale) {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x00180cc8).putInt(SVA_8_0);
        for (String s : new String[] {keyword, user, locale}) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) bytes.length).put(bytes);
        }
        return b;
    }

    /**
     * Writes a descriptor of the file into the call's Parcel and closes the client's own copy (under
     * Robolectric only one copy of a parcelled descriptor can be read).
     */
    static void writeDescriptor(Parcel data, byte[] bytes) throws IOException {
        File file = File.createTempFile("model", ".uim", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), bytes);
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            data.writeTypedObject(descriptor, 0);
        }
    }
}
