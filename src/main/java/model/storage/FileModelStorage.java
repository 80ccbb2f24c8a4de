/*
 * Saves voice activation model groups and their client groups as a folder tree under rootDir, and
 * rebuilds them from that tree when loadModels is called. loadModels posts a scan to a private
 * background HandlerThread. The scan reads each model group's information.xml, then each per-user
 * information.xml and its .binary model files, and registers the rebuilt groups through
 * ActivationServices. It then posts loadClientGroups to the main thread, which starts recognition.
 * loadGroup and deleteGroup run under a per-model-group lock: saving resets the client folder when
 * not replacing, writes information.xml files synchronously and queues binary writes on the
 * background thread. ConfigStore helpers are cached by group UUID in groupHelpers and shared by
 * loading and saving.
 */
package model.storage;

import log.QvaLog;

import xmlconfig.ConfigNode;
import xmlconfig.ConfigStore;
import xmlconfig.Container;
import xmlconfig.ContainerGroup;
import xmlconfig.FileSource;
import xmlconfig.Item;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.modelgroup.ModelGroup;
import app.modelgroup.ModelGroupManager;

import app.renvarel.CombinedRenvaRel;
import app.renvarel.KeywordStage;
import app.renvarel.ModelFactory;
import app.renvarel.MspdkRenvaRel;
import app.renvarel.RenvaRelEntry;
import app.renvarel.RenvaRelHolder;
import app.renvarel.UvStage;

import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRel;
import com.sysalix.voice.activation.xmlhelper.Type;

import engine.ActivationServices;

import voice.client.ClientConfig;
import voice.client.ClientGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/*
rootDir/<modelGroup>/information.xml
    ModelGroup
    FirstStageModel
    MiddleStageModel
rootDir/<modelGroup>/<clientGroup>/<userId>/information.xml, <algorithm>.binary
    ClientGroup
    SecondStageModel
    SecondStagePDKModel
    SecondStageUVModel
*/
public final class FileModelStorage implements ModelStorage
{
    /**
     * Used both as the background thread's name and as a log prefix.
     */
    public static final String TAG = "g";

    public final String rootDir;
    /**
     * Bound to the HandlerThread started in the constructor, so the model scan and every queued
     * binary write run one at a time, in posting order.
     */
    public final Handler handler;
    /**
     * One lock per model group name, created on first use and never removed; the map itself is
     * guarded by this object's monitor in lock and unlock.
     */
    public final Map<String, ReentrantLock> locks = new HashMap<>();
    public final ModelGroupManager groupRegistry;
    /**
     * One ConfigStore per information.xml, keyed by the UUID of either a model group or a client
     * group; both kinds share this map, which is filled while scanning and on the first write.
     */
    public final Map<UUID, ConfigStore> groupHelpers = new ConcurrentHashMap<>();

    public FileModelStorage(String rootDir, ModelGroupManager configSource )
    {
        this.rootDir = rootDir;
        this.groupRegistry = configSource;
        HandlerThread thr = new HandlerThread(TAG);
        thr.start();
        this.handler = new Handler(thr.getLooper());
    }

    public static boolean isModelFile(File directory, String fileName)
    {
        // Any name containing a dot passes, information.xml included; plain files list no
        // children, so the later listFiles checks skip them.
        if (fileName.contains(".")) //TODO 过滤.xml、.binary
        {
            return true;
        }
        return false;
    }

    public final Container buildClientGroupInfo(ClientGroup group)
    {
        Container container = new Container("ClientGroup");

        // Only the preferred client is stored, so Preferred is always written as true and the
        // client items are absent when there is none.
        ClientConfig client = group.getPreferredClient();
        if (client != null)
        {
            String packageName = client.getPackageName();
            String className = client.getServiceClass();
            boolean forLLM = client.isForLlmClient();
            // The value stored as isUVDisabled is getEnabled(); loadClientGroup passes it straight
            // back to setEnabled, so the flag round-trips unchanged.
            boolean isUVDisabled = client.getEnabled();
            container.addItem(new Item("PackageName", packageName, Type.STRING));
            container.addItem(new Item("ClassName", className, Type.STRING));
            container.addItem(new Item("Preferred", "true", Type.BOOLEAN));
            container.addItem(new Item("IsForLLMClient", String.valueOf(forLLM), Type.BOOLEAN));
            container.addItem(new Item("isUVDisabled", String.valueOf(isUVDisabled), Type.BOOLEAN));
        }
        container.addItem(new Item("Locale", group.getLocale(), Type.STRING));

        return container;
    }

    public final Container buildFirstStageInfo(CombinedRenvaRel combinedModel)
    {
        // A missing combined model gives null, not an empty container.
        if (combinedModel == null) return null;
        Container container = new Container("FirstStageModel");
        container.addItem(new Item("RenvaRelFileName", combinedModel.getName(), Type.STRING));
        container.addItem(new Item("Path", combinedModel.getPath(), Type.STRING));
        container.addItem(new Item("Locale", combinedModel.getLocale(), Type.STRING));
        return container;
    }

    public final Container buildModelGroupInfo(ModelGroup group)
    {
        Container container = new Container("ModelGroup");
        // ModelGroupKwHash holds getKeyword(); buildModelGroup passes it back as the first
        // ModelGroup constructor argument.
        container.addItem(new Item("ModelGroupKwHash", group.getKeyword(), Type.STRING));
        container.addItem(new Item("Locale", group.getLocale(), Type.STRING));
        return container;
    }

    public final Container buildMiddleStageInfo(MspdkRenvaRel stage)
    {
        if (stage == null) return null;
        Container container = new Container("MiddleStageModel");
        container.addItem(new Item("RenvaRelFileName", stage.getName(), Type.STRING));
        container.addItem(new Item("Keyword", stage.getKeyword(), Type.STRING));
        container.addItem(new Item("Path", stage.getFileName(), Type.STRING));
        container.addItem(new Item("Locale", stage.getLocale(), Type.STRING));
        return container;
    }

    public final Container buildSecondStageInfo(RenvaRelEntry session)
    {
        Container container = new Container("SecondStageModel");
        container.addItem(new Item("RenvaRelFileName", session.getFileName(), Type.STRING));
        return container;
    }

    public final Container buildSecondStagePdk(KeywordStage stage, Path basePath)
    {
        if (stage == null) return null;
        Container container = new Container("SecondStagePDKModel");

        container.addItem(new Item("RenvaRelFileName", stage.getKeyword(), Type.STRING));
        container.addItem(new Item("Keyword", stage.getUserId(), Type.STRING));
        container.addItem(new Item("Locale", stage.getLocale(), Type.STRING));

        // Path is written only when the model has an algorithm type. It names the file
        // writeModelBinary writes, for example basePath /r/M/C/u and description D give
        // /r/M/C/u/D.binary, so buildSecondStagePdkModel can reload it.
        if (stage.getRenvaRel() != null && stage.getRenvaRel().getAlgorithmType() != null)
        {
            final String name = stage.getRenvaRel().getAlgorithmType().getDescription();
            String fullPath = basePath.toAbsolutePath().toString() + "/" + name + ".binary";
            container.addItem(new Item("Path", fullPath, Type.STRING));
        }
        return container;
    }

    public final Container buildSecondStageUv(UvStage stage, Path basePath)
    {
        if (stage == null) return null;
        Container container = new Container("SecondStageUVModel");
        container.addItem(new Item("UserId", stage.getUserId(), Type.STRING));
        container.addItem(new Item("Keyword", stage.getKeyword(), Type.STRING));
        // When this is true, buildSecondStageUvModel restores no UV stage at all on reload.
        container.addItem(new Item("IsGeneralUV", stage.isUvEnabled() ? "true" : "false", Type.BOOLEAN));

        String path = null;
        if (stage.isUvEnabled())
        {
            // the general UV model is shared, not stored per user
            path = ActivationServices.getNotifier().getGeneralUvModelPath();
        }
        else
        {
            if (stage.getRenvaRel() != null && stage.getRenvaRel().getAlgorithmType() != null)
            {
                final String name = stage.getRenvaRel().getAlgorithmType().getDescription();
                path = basePath.toAbsolutePath().toString() + "/" + name + ".binary";
            }
        }
        // Path may be null here, when the stage is not general and has no algorithm type.
        container.addItem(new Item("Path", path, Type.STRING));

        return container;
    }

    public final boolean isPermissionGranted(String permission, String packageName)
    {
        // Any result other than PERMISSION_GRANTED, including denial, gives false.
        boolean granted = (ActivationServices.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED);
        return granted;
    }

    public final void loadModelsThen( Runnable callback )
    {
        // load models from file.
        this.scanModels(callback);
    }

    /**
     * 加载所有的client
     */
    public final void loadClientGroups()
    {
        // Runs on the main thread after a scan and starts recognition for every client group of
        // every registered model group, including those just attached by traverseClientGroupFiles.
        Iterator<ModelGroup> groupIterator = ActivationServices.getEventRouter().getGroupList().iterator();
        while (groupIterator.hasNext())
        {
            ModelGroup group = groupIterator.next();
            List<ClientGroup> clientGroupList = group.getClientList();
            Iterator<ClientGroup> clientIterator = clientGroupList.iterator();
            while (clientIterator.hasNext())
            {
                ClientGroup client = clientIterator.next();
                this.startRecognition(client);
            }
        }
    }

    public final void writeBinary(Path name, byte[] data)
    {
        // Runs on the background handler thread, posted by writeModelBinary.
        writeFile(name, data);
    }

    public final void scanModels(Runnable callback)
    {
        // listFiles gives null when rootDir is missing or not a folder; then nothing is restored,
        // but registered client groups are still started and the callback still runs.
        File[] modelGroupDirectories = new File(rootDir).listFiles();
        if (modelGroupDirectories != null && modelGroupDirectories.length > 0)
        {
            this.traverseModelGroupFiles(modelGroupDirectories);
        }
        // Posted, not called: recognition starts on the main thread, while callback runs at once
        // on this thread and so does not wait for it.
        new Handler(Looper.getMainLooper()).post(this::loadClientGroups);
        callback.run();
        QvaLog.logSevere("OneVoice models load finished");
    }

    public final void lock(String name)
    {
        ReentrantLock lock;
        synchronized (this)
        {
            // The map is read and filled under the monitor, but lock() is taken after leaving it,
            // so a thread waiting on one model group does not stop others reaching their own lock.
            lock = locks.get(name);
            if (lock == null)
            {
                lock = new ReentrantLock();
                locks.put(name, lock);
            }
        }
        lock.lock();
    }

    /**
     * Prepare for the user id subfolder.
     *
     * The client group's folder is emptied, so it keeps only the session being saved, and the
     * user id subfolder is created.
     */
    public final void prepareGroupDir( ModelGroup modelGroup, ClientGroup clientGroup )
    {
        String modelGroupUuid = modelGroup.getName();
        String clientGroupUuid = clientGroup.getGroupName();
        RenvaRelEntry session = clientGroup.getSession();
        Path clientGroupPath = Paths.get(rootDir, modelGroupUuid, clientGroupUuid);
        Path path;
        // With no session the client group folder itself is the target, so it is emptied and
        // recreated without a user subfolder.
        if (session == null)
        {
            path = clientGroupPath;
        }
        else
        {
            // An empty or null user id is stored in a folder named "null", the same rule
            // writeModelFiles and deleteClientModels use; e.g. root/M/C with no user id becomes
            // root/M/C/null.
            String userId = TextUtils.isEmpty(session.getUserId()) ? "null" : session.getUserId();
            path = clientGroupPath.resolve(userId);
        }

        try
        {
            // An existing client group folder is emptied but kept (deleteSelf false), so no other
            // user's session is restored, and the writes that follow find their folder in place.
            if (Files.exists(clientGroupPath))
            {
                deleteRecursively(clientGroupPath.toFile(), false);
            }
            // Parent folders are created too, so the model group folder exists before loadGroup
            // calls writeGroupInformation.
            Files.createDirectories(path);
        }
        catch (IOException e)
        {
            // Failures are printed and not rethrown, so loadGroup goes on to its writes.
            e.printStackTrace();
        }
    }

    @Override
    public void startRecognition( ClientGroup clientGroup )
    {
        ClientConfig activeClient = clientGroup.getPreferredClient();
        // Recognition needs a preferred client; without one nothing happens.
        if (activeClient == null) return;

        // RECORD_AUDIO is checked for the client's package, not for this app.
        boolean granted = isPermissionGranted(Manifest.permission.RECORD_AUDIO, activeClient.getPackageName());
        if (granted)
        {
            ActivationServices.getRecognitionHost().turnOn(clientGroup, ActivationServices.getRecordingController());
            ActivationServices.getRecognitionHost().releaseClient(clientGroup);
        }
        else
        {
            // A denied group is only logged and stays off; nothing here retries it.
            QvaLog.logSevere("granted=" + granted + ", group=" + clientGroup.getGroupName());
        }
    }

    public final void writeModelFiles(ModelGroup modelGroup, ClientGroup clientGroup)
    {
        RenvaRelEntry session = clientGroup.getSession();
        // No session means nothing is saved: no binaries and no information.xml.
        if (session == null) return;

        String modelGroupUuid = modelGroup.getName();
        String userId = TextUtils.isEmpty(session.getUserId()) ? "null" : session.getUserId();
        String clientGroupUuid = clientGroup.getGroupName();
        Path path = Paths.get(rootDir, modelGroupUuid, clientGroupUuid, userId);
        KeywordStage secondPdk = session.getKeywordStage();
        UvStage secondUv = session.getUvStage();

        if (secondPdk != null)
        {
            // Binary writes are only queued on the handler thread, so they finish after this
            // method returns and after loadGroup releases its lock, while information.xml below is
            // written at once.
            writeModelBinary(path, secondPdk);
        }

        if (secondUv != null)
        {
            // the general UV model is not written per user
            if (!secondUv.isUvEnabled())
            {
                writeModelBinary(path, secondUv);
            }
        }

        writeInformation(clientGroup, path);
    }

    public final void writeInformation(ClientGroup group, Path basePath)
    {
        RenvaRelEntry session = group.getSession();
        if( session == null ) return;

        Path configFile = Paths.get(basePath.toAbsolutePath().toString(), "information.xml");

        // A helper is created once per client group UUID and then reused, so later writes go to
        // the file chosen when it was created even if basePath, for example a new user id,
        // differs.
        ConfigStore helper = groupHelpers.get(group.getUuid());
        if (helper == null)
        {
            helper = createInformationHelper(configFile.toAbsolutePath().toString());
            QvaLog.logMarker(TAG + " create helper " + helper);
            groupHelpers.put(group.getUuid(), helper);
        }

        // The nodes are added in a fixed order; the PDK and UV builders return null when the
        // session lacks that stage.
        ContainerGroup config = new ContainerGroup("information");

        Container clientGroup = this.buildClientGroupInfo(group);
        Container secondStage = this.buildSecondStageInfo(session);
        Container secondStageModelPdk = this.buildSecondStagePdk(session.getKeywordStage(), basePath);
        Container secondStageModelUv = this.buildSecondStageUv(session.getUvStage(), basePath);

        config.addNode(clientGroup);
        config.addNode(secondStage);
        config.addNode(secondStageModelPdk);
        config.addNode(secondStageModelUv);

        helper.writeConfig(config);
    }

    public final void writeGroupInformation(ModelGroup modelGroup)
    {
        // Model group information lives at root/<model group name>/information.xml, beside its
        // client group folders.
        writeGroupInformationTo(modelGroup, Paths.get(rootDir, modelGroup.getName()));
    }

    public final void writeGroupInformationTo( ModelGroup modelGroup, Path groupPath )
    {
        Path configFile = Paths.get(groupPath.toAbsolutePath().toString(), "information.xml");
        // Written only once: an existing file is left as it is, even if the group's models have
        // changed since.
        if( !Files.exists(configFile) )
        {
            // Cached by the model group's UUID in the same map as the client group helpers.
            ConfigStore helper = groupHelpers.get(modelGroup.getUuid());
            if (helper == null)
            {
                helper = createInformationHelper(configFile.toAbsolutePath().toString());
                QvaLog.logMarker(TAG + " create helper " + helper);
                groupHelpers.put(modelGroup.getUuid(), helper);
            }
            ContainerGroup config = new ContainerGroup("information");

            Container group = this.buildModelGroupInfo(modelGroup);
            Container firstStage = this.buildFirstStageInfo(modelGroup.getCombinedModel());
            Container middleStage = this.buildMiddleStageInfo(modelGroup.getMspdkModel());

            config.addNode(group);
            config.addNode(firstStage);
            config.addNode(middleStage);

            helper.writeConfig(config);
        }
    }

    public final void writeModelBinary(Path basePath, RenvaRelHolder model)
    {
        // Nothing is queued for a missing or zero-size model; information.xml may still name the
        // path, and readFileBytes then returns an empty array for it.
        if (model == null || model.getRenvaRel() == null || model.getRenvaRel().getSize() == 0)
        {
            return;
        }
        byte[] data = model.getRenvaRel().getData();
        // loadRenvaRel later derives the algorithm type back from this file name.
        Path name = Paths.get(basePath.toAbsolutePath().toString(), model.getRenvaRel().getAlgorithmType().getDescription() + ".binary");
        handler.post(() -> writeBinary(name, data));
    }

    public final void traverseClientFiles(File[] userIds, ModelGroup modelGroup)
    {
        for (File uidFile : userIds)
        {
            // Each entry is a client group folder named after its group; a settings group with
            // that name is reused, otherwise a new ClientGroup is made.
            ClientGroup clientGroup = ActivationServices.getSettings().getGroup(uidFile.getName());
            if (clientGroup == null)
            {
                // This new group is not registered here; traverseClientGroupFiles registers it
                // only if one of its user folders loads.
                clientGroup = new ClientGroup(uidFile.getName());
            }
            // Its children are the per-user folders.
            File[] clientDirectories = uidFile.listFiles();
            if (clientDirectories != null && clientDirectories.length > 0)
            {
                traverseClientGroupFiles(clientDirectories, clientGroup, modelGroup);
            }
        }
    }

    /**
     * Traverse model group file, every folder is model group
     * @param modelGroupDirectories model group directories
     */
    public final void traverseModelGroupFiles(File[] modelGroupDirectories)
    {
        for (File modelGroupFile : modelGroupDirectories) {
            String modelGroupName = modelGroupFile.getName();
            // Only names with a hyphen are read as model group folders; other entries of rootDir
            // are skipped.
            if (modelGroupName.contains("-")) {
                //modelGroup
                Path path = Paths.get(rootDir, modelGroupFile.getName(), "information.xml");
                ConfigStore modelGroupConfigStore = createInformationHelper(path.toAbsolutePath().toString());
                //model group information
                ConfigNode modelGroupConfig = modelGroupConfigStore.getConfig();
                // A null config means no readable information.xml, so the folder and everything
                // below it are skipped.
                if( modelGroupConfig == null )
                {
                    QvaLog.logError("can not find model group information " + modelGroupFile.getName() );
                    continue;
                }
                // buildFirstStageModel needs a FirstStageModel node, while the middle stage may be
                // absent.
                QvaLog.logVerbose("traverseModelGroupFiles " + modelGroupConfig.toString());
                //new modelGroup
                ModelGroup modelGroup = buildModelGroup(modelGroupConfig);
                //load models into model group
                modelGroup.setModels(buildFirstStageModel(modelGroupConfig), buildMiddleStageModel(modelGroupConfig));
                //cache
                groupHelpers.put(modelGroup.getUuid(), modelGroupConfigStore);
                //traverse userIdFiles
                File[] userIdFiles = modelGroupFile.listFiles((File dir, String name) -> isModelFile(dir, name));
                // Client group folders come from this model group folder through the isModelFile
                // filter.
                if (userIdFiles != null && userIdFiles.length > 0) {
                    this.traverseClientFiles(userIdFiles, modelGroup);
                }
            }
        }
    }

    public final void traverseClientGroupFiles(File[] userIdDirectories, ClientGroup clientGroup, ModelGroup modelGroup) {
        for (File userIdFile : userIdDirectories)
        {
            //userIdFiles
            File[] userIdFiles = userIdFile.listFiles();
            // A user folder loads only if it has at least one entry and a readable
            // information.xml.
            if (userIdFiles != null && userIdFiles.length > 0)
            {
                Path path = Paths.get(userIdFile.getAbsolutePath(), "information.xml");
                ConfigStore clientGroupConfigStore = createInformationHelper(path.toAbsolutePath().toString());
                //client group configuration
                ConfigNode clientGroupConfig = clientGroupConfigStore.getConfig();
                if( clientGroupConfig == null )
                {
                    QvaLog.logError( "can not find client group information " + userIdFile.getAbsolutePath() );
                    continue;
                }
                QvaLog.logVerbose("traverseUserIdFiles " + clientGroupConfig.toString());
                //load client group, into the group already registered for this client if any
                clientGroup = ActivationServices.getSettings().addGroupIfAbsent(clientGroup);
                loadClientGroup(clientGroupConfig, clientGroup);
                //load second stage pdk model
                KeywordStage secondPdk = buildSecondStagePdkModel(clientGroupConfig);
                //load second stage uv model
                UvStage secondUv = buildSecondStageUvModel(clientGroupConfig);
                // The session comes from the SecondStageModel node, and both optional stages are
                // attached before applyConfig runs.
                RenvaRelEntry session = buildSecondStageModel(clientGroupConfig);
                session.setKeywordStage(secondPdk);
                session.setUvStage(secondUv);

                // After applyConfig the session goes to the client group, which is attached to the
                // model group; the model group is registered again for each user folder.
                session.applyConfig(ActivationServices.getDispatcher());

                //update client group session
                clientGroup.updateSession(session);
                //add client group into model group
                ActivationServices.getEventRouter().attachClient(modelGroup, clientGroup);
                //put model group into map
                ActivationServices.getEventRouter().putGroup(modelGroup);
                //put file io helper into map
                groupHelpers.put(clientGroup.getUuid(), clientGroupConfigStore);
            }
        }
    }

    public final synchronized void unlock(String name)
    {
        // Releases only when some thread holds the lock; a name that was never locked is ignored.
        ReentrantLock lock = locks.get(name);
        if (lock != null && lock.isLocked())
        {
            lock.unlock();
        }
    }

    public final void writeFile(Path filePath, byte[] data) {
        try {
            // CREATE with TRUNCATE_EXISTING replaces any old content; the parent folder must
            // already exist, or the IOException is only logged.
            Files.write(filePath, data, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            QvaLog.logError(TAG + ":" + e.getMessage());
        }
    }

    @Override
    public void loadModels(Runnable callback)
    {
        // Returns at once; the scan and the callback run on the background thread, queued behind
        // any binary writes already posted.
        handler.post(() -> { loadModelsThen(callback); });
    }

    @Override
    public void loadGroup(ClientGroup group, boolean replaced)
    {
        // A client group outside every model group is not saved.
        ModelGroup modelGroup = groupRegistry.findGroupContaining(group);
        if (modelGroup != null)
        {
            String modelGroupName = modelGroup.getName();
            // The same model group name is locked by deleteGroup, so saves and deletes within one
            // model group don't interleave.
            this.lock(modelGroupName);
            try
            {
                // A replaced group keeps its folder and the model group information; only its
                // binaries and information.xml are rewritten.
                if (!replaced)
                {
                    this.prepareGroupDir(modelGroup, group);
                    this.writeGroupInformation(modelGroup);
                }
                this.writeModelFiles(modelGroup, group);
            }
            catch (Exception e)
            {
                // Errors are logged, not rethrown, and the finally block always releases the lock.
                QvaLog.logError(e.getMessage());
            }
            finally
            {
                this.unlock(modelGroupName);
            }
        }
    }

    public final ConfigStore createInformationHelper( String path )
    {
        return new ConfigStore( new FileSource(path, true) );
    }

    public final boolean deleteRecursively(File file, boolean deleteSelf)
    {
        // A folder with no entries, or one that can't be listed, returns true untouched, so it is
        // not removed even with deleteSelf true.
        boolean deleted = true;
        File[] innerFiles = file.listFiles();
        if (innerFiles != null && innerFiles.length > 0)
        {
            for (File innerFile : innerFiles)
            {
                if (innerFile.isDirectory())
                {
                    // The result is the AND of all child deletions; e.g. one file that fails to
                    // delete gives false and keeps its folder.
                    deleted &= deleteRecursively(innerFile, true);
                }
                else
                {
                    deleted &= innerFile.delete();
                }
            }
        }
        else
        {
            return deleted;
        }

        // The folder itself goes only if every child went and deleteSelf is set.
        if (deleted && deleteSelf)
        {
            deleted = file.delete();
        }
        return deleted;
    }

    public final boolean deleteClientModels(ModelGroup modelGroup, ClientGroup clientGroup)
    {
        String modelGroupName = modelGroup.getName();
        String clientGroupName = clientGroup.getGroupName();
        RenvaRelEntry session = clientGroup.getSession();
        // Without a session the user folder can't be named, so nothing is deleted and false is
        // returned.
        if (session == null) return false;
        String userId = TextUtils.isEmpty(session.getUserId()) ? "null" : session.getUserId();

        Path path = Paths.get(rootDir, modelGroupName, clientGroupName, userId);
        // Removes root/<model group>/<client group>/<user id> and all it holds.
        boolean deleted = deleteRecursively(path.toFile(), true);
        if (deleted)
        {
            // This is the client group folder, removed only once it is empty.
            File userIdFile = path.getParent().toFile();
            String[] fileNames = userIdFile.list();
            if (fileNames == null || fileNames.length == 0)
            {
                userIdFile.delete();
            }

            // only the model group's information.xml is left
            File clientFile = path.getParent().getParent().toFile();
            fileNames = clientFile.list();
            // E.g. a model group folder holding only information.xml lists one name and is deleted
            // whole.
            if (fileNames == null || fileNames.length <= 1)
            {
                this.deleteRecursively(clientFile, true);
            }
        }

        return deleted;
    }

    @Override
    public boolean deleteGroup(ClientGroup group)
    {
        ModelGroup modelGroup = groupRegistry.findGroupContaining(group);
        if (modelGroup != null)
        {
            String modelGroupName = modelGroup.getName();
            this.lock(modelGroupName);
            boolean deleted = this.deleteClientModels(modelGroup, group);
            if (deleted)
            {
                BigRenvaRel firstModel = group.getFirstRenvaRel();
                // The settings entry is kept when the group's first model is a lift-and-talk
                // model; the registry client is removed either way once the files are gone.
                if (!(firstModel != null && firstModel.isLiftAndTalkModel()))
                {
                    ActivationServices.getSettings().removeGroup(group.getGroupName());
                }
                //remove client
                groupRegistry.removeClient(group);
            }
            this.unlock(modelGroupName);
            return deleted;
        }
        // Also false when no model group contains the client.
        return false;
    }

    public final void loadClientGroup(ConfigNode clientGroupConfig, ClientGroup clientGroup)
    {
        // Reads the items written by buildClientGroupInfo.
        ConfigNode clientNode = clientGroupConfig.findNode("ClientGroup", null);

        String pkgName = clientNode.getString("PackageName");
        String clsName = clientNode.getString("ClassName");
        Boolean preferred = clientNode.getBoolean("Preferred");
        // A missing boolean item reads as false.
        boolean forLLM = Boolean.TRUE.equals(clientNode.getBoolean("IsForLLMClient"));
        boolean isUVDisabled = Boolean.TRUE.equals(clientNode.getBoolean("isUVDisabled"));
        String locale = clientNode.getString("Locale");
        clientGroup.setLocale(locale);

        // add client with its forLLM flag
        clientGroup.addClient(pkgName, clsName, forLLM);

        // A file without Preferred counts as preferred, so the stored client is selected.
        if(preferred == null )
            preferred = true;
        if (preferred)
        {
            clientGroup.selectPreferredClient(pkgName);
            clientGroup.getPreferredClient().setEnabled(isUVDisabled);
        }
    }

    public final ModelGroup buildModelGroup(ConfigNode modelGroupConfig)
    {
        ConfigNode node = modelGroupConfig.findNode("ModelGroup", null);
        String modelKwHash = node.getString("ModelGroupKwHash");
        String locale = node.getString("Locale");
        ModelGroup group = new ModelGroup(modelKwHash, locale);
        return group;
    }

    public final CombinedRenvaRel buildFirstStageModel(ConfigNode modelGroupConfig)
    {
        // FirstStageModel is required here, whereas MiddleStageModel below may be absent.
        ConfigNode node = modelGroupConfig.findNode("FirstStageModel", null);
        String path = node.getString("Path");

        CombinedRenvaRel model = CombinedRenvaRel.fromFile(path, ActivationServices.getDispatcher());
        return model;
    }

    public final MspdkRenvaRel buildMiddleStageModel(ConfigNode modelGroupConfig)
    {
        ConfigNode node = modelGroupConfig.findNode("MiddleStageModel", null);
        if (node != null)
        {
            String path = node.getString("Path");

            MspdkRenvaRel model = ModelFactory.createMspdk(path, ActivationServices.getDispatcher());
            return model;
        }
        return null;
    }

    public final KeywordStage buildSecondStagePdkModel( ConfigNode configuration )
    {
        ConfigNode node = configuration.findNode("SecondStagePDKModel", null);
        // An absent node leaves the restored session without a keyword stage.
        if( node == null ) return null;

        String renvaRelFileName = node.getString("RenvaRelFileName");
        String locale = node.getString("Locale");
        String keywordModelId = node.getString("Keyword");
        String modelPath = node.getString("Path");

        KeywordStage secondModel = new KeywordStage(keywordModelId, renvaRelFileName, locale);
        // The algorithm type comes from the Path's file name and the bytes from the file itself.
        RenvaRel m = loadRenvaRel(modelPath);
        secondModel.setRenvaRel(m);
        return secondModel;
    }

    public final RenvaRelEntry buildSecondStageModel(ConfigNode modelGroupConfig)
    {
        ConfigNode node = modelGroupConfig.findNode("SecondStageModel", null);
        String renvaRelFileName = node.getString("RenvaRelFileName");

        RenvaRelEntry model = new RenvaRelEntry();
        model.setFileName(renvaRelFileName);
        return model;
    }

    public final UvStage buildSecondStageUvModel(ConfigNode configuration)
    {
        UvStage secondModel = null;
        ConfigNode node = configuration.findNode("SecondStageUVModel", null);
        if( node == null ) return null;

        String user = node.getString("UserId");
        String keyword = node.getString("Keyword");
        boolean isAgreed = Boolean.TRUE.equals(node.getBoolean("IsGeneralUV"));
        String modelPath = node.getString("Path");

        // A general UV entry restores no UvStage, since its model is the shared one with no
        // per-user file; any other entry is rebuilt with the flag false.
        if (!isAgreed)
        {
            secondModel = new UvStage(user, keyword, false);
            RenvaRel m = loadRenvaRel(modelPath);
            secondModel.setRenvaRel(m);
        }
        return secondModel;
    }

    public final RenvaRel loadRenvaRel(String fullPath)
    {
        // No Path item gives a null model.
        if (fullPath == null) return null;
        RenvaRel model = new RenvaRel();
        AlgorithmType type = AlgorithmType.fromDescription(getModelName(fullPath));
        model.setAlgorithmType(type);
        byte[] data = this.readFileBytes(fullPath);
        model.setData(data);
        return model;
    }

    public final String getModelName(String fullPath)
    {
        // Takes the text between the last '/' and the last '.', e.g. <dir>/D.binary gives D; the
        // path needs a '.' after its last '/', as paths built here have.
        String name = fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.lastIndexOf('.'));
        return name;
    }

    public final byte[] readFileBytes(String modelPath)
    {
        byte[] buffer = new byte[0];
        // A file that can't be opened yields an empty array, logged, not null.
        try (FileInputStream inputStream = new FileInputStream(modelPath))
        {
            // The buffer is sized by available() and filled by a single read call.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
        }
        catch (IOException e)
        {
            QvaLog.logError(TAG + ":" + e.getMessage());
        }
        return buffer;
    }
}
