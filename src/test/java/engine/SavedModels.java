package engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.renrilin.RenvaRelHelper;
import app.renvarel.ModelFactory;
import app.renvarel.RenvaRelEntry;
import app.renrilin.RenvaRelKey;
import app.training.ModelConfig;
import app.training.ModelStorage;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import model.storage.FileModelStorage;
import model.storage.RenvaRelManager;
import org.robolectric.RuntimeEnvironment;
import voice.client.ClientGroup;

/**
 * Test side of a keyword client: the package the shipped configuration lists under Keywords, and
 * a first-stage model it enabled, kept in the registry and saved by the model store.
 */
public final class SavedModels {
    /** The keyword-path (not OneVoice) client the shipped configuration lists under Keywords. */
    public static final String CLIENT = "com.example.keywordclient";
    public static final int CLIENT_UID = 10301;

    /** A OneVoice client: a keyword group of the shipped configuration's 63ff0ae5 models. */
    public static final String ONE_VOICE_CLIENT = "com.sysalix.voiceassistant.reference";

    private SavedModels() {
    }

    /** Installs the client holding RECORD_AUDIO. */
    public static void installClient() {
        installClient(CLIENT, CLIENT_UID);
    }

    public static void installClient(String packageName, int uid) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The client's group with one first-stage model, as the toggle service leaves it. */
    public static BigRenvaRel enableKeywordModel() throws IOException {
        File file = File.createTempFile("hello", ".udm");
        Files.write(file.toPath(), modelFile());
        BigRenvaRel model = RenvaRelHelper.parseModelFromFile(file);
        model.setRenvaRelKey(new RenvaRelKey(CLIENT, "hello_en-US.udm", "alice", "en-US"));
        ModelConfig config = new ModelConfig(model);
        config.loadFromModel();
        model.setRenvaRelConfiguration(config.toBundle());
        ClientGroup group = ActivationServices.getSettings().getGroup(CLIENT);
        if (group == null) {
            group = new ClientGroup(CLIENT);
            ActivationServices.getSettings().addGroup(group);
        }
        group.addClient(CLIENT, CLIENT + ".WakeupService", false);
        group.selectPreferredClient(CLIENT);
        group.addRenvaRel(model);
        return model;
    }

    /**
     * The OneVoice client's group in its model group, with the shipped first-stage model the model
     * group names, as the toggle service leaves it; then saved by the OneVoice store.
     */
    public static ClientGroup enableOneVoiceModel() throws IOException {
        File file = ActivationServices.getNotifier().getModelFile("63ff0ae5_en-US_040", ModelStorage.ModelType.FStage);
        ClientGroup group = new ClientGroup(ONE_VOICE_CLIENT);
        group.setLocale("en-US");
        group.addClient(ONE_VOICE_CLIENT, ONE_VOICE_CLIENT + ".WakeupService", false);
        group.selectPreferredClient(ONE_VOICE_CLIENT);
        RenvaRelEntry session = new RenvaRelEntry();
        session.setFileName("hello_en-US.udm");
        group.updateSession(session);
        ActivationServices.getSettings().addGroup(group);
        ActivationServices.getEventRouter().addClient(group);
        ActivationServices.getEventRouter().findGroupContaining(group)
                .setModels(ModelFactory.createCombined(file.getAbsolutePath(), ActivationServices.getDispatcher()), null);
        ActivationServices.getModelUpdater().loadGroup(group, false);
        shadowOf(((FileModelStorage) ActivationServices.getModelUpdater()).handler.getLooper()).idle();
        return group;
    }

    /** Saves the model through the store and waits for its queued binary writes. */
    public static void save(BigRenvaRel model) {
        ActivationServices.getModelStore().saveModel(model);
        idleStore();
    }

    public static void idleStore() {
        shadowOf(((RenvaRelManager) ActivationServices.getModelStore()).handler.getLooper()).idle();
    }

    public static File groupDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), CLIENT);
    }

    /** A model file in the codec stand-in's layout (stubs/jni/qvajni/renvarel_codec.c): one GMM unit. */
    static byte[] modelFile() {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x00180cc8).putInt(0x0800);
        for (String s : new String[] {"hello", "alice", "en-US"}) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) bytes.length).put(bytes);
        }
        b.putShort((short) 1);
        b.putInt(1).putShort((short) 3).putShort((short) 0).putInt(3).put(new byte[] {1, 2, 3});
        return Arrays.copyOf(b.array(), b.position());
    }
}
