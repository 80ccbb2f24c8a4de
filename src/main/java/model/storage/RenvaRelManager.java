/*
 * Stores voice activation sound models on disk as a folder tree under rootPath: a group folder
 * holds user-id folders, and each of those holds one folder per big model with an information.xml
 * and one .binary file per algorithm type. Loading runs on a private handler thread. It walks the
 * tree, parses the XML into the group's client settings and the model's fields, and reads the
 * binaries. It then registers each model in its ClientGroup, caches its ConfigStore in helperMap,
 * and posts a main-thread pass that turns recognition on or releases models, depending on the
 * RECORD_AUDIO permission. Saving, deleting and client removal take a per-group lock from lockMap.
 * A save rebuilds the folder, writes information.xml through the ConfigStore, and queues the
 * binary writes on the same handler thread, so they run after any load queued earlier.
 */
package model.storage;

import log.QvaLog;

import xmlconfig.Container;
import xmlconfig.ContainerGroup;
import xmlconfig.Item;
import xmlconfig.ConfigNode;
import xmlconfig.ConfigStore;
import xmlconfig.FileSource;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.SVAVersion;
import com.sysalix.voice.activation.renvarel.RenvaRel;
import com.sysalix.voice.activation.xmlhelper.Type;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.training.ModelConfig;

import engine.ActivationServices;

import voice.client.ClientConfig;
import voice.client.ClientGroup;
import voice.client.ClientGroupRegistry;

import app.renrilin.RenvaRelKey;

public final class RenvaRelManager implements RenvaRelStorage {
    /**
     * Used both as the background thread's name and as the prefix of log lines.
     */
    public static final String TAG = "l";

    /**
     * Base folder of the tree; every path built here has the form rootPath/group/userId/model
     * folder.
     */
    public final String rootPath;

    /**
     * Shared registry of ClientGroups; loading adds groups and models to it, and removeClient
     * drops them.
     */
    public final ClientGroupRegistry clientRegistry;

    /**
     * Maps a group name to the ReentrantLock that makes saves, deletes and client removal for that
     * group run one at a time; entries are added on load or on the first lock(), and removed by
     * removeClient.
     */
    public final Map lockMap = new ConcurrentHashMap();

    /**
     * Posts to the single background thread started in the constructor.
     */
    public final Handler handler;

    /**
     * Keyed by RenvaRelKey uuid, so a save after load reuses the helper for the same
     * information.xml instead of building a new one.
     */
    public final Map helperMap = new ConcurrentHashMap();

    public RenvaRelManager(String rootPath, ClientGroupRegistry clientRegistry) {

        this.rootPath = rootPath;
        this.clientRegistry = clientRegistry;

        // One background thread serves both loadSoundModels and the queued binary writes, so those tasks
        // run one at a time in posting order.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Runs on the handler thread through loadSoundModels. Only top-level entries whose names
     * contain a dot are taken, each as a group folder. The listener runs here right after the
     * walk, even when nothing was found. The re-enable pass is only posted to the main looper, so
     * it may still be pending when the listener runs.
     */
    public final void loadAllFiles(Runnable listener) {
        final File rootDir = new File(rootPath);
        File[] children = rootDir.listFiles((file, s) -> hasExtension(file, s));
        QvaLog.logDebug(TAG + " load client file size " + (children == null ? 0 : children.length));
        if (children != null && children.length > 0) {
            loadUserIdDirs(children);
            QvaLog.logInfo("reenableWakewordRecognitions");
            // The re-enable pass uses the audio pipeline from the main thread, and it is not
            // posted at all when no group folder matched.
            new Handler(Looper.getMainLooper()).post(this::reenableAllGroups);
        }
        listener.run();
        QvaLog.logInfo("non-OneVoice models load finished");
    }

    /**
     * Each entry's name is used as the group name. A group is loaded only when the dispatcher
     * knows its name and at least one of its sub-folders has content; its empty sub-folders are
     * passed along too and skipped later.
     */
    public final void loadUserIdDirs(File[] userIdDirs) {
        for (File userIdDir : userIdDirs) {
            String userIdDirName = userIdDir.getName();
            File[] bigRenvaRelDirs = userIdDir.listFiles();
            QvaLog.logDebug(userIdDir.getAbsolutePath());
            QvaLog.logDebug(TAG + " load userId file size " + (bigRenvaRelDirs == null ? 0 : bigRenvaRelDirs.length));
            if (bigRenvaRelDirs == null || bigRenvaRelDirs.length == 0)
                continue;

            // A null result means the name is unknown, so the whole folder is ignored.
            if (ActivationServices.getDispatcher().hasKey(userIdDirName) == null) {
                QvaLog.logError("keyword is null, client " + userIdDirName + " is invalid");
                continue;
            }

            // activeDir only records that some sub-folder is non-empty; beyond that check its
            // value is only logged.
            File activeDir = null;
            for (File modelDir : bigRenvaRelDirs) {
                String[] children = modelDir.list();
                if (children != null && children.length > 0) {
                    activeDir = modelDir;
                    break;
                }
            }

            if (activeDir != null) {
                QvaLog.logDebug(activeDir.getAbsolutePath() + " is active");
                // The group the other store may have registered for this client is reused.
                ClientGroup clientGroup = clientRegistry.addGroupIfAbsent(new ClientGroup(userIdDirName));
                loadBigRenvaRelDirs(bigRenvaRelDirs, clientGroup);
                // Gives the group a lock entry up front; lock() would also create one on demand.
                lockMap.putIfAbsent(userIdDirName, new ReentrantLock());
            }
        }
    }

    /**
     * Each entry is a user-id folder; its name is passed on as folderName, and the model folders
     * inside it are loaded.
     */
    public final void loadBigRenvaRelDirs(File[] modelDirs, ClientGroup clientGroup) {
        for (File bigModelDir : modelDirs) {
            File[] modelFiles = bigModelDir.listFiles();
            QvaLog.logDebug(bigModelDir.getAbsolutePath());
            QvaLog.logDebug(TAG + " load bigSM file size " + ((modelFiles == null || modelFiles.length <= 0) ? 0 : modelFiles.length));
            if (modelFiles == null || modelFiles.length == 0)
                continue;

            loadBigSoundModels(modelFiles, clientGroup, bigModelDir.getName());
        }
    }

    /**
     * folderName is the userId folder, and each entry of bigRenvaRelDir is one big sound model
     * folder.
     */
    public final void loadBigSoundModels(File[] bigRenvaRelDir, ClientGroup clientGroup, String folderName) {
        // A model folder with no files is skipped, as is one whose information.xml the ConfigStore
        // cannot provide; neither is registered.
        for (File temp : bigRenvaRelDir) {
            File[] files = temp.listFiles();
            QvaLog.logDebug(TAG + " load sm+xml file size " + ((files != null && files.length > 0) ? files.length : 0));
            if (files == null || files.length == 0) {
                continue;
            }

            String bigSoundFolderName = temp.getName();
            BigRenvaRel bigRenvaRel = new BigRenvaRel();
            String groupName = clientGroup.getGroupName();
            ConfigStore helper = createHelper(groupName, folderName, bigSoundFolderName);
            ConfigNode information = helper.getConfig();
            if (information == null) {
                QvaLog.logError("can not find sound model information " + groupName + "," + folderName + "," + bigSoundFolderName);
                continue;
            }
            // Parsing must come before the key is built, because the key takes the locale read
            // from the XML.
            parseModelFiles(information, files, bigRenvaRel, clientGroup);
            RenvaRelKey key = new RenvaRelKey(groupName, bigSoundFolderName, folderName, bigRenvaRel.getBigRenvaRelLocale());
            bigRenvaRel.setRenvaRelKey(key);
            // Caching the helper under the key's uuid lets a later save rewrite this same
            // information.xml.
            helperMap.put(key.getUuid(), helper);

            clientGroup.addRenvaRel(bigRenvaRel);
            QvaLog.logDebug(TAG + " group name = " + clientGroup.getGroupName() + " class = " + clientGroup.getPreferredClient().getServiceClass() + "\n"
                    + "load bigsoundmodel : \n" + bigRenvaRel.toString());
        }
    }

    /**
     * Dispatches on the text from the last dot onward. Each .xml file triggers a parse of the
     * already loaded information node, and each .binary file becomes one sub-model; other files
     * are ignored. With two .xml files in the folder, the same node is parsed twice.
     */
    public final void parseModelFiles(ConfigNode information, File[] files, BigRenvaRel bigRenvaRel, ClientGroup clientGroup) {
        for (File sub : files) {
            String suffix = getExtension(sub.getName());
            if (".xml".equals(suffix)) {
                parseXmlInfo(information, bigRenvaRel, clientGroup);
            } else if (".binary".equals(suffix)) {
                addBinaryRenvaRel(sub, bigRenvaRel);
            }
        }
    }

    public final void parseXmlInfo(ConfigNode information, BigRenvaRel bigRenvaRel, ClientGroup clientGroup) {
        parseInfoNode(information, bigRenvaRel, clientGroup);
    }

    /**
     * Walks the tree depth first. A container named bigsoundmodel fills the model and one named
     * client fills the group, while any other container is ignored. Every non-container node is
     * treated as a ContainerGroup whose children are visited in order.
     */
    public final void parseInfoNode(ConfigNode information, BigRenvaRel bigRenvaRel, ClientGroup clientGroup) {
        if (information == null) {
            return;
        }

        if (information.isContainer()) {
            Container container = (Container) information;
            switch (information.getName()) {
                case "bigsoundmodel": {
                    applyBigRenvaRelInfo(container, bigRenvaRel);

                    break;
                }

                case "client": {
                    applyClientInfo(container, clientGroup);
                    break;
                }
            }

        } else {
            ContainerGroup group = (ContainerGroup) information;
            for (ConfigNode c : (List<ConfigNode>) group.getChildren()) {
                parseInfoNode(c, bigRenvaRel, clientGroup);
            }
        }
    }

    /**
     * Registers the client in the group. A missing Preferred item counts as true, so a client
     * without it becomes preferred. Missing IsForLLMClient or isUVDisabled items read as false.
     * The isUVDisabled value is passed to setEnabled, and buildClientInfo writes getEnabled() back
     * under the same name, so the stored value round-trips unchanged.
     */
    public final void applyClientInfo(Container container, ClientGroup clientGroup) {
        String packageName = container.getString("PackageName");
        String className = container.getString("ClassName");
        Boolean preferred = container.getBoolean("Preferred");
        boolean isForLLMClient = Boolean.TRUE.equals(container.getBoolean("IsForLLMClient"));
        boolean isUVDisabled = Boolean.TRUE.equals(container.getBoolean("isUVDisabled"));
        clientGroup.addClient(packageName, className, isForLLMClient);
        if (preferred == null || preferred) {
            clientGroup.selectPreferredClient(packageName);
            ClientConfig client = clientGroup.getPreferredClient();
            client.setEnabled(isUVDisabled);
        }
    }

    /**
     * Copies the model fields read from the XML. The integer magic number is kept as a 0x-prefixed
     * hex string, so 255 becomes 0xff, and buildBigRenvaRelInfo writes that string back. The
     * version integer is mapped through SVAVersion.fromValue.
     */
    public final void applyBigRenvaRelInfo(Container container, BigRenvaRel bigRenvaRel) {
        Integer magicNumber = container.getInt("MagicNumber");
        bigRenvaRel.setMagicNumber("0x" + Integer.toHexString(magicNumber));
        Integer version = container.getInt("SVAVersion");
        bigRenvaRel.setVersion(SVAVersion.fromValue(version));
        String keyword = container.getString("Keyword");
        bigRenvaRel.setKeyword(keyword);
        String userId = container.getString("UserId");
        bigRenvaRel.setUserId(userId);
        String locale = container.getString("Locale");
        bigRenvaRel.setBigRenvaRelLocale(locale);
        Boolean isLiftAndTalk = container.getBoolean("isLiftAndTalk");
        bigRenvaRel.setIsLiftAndTalkModel(isLiftAndTalk);
    }

    //add sub sound model
    public final void addBinaryRenvaRel(File sub, BigRenvaRel bigRenvaRel) {
        // The file name without its extension names the algorithm, so alpha.binary gives the
        // description alpha; replaceBinaries writes files as the same description plus .binary.
        RenvaRel model = new RenvaRel();
        String type = stripExtension(sub.getName());
        AlgorithmType algorithmType = AlgorithmType.fromDescription(type);
        model.setAlgorithmType(algorithmType);
        byte[] bytes = readBytes(sub);
        model.setData(bytes);
        bigRenvaRel.addRenvaRel(model);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. I/O errors are logged
     * rather than thrown; if the file cannot be opened, the result is a zero-length array.
     */
    public final byte[] readBytes(File file) {
        byte[] bytes = new byte[0];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int len = inputStream.available();
            bytes = new byte[len];
            inputStream.read(bytes);
        } catch (IOException e) {
            QvaLog.logError(TAG + ":" + e.getMessage());
        }
        return bytes;
    }

    /**
     * Cuts at the last dot, so a.b.binary gives a.b.
     */
    public final String stripExtension(String name) {
        int pos = name.lastIndexOf('.');
        return name.substring(0, pos);
    }

    /**
     * Keeps the last dot and what follows, so information.xml gives .xml.
     */
    public final String getExtension(String name) {
        int pos = name.lastIndexOf(".");
        return name.substring(pos);
    }

    // Per-group lock, created on first use.
    public final void lock(String renvaRelKey) {
        // Callers pass the group name. Takes the lock mapped to the key, then checks that the map
        // still holds that same lock. removeClient removes the entry while holding the old lock,
        // so a thread waiting on it gets it after the removal, finds a different or missing entry,
        // releases it and retries with a new lock. The lock is reentrant, so a thread that already
        // holds it passes straight through.
        while (true) {
            ReentrantLock lock = (ReentrantLock) lockMap.computeIfAbsent(renvaRelKey, k -> new ReentrantLock());
            lock.lock();
            if (lockMap.get(renvaRelKey) == lock) {
                return;
            }
            lock.unlock();
        }
    }

    /**
     * Releases the lock mapped to the key if some thread holds it; once removeClient has dropped
     * the entry, this does nothing.
     */
    public final synchronized void unlock(String renvaRelKey) {
        ReentrantLock lock = (ReentrantLock) lockMap.get(renvaRelKey);
        if (lock != null && lock.isLocked()) {
            lock.unlock();
        }
    }

    /**
     * Points a ConfigStore at rootPath/group/userId/model folder/information.xml;
     * rebuildModelDirs, replaceBinaries and removeClientFiles use the same layout.
     */
    public final ConfigStore createHelper(String groupName, String userIdFolderName, String bigSoundFolderName) {
        return new ConfigStore(
                new FileSource(
                        rootPath +
                                File.separator +
                                groupName +
                                File.separator +
                                userIdFolderName +
                                File.separator +
                                bigSoundFolderName +
                                File.separator +
                                "information.xml",
                        true
                )
        );
    }

    // builds the client node of information.xml
    public final Container buildClientInfo(BigRenvaRel bigRenvaRel) {
        // Reads the group's current preferred client from the registry, and returns null when the
        // group has none.
        String groupName = bigRenvaRel.getRenvaRelKey().getGroupName();
        ClientConfig client = clientRegistry.getPreferredClient(groupName);
        if (client == null) {
            return null;
        }

        Container container = new Container("client");
        // client packageName
        String packageName = client.getPackageName();
        Item packageNameItem = new Item(
                "PackageName",
                packageName,
                Type.STRING
        );
        container.addItem(packageNameItem);
        // client className
        String className = client.getServiceClass();
        Item item = new Item(
                "ClassName",
                className,
                Type.STRING
        );
        container.addItem(item);
        // Preferred is always written as true, so on reload applyClientInfo selects this client as
        // preferred again.
        Item preferredClientItem = new Item(
                "Preferred",
                "true",
                Type.BOOLEAN
        );
        container.addItem(preferredClientItem);
        //Add item to keep track of llmClient
        Item isLLMClientItem = new Item(
                "IsForLLMClient",
                String.valueOf(client.isForLlmClient()),
                Type.BOOLEAN
        );
        container.addItem(isLLMClientItem);

        //Add isUVDisabled item
        Item isUVDisabledItem = new Item(
                "isUVDisabled",
                String.valueOf(client.getEnabled()),
                Type.BOOLEAN
        );
        container.addItem(isUVDisabledItem);

        QvaLog.logDebug(TAG + " replaceClientFromBSM packagename = " + packageName + " classname = " +
                className + " isForLLMClient = " + client.isForLlmClient() +
                " isUVDisabled = " + client.getEnabled());

        return container;
    }

    @Override
    public boolean checkPermission(String permission, String packageName) {
        // True only when the package manager reports PERMISSION_GRANTED for the package.
        return ActivationServices.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public final void reenableAllGroups() {
        // Visits every group in the registry, not only the ones just loaded from disk.
        for (ClientGroup clientGroup : (Collection<ClientGroup>) clientRegistry.getGroups().values()) {
            reenableGroupModels(clientGroup);
        }
    }

    public final void reenableGroupModels(ClientGroup clientGroup) {
        // A group without a preferred client is left as it is.
        ClientConfig defaultPackage = clientGroup.getPreferredClient();
        if (defaultPackage == null) {
            return;
        }
        String packageName = defaultPackage.getPackageName();
        // The permission is checked only for the preferred client's package. When it is granted,
        // each model gets a configuration bundle built from itself and is handed to the audio
        // pipeline with the recorder. Otherwise all of the group's models are released by group
        // name.
        boolean granted = checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        if (granted) {
            for (BigRenvaRel bigRenvaRel : (Collection<BigRenvaRel>) clientGroup.getSoundModels().values()) {
                QvaLog.logInfo("group=" + clientGroup.getGroupName() + ", bigRenvaRel=" + bigRenvaRel.toString());
                ModelConfig renvaRelConfig = new ModelConfig(bigRenvaRel);
                renvaRelConfig.loadFromModel();
                bigRenvaRel.setRenvaRelConfiguration(renvaRelConfig.toBundle());
                ActivationServices.getAudioPipeline().turnOn(bigRenvaRel, ActivationServices.getRecorder());
            }
        } else {
            QvaLog.logInfo("granted=" + granted + ", group=" + clientGroup.getGroupName());
            ActivationServices.getSpeechController().releaseModels(clientGroup.getGroupName());
        }
    }

    public static boolean hasExtension(File file, String name) {
        // Filter for the root listing. Only the name is checked, so plain files with dots also
        // pass; they then list as null and are skipped.
        return name.contains(".");
    }

    public final void loadAll(Runnable listener) {
        loadAllFiles(listener);
    }

    /**
     * Callers hold the group lock (see saveModel). Only the folder rebuild and the XML write
     * finish before this returns; the binaries are written later on the handler thread.
     */
    public final void saveRenvaRel(BigRenvaRel bigRenvaRel) {
        RenvaRelKey renvaRelKey = bigRenvaRel.getRenvaRelKey();

        // Order matters. The folders are cleared or created first so that information.xml and the
        // binaries land in an emptied folder. The binary writes do not create parent directories.
        rebuildModelDirs(renvaRelKey);

        updateHelper(renvaRelKey, bigRenvaRel);

        replaceBinaries(renvaRelKey, bigRenvaRel);
    }

    public final void updateHelper(RenvaRelKey renvaRelKey, BigRenvaRel bigRenvaRel) {
        QvaLog.logDebug(TAG + " targetBigRenvaRel " + bigRenvaRel.toString());

        // A key loaded from disk finds its cached helper. A new key gets a helper built from its
        // group, user id and file name, which is cached for later saves and removed by
        // unregisterModel.
        ConfigStore helper = (ConfigStore) helperMap.get(renvaRelKey.getUuid());
        if (helper == null) {
            helper = createHelper(renvaRelKey.getGroupName(), renvaRelKey.getUserId(), renvaRelKey.getRenvaRelFileName());
            QvaLog.logDebug(TAG + " create helper " + helper);
            helperMap.put(renvaRelKey.getUuid(), helper);
        }

        sendInformation(helper, bigRenvaRel);
    }

    public final void sendInformation(ConfigStore helper, BigRenvaRel bigRenvaRel) {
        // The information node holds the client container first and the model container second,
        // the two shapes that parseInfoNode reads back.
        ContainerGroup groups = new ContainerGroup("information");
        Container client = buildClientInfo(bigRenvaRel);
        Container bigSound = buildBigRenvaRelInfo(bigRenvaRel);
        groups.addNode(client);
        groups.addNode(bigSound);

        // The whole tree is written as the folder's XML; rebuildModelDirs has just emptied the
        // folder.
        helper.save(groups);
    }

    public final Container buildBigRenvaRelInfo(BigRenvaRel bigRenvaRel) {
        // Of these items, the load path reads back Locale, MagicNumber, SVAVersion, Keyword,
        // UserId and isLiftAndTalk. RenvaRelFileName, BigRenvaRelType and RenvaRelCount are
        // written but not read by this class.
        Container container = new Container("bigsoundmodel");
        // RenvaRelFileName
        Item modelFileNameItem = new Item(
                "RenvaRelFileName",
                bigRenvaRel.getRenvaRelFileName(),
                Type.STRING
        );
        container.addItem(modelFileNameItem);
        // Locale
        Item localeItem = new Item(
                "Locale",
                bigRenvaRel.getLocale(),
                Type.STRING
        );
        container.addItem(localeItem);
        // magicNumber
        Item magicNumberItem = new Item(
                "MagicNumber",
                bigRenvaRel.getMagicNumber(),
                Type.INTEGER
        );
        container.addItem(magicNumberItem);
        // version
        Item versionItem = new Item(
                "SVAVersion",
                String.valueOf(bigRenvaRel.getVersion().getValue()),
                Type.INTEGER
        );
        container.addItem(versionItem);
        // Keyword
        Item keywordItem = new Item(
                "Keyword",
                bigRenvaRel.getKeyword(),
                Type.STRING
        );
        container.addItem(keywordItem);
        // userId
        Item userId = new Item(
                "UserId",
                bigRenvaRel.getUserId(),
                Type.STRING
        );
        container.addItem(userId);
        // BigRenvaRelType
        Item bigRenvaRelTypeItem = new Item(
                "BigRenvaRelType",
                bigRenvaRel.getType().getName(),
                Type.STRING
        );
        container.addItem(bigRenvaRelTypeItem);
        // RenvaRelCount
        Item renvaRelCountItem = new Item(
                "RenvaRelCount",
                String.valueOf(bigRenvaRel.getRenvaRelCount()),
                Type.INTEGER
        );
        container.addItem(renvaRelCountItem);

        //isLiftAndTalk
        Item isLAT = new Item(
                "isLiftAndTalk",
                String.valueOf(bigRenvaRel.isLiftAndTalkModel()),
                Type.BOOLEAN
        );
        container.addItem(isLAT);
        return container;
    }

    /**
     * Makes sure rootPath/group/userId/model exists and is empty before a save. Each level uses
     * mkdir, which creates one level only, so the calls run from outer to inner. The combined
     * result is only logged, never returned.
     */
    public final void rebuildModelDirs(RenvaRelKey renvaRelKey) {
        String groupName = renvaRelKey.getGroupName();
        String userIdFolderName = renvaRelKey.getUserId();
        String bigSoundFolderName = renvaRelKey.getRenvaRelFileName();
        File groupDir = new File(rootPath, groupName);
        boolean result;
        // A missing group folder means none of the inner folders exist yet, so all three are
        // created and nothing needs clearing.
        if (!groupDir.exists()) {
            result = groupDir.mkdir();
            File userIdDir = new File(groupDir, userIdFolderName);
            result &= userIdDir.mkdir();
            File bigRenvaRelDir = new File(userIdDir, bigSoundFolderName);
            result &= bigRenvaRelDir.mkdir();
            QvaLog.logDebug(TAG + " rebuildRenvaRelDir groupDir and bigsoundmoelDir create : " + result);
            return;
        }

        File userIdDir = new File(groupDir, userIdFolderName);
        if (!userIdDir.exists()) {
            result = userIdDir.mkdir();
            QvaLog.logDebug(TAG + " rebuildRenvaRelDir userIdDir create:" + result);
        } else {
            // Sibling big sound model folders hold other models and are kept; only this model's
            // folder is cleared below.
            result = true;
        }

        File bigRenvaRelDir = new File(userIdDir, bigSoundFolderName);
        if (!bigRenvaRelDir.exists()) {
            result &= bigRenvaRelDir.mkdir();
            QvaLog.logDebug(TAG + " rebuildRenvaRelDir bigRenvaRelDir create:" + result);
        } else {
            // A model saved before: its old files go, any qvaconfig_v4.xml aside.
            result &= deleteRecursively(bigRenvaRelDir, false);
            // deleteRecursively reports false when it kept a qvaconfig_v4.xml, so this log can
            // show false after the other files were cleared.
            QvaLog.logDebug(TAG + " rebuildRenvaRelDir bigRenvaRelDir delete:" + result);
        }
    }

    /**
     * Each sub-model is written to description.binary in the model folder. The writes are posted
     * to the handler thread, so they run in posting order, after saveModel has returned and
     * released the group lock, and after any load already queued. The lambda holds the array
     * itself, not a copy, so changes made to it before the task runs are written too.
     */
    public final void replaceBinaries(RenvaRelKey renvaRelKey, BigRenvaRel bigRenvaRel) {
        //set submodel data to files(binary)
        List<RenvaRel> soundModels = bigRenvaRel.getRenvaRelList();
        // With no sub-models nothing is queued, and the folder keeps only information.xml.
        if (soundModels != null && soundModels.size() > 0) {
            QvaLog.logDebug(TAG + " replaceBinary renvaRel size " + soundModels.size());

            File groupDir = new File(rootPath, renvaRelKey.getGroupName());
            File userIdDir = new File(groupDir, renvaRelKey.getUserId());
            File bigRenvaRelDir = new File(userIdDir, renvaRelKey.getRenvaRelFileName());
            for (RenvaRel renvaRel : soundModels) {
                String fileName = renvaRel.getAlgorithmType().getDescription();
                final byte[] data = renvaRel.getData();
                final File binary = new File(bigRenvaRelDir, fileName + ".binary");
                final Runnable writeTask = () -> writeFile(binary, data);
                handler.post(writeTask);
            }
        }
    }

    public final void writeFile(File file, byte[] data) {
        writeBytes(file, data);
    }

    /**
     * Errors are logged, not thrown, so the caller on the handler thread never learns of a failed
     * write.
     */
    public final void writeBytes(File file, byte[] data) {
        try {
            // CREATE with WRITE and TRUNCATE_EXISTING replaces any earlier content of the file.
            Files.write(file.toPath(), data, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            QvaLog.logError(TAG + ":" + e.getMessage());
        }
    }

    /**
     * Deletes the files below the directory, recursing into sub-folders with shouldDeleteCurrDir
     * set, and deletes the directory itself only if everything inside it went. Files whose names
     * contain qvaconfig_v4.xml are kept and make the result false, which also keeps every folder
     * above them. For example, a folder with a.binary and qvaconfig_v4.xml loses a.binary, returns
     * false and stays. A directory that lists as null or empty returns true at once.
     */
    public final boolean deleteRecursively(File directory, boolean shouldDeleteCurrDir) {
        File[] files = directory.listFiles();
        if (files == null || files.length <= 0) {
            return true;
        }
        boolean result = true;
        for (File sub : files) {
            if (sub.isDirectory()) {
                result &= deleteRecursively(sub, true);
            } else {
                // a kept qvaconfig_v4.xml counts as not deleted
                result &= !sub.getName().contains("qvaconfig_v4.xml") && sub.delete();
            }
        }
        return shouldDeleteCurrDir ? (result && directory.delete()) : result;
    }

    /**
     * Drops the cached helper so a later save with this key builds a new one, then deletes the
     * model folder. The model's entry in its ClientGroup is not touched here.
     */
    public final boolean unregisterModel(BigRenvaRel bigRenvaRel) {
        RenvaRelKey renvaRelKey = bigRenvaRel.getRenvaRelKey();
        helperMap.remove(renvaRelKey.getUuid());
        return removeClientFiles(renvaRelKey);
    }

    /**
     * Deletes only the model folder itself; the user-id and group folders remain, even when they
     * are left empty.
     */
    public final boolean removeClientFiles(RenvaRelKey renvaRelKey) {
        File groupDir = new File(rootPath, renvaRelKey.getGroupName());
        File userDir = new File(groupDir, renvaRelKey.getUserId());
        File bigRenvaRelDir = new File(userDir, renvaRelKey.getRenvaRelFileName());

        boolean result = deleteRecursively(bigRenvaRelDir, true);
        QvaLog.logDebug(TAG + " remove client " + result);
        return result;
    }

    @Override
    public void loadSoundModels(Runnable listener) {
        // Posting puts the load on the same thread as the queued binary writes, so the two never
        // overlap.
        final Runnable task = () -> loadAll(listener);
        handler.post(task);
    }

    @Override
    public void saveModel(BigRenvaRel bigRenvaRel) {
        // Without a key there is no folder to write to, so the call does nothing.
        if (bigRenvaRel == null || bigRenvaRel.getRenvaRelKey() == null) {
            return;
        }

        String groupName = bigRenvaRel.getRenvaRelKey().getGroupName();

        // The lock is taken on the group name, not the model key, so saves of different models in
        // one group run one after another.
        lock(groupName);

        try {
            saveRenvaRel(bigRenvaRel);
        } catch (Exception e) {
            // Any failure during the save is logged and not passed to the caller.
            QvaLog.logError(e.getMessage());
        } finally {
            unlock(groupName);
        }
    }

    @Override
    public boolean removeClient(String groupName, String packageName) {
        // Null or blank names return false before any lock is taken.
        if (groupName == null ||
                groupName.trim().isEmpty() ||
                packageName == null ||
                packageName.trim().isEmpty()
        ) {
            return false;
        }

        lock(groupName);

        boolean result = true;
        try {
            // An early return inside the try block still runs the finally block below, which drops
            // the group's lock entry.
            ClientGroup activeGroup = clientRegistry.getGroup(groupName);
            if (activeGroup == null) {
                return false;
            }

            List<ClientConfig> clients = activeGroup.getClients();
            ClientConfig activePakcage = null;
            for (ClientConfig temp : clients) {
                if (packageName.equals(temp.getPackageName())) {
                    activePakcage = temp;
                    break;
                }
            }

            // Fallback: when no client matches but the group's only client is this app's own
            // package, that client is taken instead. For example, if the group holds only this
            // app's client and another package is named, the own client is chosen and, since the
            // size is 1, the whole group is cleared.
            if (activePakcage == null) {
                String myPackageName = ActivationServices.getContext().getPackageName();
                if (clients.size() == 1 && activeGroup.hasClient(myPackageName)) {
                    activePakcage = clients.get(0);
                }
            }

            if (activePakcage == null) {
                return false;
            }

            // Removing the last client takes the group's models and the group itself with it; a
            // group with more clients only loses the client entry.
            int size = clients.size();
            if (size == 1) {
                Map soundModels = activeGroup.getSoundModels();
                // A single-client group with no models returns false without removing the client.
                if (soundModels.isEmpty()) {
                    return false;
                }
                // Iterates over a copy because removeRenvaRel changes the map being read. The
                // result becomes false if any model folder could not be fully deleted.
                for (Object temp : new ArrayList<>(soundModels.values())) {
                    BigRenvaRel bigRenvaRel = (BigRenvaRel) temp;
                    activeGroup.removeRenvaRel(bigRenvaRel);
                    result &= unregisterModel(bigRenvaRel);
                }
            }
            activeGroup.removeClient(packageName);
            if (size == 1) {
                clientRegistry.removeGroup(groupName);
            }
        } catch (Exception e) {
            QvaLog.logError(e.getMessage());
            result = false;
        } finally {
            // The lock entry is dropped on every path, including the early returns, so the next
            // lock() for this group creates a new lock. It is dropped before release so a waiter
            // on the old lock retries.
            ReentrantLock groupLock = (ReentrantLock) lockMap.remove(groupName);
            if (groupLock != null && groupLock.isHeldByCurrentThread()) {
                groupLock.unlock();
            }
        }
        return result;
    }

    @Override
    public boolean deleteModel(RenvaRelKey key) {
        // A null key, an unknown group, or a key with no model in its group all return false.
        if (key == null) {
            return false;
        }
        // The model under this key is looked up before the group lock is taken.
        ClientGroup group = clientRegistry.getGroup(key.getGroupName());
        BigRenvaRel bigRenvaRel = group == null ? null : group.getRenvaRelByKey(key);
        if (bigRenvaRel == null) {
            return false;
        }
        String groupName = key.getGroupName();
        lock(groupName);
        try {
            // Returns whether the model folder was fully deleted; an exception is logged and gives
            // false.
            return unregisterModel(bigRenvaRel);
        } catch (Exception e) {
            QvaLog.logError(e.getMessage());
        } finally {
            unlock(groupName);
        }
        return false;
    }
}
