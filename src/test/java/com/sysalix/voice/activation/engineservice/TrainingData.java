package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/**
 * What an enrolling client hands the services: a PDK model file in the model codec stand-in's
 * layout, microphone PCM for ShadowAudioRecord, and its IGenerateRenvaRelCallback object; and how
 * it then uses the model it got (parse, enable).
 */
final class TrainingData {
    static final String KEYWORD = "Hey";
    static final String MODEL_FILE_NAME = "Hey_en-US.udm";

    private TrainingData() {
    }

    /** One first-stage unit (configuration id 1, GMM 3.0) under the keyword, no user. */
    static byte[] model() {
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x5356414d).putInt(0x0800);
        putString(b, KEYWORD);
        putString(b, "");
        putString(b, "en-US");
        b.putShort((short) 1).putInt(1).putShort((short) 3).putShort((short) 0);
        b.putInt(4).put(new byte[] {1, 2, 3, 4});
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    private static void putString(ByteBuffer b, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) bytes.length).put(bytes);
    }

    /** A descriptor of the model file, to be written into a Parcel and then closed. */
    static ParcelFileDescriptor modelDescriptor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), MODEL_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(model());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** 200 ms of silence, toneMs of a loud 400 Hz tone, then silenceMs of silence (16 kHz mono). */
    static short[] speech(int toneMs, int silenceMs) {
        short[] pcm = new short[(200 + toneMs + silenceMs) * 16];
        for (int i = 0; i < toneMs * 16; i++) {
            pcm[200 * 16 + i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 16000.0));
        }
        return pcm;
    }

    /** Every AudioRecord made from now on reads these samples once, then ends. */
    static void microphone(short[] pcm) {
        // The provider is asked on every read, so each record keeps its own source.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources =
                Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new Pcm(pcm)));
    }

    private static final class Pcm implements ShadowAudioRecord.AudioRecordSource {
        private final short[] pcm;
        private int position;

        Pcm(short[] pcm) {
            this.pcm = pcm;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int n = Math.min(size / 2, pcm.length - position);
            if (n <= 0) {
                return -1;
            }
            ByteBuffer.wrap(data, offset, n * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    .put(pcm, position, n);
            position += n;
            return n * 2;
        }
    }

    /** Runs the main looper until done holds; the recording runs on another thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** RenvaRelParserService code 1 on the model, from the calling client: its info, or null. */
    static Bundle parse(byte[] model) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        ClientApp.send(ClientApp.bind(RenvaRelParserService.class), "IRenvaRelParserService", 1, data -> {
            data.writeTypedObject(new Bundle(), 0);
            ModelFiles.writeDescriptor(data, model);
            data.writeStrongBinder(results);
        });
        return results.successes.isEmpty() ? null : results.successes.get(0);
    }

    /** WakewordToggleService code 1 from the client: onSuccess, and the stand-in module recognizing. */
    static boolean enable(String client, byte[] model) throws Exception {
        ClientApp.Results results = WakewordToggleServiceTest.enable(ClientApp.bind(WakewordToggleService.class),
                WakewordToggleServiceTest.enableRequest(client), model);
        return results.successes.size() == 1 && SoundTriggerMiddlewareStandIn.get().getRecognizingModel() > 0;
    }

    /** The client's IGenerateRenvaRelCallback: code 1 onModelData, code 2 onModelGenerated. */
    static final class Models extends Binder {
        final List<ParcelFileDescriptor> data = new CopyOnWriteArrayList<>();
        final List<Bundle> generated = new CopyOnWriteArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
            in.enforceInterface("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
            if (code == 1) {
                data.add(in.readTypedObject(ParcelFileDescriptor.CREATOR));
            } else {
                generated.add(in.readTypedObject(Bundle.CREATOR));
            }
            return true;
        }

        /** The model bytes; the service's read end must be closed first (session ended). */
        byte[] read() throws Exception {
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(data.get(0))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}
