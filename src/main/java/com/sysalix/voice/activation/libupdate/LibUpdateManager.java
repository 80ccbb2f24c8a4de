/*
 * Works out which bundled libraries still need updating on this device's chipset and records them
 * once they are done. The constructor resolves the chipset name from the SoC id files. It reads
 * the bundled lib list from the app assets and the stored list from the app files directory, keeps
 * in updateLibInfos the asset entries whose name and version are not stored yet, and schedules the
 * update job if any are left. storeLibInfos later writes the full asset list to the files
 * directory. Both files are XML trees in which a group named after the chipset holds one container
 * per lib.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

import xmlconfig.AssetSource;
import xmlconfig.ConfigNode;
import xmlconfig.ConfigStore;
import xmlconfig.Container;
import xmlconfig.ContainerGroup;
import xmlconfig.FileSource;
import xmlconfig.Item;

import android.content.Context;

import com.sysalix.voice.activation.xmlhelper.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class LibUpdateManager {
    // Maps SoC ids to chipset names.
    public final HashMap chipsetMap = new HashMap<String,String>() {
        {
            put("519", "kailua");
            put("536", "kailua");
            put("557", "lanai");
            put("577", "lanai");
        }
    };
    public final Context context;
    /**
     * Resolved from the SoC id; null when the id can't be read or is not a key of chipsetMap, and
     * in that case init does nothing.
     */
    public String chipsetName;
    /**
     * Replaced by each load and each write, so it only reflects the last file opened.
     */
    public ConfigStore libStore;
    /**
     * Asset libs not yet stored; stays null when init returns early.
     */
    public LibInfoSet updateLibInfos;
    /**
     * The full asset list; storeLibInfos writes this set, not updateLibInfos.
     */
    public LibInfoSet assetLibInfos;

    public LibUpdateManager(Context context) {
        this.context = context;
        // The chipset has to be resolved before init, which returns at once when the name is null
        // or empty.
        this.chipsetName = getChipsetName();
        init();
    }

    public final boolean hasLibInfos(LibInfoSet libInfoSet) {
        if (libInfoSet == null || libInfoSet.getCount() <= 0) {
            return false;
        }
        return true;
    }

    // Returns the libs of the first set that the second set does not contain.
    public final LibInfoSet subtractLibInfos(LibInfoSet libInfoSet, LibInfoSet libInfoSet2) {
        // When the first set is empty the second set is returned, not an empty set; init never
        // gets here, because it returns earlier when the asset set is empty.
        if (libInfoSet == null || libInfoSet.getCount() <= 0) {
            return libInfoSet2;
        }
        // With nothing to subtract, the first set's own instance is returned.
        if (libInfoSet2 == null || libInfoSet2.getCount() <= 0) {
            return libInfoSet;
        }
        // Example: assets {a 1.0, b 2.0} and stored {a 1.0, b 1.0} give {b 2.0}, because b differs
        // in version.
        LibInfoSet result = new LibInfoSet(this.getChipsetName());
        Iterator iterator = libInfoSet.getLibInfos().iterator();

        while(iterator.hasNext()) {
            LibInfo libInfo = (LibInfo)iterator.next();
            if (!this.containsLibInfo(libInfo, libInfoSet2)) {
                result.add(libInfo);
            }
        }

        return result;
    }

    /**
     * Scans the set in order and returns true at the first entry whose name and version both equal
     * libInfo's; use cases and uuids are not compared, and an empty set gives false.
     */
    public final boolean containsLibInfo(LibInfo libInfo, LibInfoSet libInfoSet) {
        Iterator iterator = libInfoSet.getLibInfos().iterator();

        LibInfo other;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            other = (LibInfo)iterator.next();
        } while(!libInfo.getLibName().equals(other.getLibName()) || !libInfo.getVersion().equals(other.getVersion()));

        return true;
    }

    /**
     * Walks the tree depth first: a container node becomes one LibInfo, and any other node must be
     * a ContainerGroup whose children are visited in order.
     */
    public final void collectLibInfos(ConfigNode sourceNode, LibInfoSet targetInfoSet) {
        if (sourceNode == null) {
            return;
        }
        if (sourceNode.isContainer()) {
            LibInfo libInfo = this.fromXmlNode(sourceNode);
            targetInfoSet.add(libInfo);
        } else {
            List children = ((ContainerGroup)sourceNode).getChildren();

            // The loop body is empty; the recursive call sits in the update clause and runs once
            // for each child.
            for (Iterator iterator = children.iterator();iterator.hasNext();this.collectLibInfos((ConfigNode)iterator.next(), targetInfoSet)) {
            }
        }
    }

    /**
     * Only direct children whose name equals the given name are collected, each through
     * collectLibInfos, and null children are skipped; for the stored files, the name is the
     * chipset and configNode is the libinfo root.
     */
    public final void collectLibInfosByName(String name, ConfigNode configNode, LibInfoSet libInfoSet) {
        if (configNode == null) {
            return;
        }
        List children = ((ContainerGroup)configNode).getChildren();
        Iterator iterator = children.iterator();
        while(true) {
            ConfigNode child;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                child = (ConfigNode)iterator.next();
            } while(child == null);

            if (child.getName().equals(name)) {
                collectLibInfos(child, libInfoSet);
            }
        }
    }

    /**
     * A non-empty cached name is returned without reading any file. Otherwise soc0/soc_id is read
     * first, with soc0/id as the fallback, and the id is looked up in chipsetMap, so "557" gives
     * "lanai". An unknown id leaves the name null, and the files are read again on the next call.
     */
    public String getChipsetName() {
        if (this.chipsetName == null || this.chipsetName.isEmpty()) {
            String socId = this.readFirstLine("/sys/devices/soc0/soc_id");
            if (socId == null || socId.isEmpty()) {
                socId = this.readFirstLine("/sys/devices/system/soc/soc0/id");
            }

            if (socId != null && !socId.isEmpty()) {
                this.chipsetName = (String)this.chipsetMap.get(socId);
            }
        }

        return this.chipsetName;
    }

    /**
     * Builds a container named after the lib with three string items; use cases are joined as, for
     * example, "1,3", and uuids are comma-joined, the format that fromXmlNode splits back.
     */
    public final ConfigNode toXmlNode(LibInfo libInfo) {
        if (libInfo == null) {
            return null;
        }
        ConfigNode node = new Container();
        node.setName(libInfo.getLibName());
        node.addItem(new Item("Version", libInfo.getVersion(), Type.STRING));
        node.addItem(new Item("Usecases", (String)libInfo.getUseCases().stream().map(String::valueOf).collect(Collectors.joining(",")), Type.STRING));
        node.addItem(new Item("Uuids", (String)libInfo.getVendorUuids().stream().collect(Collectors.joining(",")), Type.STRING));
        return node;
    }

    /**
     * Produces a root named "libinfo", holding a group named after the chipset, holding one
     * container per lib; this is the shape that collectLibInfosByName expects when the file is
     * read again.
     */
    public final ConfigNode toXmlTree(LibInfoSet libInfoSet) {
        if (libInfoSet == null) {
            return null;
        }
        ContainerGroup chipsetNode = new ContainerGroup();
        chipsetNode.setName(this.getChipsetName());
        Iterator iterator = libInfoSet.getLibInfos().iterator();

        while(iterator.hasNext()) {
            LibInfo libInfo = (LibInfo)iterator.next();
            ConfigNode libNode = this.toXmlNode(libInfo);
            chipsetNode.addNode(libNode);
        }

        ContainerGroup root = new ContainerGroup();
        root.setName("libinfo");
        root.addNode((ConfigNode)chipsetNode);
        return root;
    }

    /**
     * Usecases must be comma-separated integers, so "1,3" gives [1, 3]. A non-numeric part throws
     * NumberFormatException, and so does an empty value, because splitting an empty string yields
     * one empty part.
     */
    public final LibInfo fromXmlNode(ConfigNode configNode) {
        if (configNode == null) {
            return null;
        }
        String libName = configNode.getName();
        String version = configNode.getString("Version");
        String useCases = configNode.getString("Usecases");
        String uuids = configNode.getString("Uuids");
        ArrayList useCaseList = Arrays.stream(useCases.split(",")).map(Integer::parseInt).collect(Collectors.toCollection(ArrayList::new));
        ArrayList uuidList = new ArrayList(Arrays.asList(uuids.split(",")));
        return new LibInfo(libName, version, useCaseList, uuidList);
    }

    public LibInfoSet getUpdateLibInfos() {
        return this.updateLibInfos;
    }

    /**
     * Returns the first line without its terminator, or null when the file is empty or can't be
     * opened or read; an Exception is logged rather than thrown. The nested blocks close the
     * reader and the stream on both paths and attach any close error as suppressed.
     */
    public final String readFirstLine(String filePath) {
        String line = null;

        try {
            FileInputStream stream = new FileInputStream(new File(filePath));
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                try {
                    line = reader.readLine();
                } catch (Throwable readError) {
                    try {
                        reader.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                    throw readError;
                }
                reader.close();
                stream.close();
            } catch (Throwable error) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (Exception e) {
            QvaLog.logError("get ChipsetName failed");
        }

        return line;
    }

    /**
     * False for a null or empty path and when the existence check throws.
     */
    public final boolean fileExists(String filePath) {
        boolean exists = false;
        if (filePath == null || filePath.isEmpty()) {
            return exists;
        }

        try {
            exists = (new File(filePath)).exists();
        } catch (Exception ignored) {
        }

        return exists;
    }

    /**
     * Reads libinfo/libs.info from the APK assets; if the asset is missing, libInfoSet stays
     * unchanged and init stops.
     */
    public final void loadAssetLibInfos(String name, LibInfoSet libInfoSet) {
        AssetSource source = new AssetSource(this.context.getAssets(), "libinfo/libs.info");
        if (source.getInputStream() != null) {
            this.libStore = new ConfigStore(source);
            ConfigNode config = this.libStore.getConfig();
            if (config != null) {
                this.collectLibInfosByName(name, config, libInfoSet);
            }
        } else {
            QvaLog.logError("assets input stream is null");
        }
    }

    /**
     * The stored copy lives under the app files directory; if the file is absent, libInfoSet stays
     * empty, which init treats as nothing stored, so it schedules every asset lib.
     */
    public final void loadFileLibInfos(String name, LibInfoSet libInfoSet) {
        String path = this.context.getFilesDir() + "/libinfo/libs.info";
        if (this.fileExists(path)) {
            FileSource source = new FileSource(path,false);
            if (source.getInputStream() != null) {
                this.libStore = new ConfigStore(source);
                ConfigNode config = this.libStore.getConfig();
                if (config != null) {
                    this.collectLibInfosByName(name, config, libInfoSet);
                }
            } else {
                QvaLog.logError("file input stream is null");
            }
        } else {
            QvaLog.logDetail("current lib file didn't exist");
        }
    }

    // Schedules an update for the asset libs that are not stored yet.
    public final void init() {
        // Without a chipset name, no group can be selected in either file.
        if (this.chipsetName == null || this.chipsetName.isEmpty()) {
            QvaLog.logError("chipset name is null");
            return;
        }
        this.assetLibInfos = new LibInfoSet(this.chipsetName);
        LibInfoSet storedLibInfos = new LibInfoSet(this.chipsetName);
        this.loadAssetLibInfos(this.chipsetName, this.assetLibInfos);
        // With no bundled libs for this chipset there is nothing to update, and updateLibInfos
        // stays null.
        if (this.assetLibInfos.getCount() <= 0) {
            QvaLog.logDetail("updateLibInfoSet's size is null");
            return;
        }
        this.loadFileLibInfos(this.chipsetName, storedLibInfos);
        if (storedLibInfos.getCount() <= 0) {
            // Here updateLibInfos is the same instance as assetLibInfos.
            this.updateLibInfos = this.assetLibInfos;
        } else {
            this.updateLibInfos = this.subtractLibInfos(this.assetLibInfos, storedLibInfos);
        }
        if (!this.hasLibInfos(this.updateLibInfos)) {
            QvaLog.logDetail("no need schedule update");
            return;
        }
        this.scheduleUpdate();
    }

    public final void scheduleUpdate() {
        LibUpdateJobService.scheduleJob(this.context);
    }

    /**
     * Writes the whole asset list, not only the libs that were missing, so on the next run every
     * asset entry matches by name and version and nothing is left to schedule.
     */
    public void storeLibInfos() {
        QvaLog.logDetail("store lib info");
        writeLibInfos(this.assetLibInfos);
    }

    /**
     * The file is opened for writing; a null output stream skips the write without logging, and an
     * IllegalAccessException is only logged.
     */
    public final void writeLibInfos(LibInfoSet libInfoSet) {
        String path = this.context.getFilesDir() + "/libinfo/libs.info";

        try {
            FileSource source = new FileSource(path,true);
            if (source.getOutputStream() != null) {
                this.libStore = new ConfigStore(source);
                this.libStore.writeConfig(this.toXmlTree(libInfoSet));
            }

        } catch (IllegalAccessException e) {
            QvaLog.logError("store lib info failed");
        }
    }
}
