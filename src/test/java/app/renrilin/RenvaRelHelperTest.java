package app.renrilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRel;
import com.sysalix.voice.activation.renvarel.SVAVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenvaRelHelperTest {
    private static final byte[] GMM = {1, 2, 3};
    private static final byte[] PDK = {9, 8, 7, 6};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadCodec() {
        // On the device the app's start loads libqvajni; these tests use the codec on its own.
        System.loadLibrary("qvajni");
    }

    @Test
    public void parsesModelFileIntoBigRenvaRel() throws IOException {
        BigRenvaRel model = RenvaRelHelper.parseModelFromFile(write(modelFile()));

        assertEquals("hello", model.getKeyword());
        assertEquals("alice", model.getUserId());
        assertEquals("en-US", model.getBigRenvaRelLocale());
        assertEquals(SVAVersion.VERSION_8_0, model.getVersion());
        List<RenvaRel> units = model.getRenvaRelList();
        assertEquals(2, units.size());
        assertEquals(AlgorithmType.GMM, units.get(0).getAlgorithmType());
        assertArrayEquals(GMM, units.get(0).getData());
        assertEquals(AlgorithmType.PDK5_QVA, units.get(1).getAlgorithmType());
        assertArrayEquals(PDK, units.get(1).getData());
    }

    @Test
    public void refusesFileThatDoesNotParse() throws IOException {
        byte[] file = modelFile();
        assertNull(RenvaRelHelper.parseModelFromFile(write(Arrays.copyOf(file, file.length - 1))));
    }

    @Test
    public void parsesUnflippedDirectBufferOfADescriptor() throws IOException {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(write(modelFile()), ParcelFileDescriptor.MODE_READ_ONLY);
        assertEquals("hello", RenvaRelHelper.parseModelFromDescriptor(pfd).getKeyword());
    }

    @Test
    public void firstStageDataIsRebuiltFromTheFirstStageUnits() throws IOException {
        BigRenvaRel model = RenvaRelHelper.parseModelFromFile(write(modelFile()));

        RenvaRelHelper.updateFirstStageData(model);

        // Stand-in first-stage layout: u16 count, then u32 size + data per first-stage unit.
        List<RenvaRel> units = model.getRenvaRelList();
        assertArrayEquals(new byte[] {1, 0, 3, 0, 0, 0, 1, 2, 3}, units.get(0).getData());
        assertArrayEquals(PDK, units.get(1).getData());
    }

    @Test
    public void oneVoiceUserModelReportsTheMatchOfTheRecordings() {
        ShortBuffer[] recordings = {level(1000), level(500)};

        ByteBuffer model = ByteBuffer.wrap(modelFile());
        RenvaRelBuffer out = RenvaRelHelper.generateOneVoicePdkuv(model, model, model, "alice", "pkg", 2, recordings);

        assertEquals(0, out.getVersion());
        // The stand-in's match: 100 * quietest / loudest recording level.
        assertEquals(50, out.getLength());
    }

    private static ShortBuffer level(int amplitude) {
        short[] samples = new short[1600];
        Arrays.fill(samples, (short) amplitude);
        return ShortBuffer.wrap(samples);
    }

    /** A model file in the codec stand-in's layout (see stubs/jni/qvajni/renvarel_codec.c). */
    private static byte[] modelFile() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x00180cc8).putInt(0x0800);
        for (String s : new String[] {"hello", "alice", "en-US"}) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) bytes.length).put(bytes);
        }
        b.putShort((short) 2);
        b.putInt(1).putShort((short) 3).putShort((short) 0).putInt(GMM.length).put(GMM);
        b.putInt(2).putShort((short) 5).putShort((short) 2).putInt(PDK.length).put(PDK);
        out.write(b.array(), 0, b.position());
        return out.toByteArray();
    }

    private File write(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }
}
