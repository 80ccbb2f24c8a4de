/*
 * Builds, once at construction, a table of the keyword models the device offers and answers
 * lookups among keyword hashes, group names, client keyword hashes, locales and model names. The
 * constructor takes model collections from SocModelSelector, derives the supported hashes from
 * them and picks the matching KwGroupEnum groups. It then fills missing locales from the config
 * container, dropping pairs that stay without one, and finally lets an overlay node rename groups.
 * Lookups scan the lists in order and return the first match, else null or -1.
 */
package com.sysalix.voice.activation.configuration.onevoice;

import log.QvaLog;

import android.text.TextUtils;

import voice.activation.store.ActivationConfigManager;

import xmlconfig.ConfigNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OneVoiceModelManager {
    public final SocModelSelector uvConfigStore;
    public final ArrayList<ModelCollection> modelCollections;
    public final ArrayList<String> supportedKwHashes;
    public final ArrayList<KwGroupEnum> kwGroups;

    public OneVoiceModelManager(ActivationConfigManager configMgr) {
        this.uvConfigStore= new SocModelSelector();
        this.modelCollections = loadCollections();
        // Field order matters: buildKwHashes reads modelCollections and buildKwGroups reads
        // supportedKwHashes, so each field must be assigned before the next call.
        this.supportedKwHashes = buildKwHashes();
        this.kwGroups = buildKwGroups();

        resolveCollections( this.modelCollections, configMgr);

        // Overlay edits land on the shared enum constants, so they also affect any other code
        // using those groups.
        applyOverlay(configMgr);

        QvaLog.logVerbose(toString());
    }

    public final ArrayList<KwGroupEnum> buildKwGroups() {
        ArrayList<KwGroupEnum> kwGroups = KwGroupEnum.filterByKwHash(this.supportedKwHashes);

        return kwGroups;
    }

    public final ArrayList<String> buildKwHashes() {
        ArrayList<String> res = new ArrayList<>();
        for (ModelCollection exp : this.modelCollections)
            res.add(exp.getKwHash());

        return res;
    }

    public final ArrayList<ModelCollection> loadCollections() {
        return this.uvConfigStore.getModels();
    }

    public final void resolveCollections(ArrayList<ModelCollection> mc,
                                     ActivationConfigManager configMgr) {
        ConfigNode node = configMgr.getContainer();
        for (ModelCollection coll : mc) {
            ConfigNode packageNode = node.findNode(coll.getKwHash(), null);
            // Collections with no node named by their hash are left as they are, including pairs
            // whose locale is still null.
            if (packageNode != null) {
                resolveModelPairs(coll.getFsModelList(), packageNode);
                resolveModelPairs(coll.getMsModelList(), packageNode);
            }
        }
    }

    public final void resolveModelPairs(ArrayList<LocaleModelPair> pairs,
                                   ConfigNode packageNode) {
        // A pair with a null locale takes the locale of the first child whose name equals its
        // model, and later matches are skipped by the null check. For example, pair (m1, null)
        // with children m1/en-US and m1/fr-FR gets en-US. Pairs still without a locale are removed
        // through the iterator, which avoids a ConcurrentModificationException.
        Iterator<LocaleModelPair> it = pairs.iterator();
        while (it.hasNext()) {
            LocaleModelPair kvp = it.next();
            for (ConfigNode child : (List<ConfigNode>) packageNode.getChildren()) {
                if (kvp.getModel().equals(child.getName()) &&
                    kvp.getLocale() == null)
                    kvp.setLocale(child.getLocale());
            }
            if (kvp.getLocale() == null)
                it.remove();
        }
    }

    public final void applyOverlay(ActivationConfigManager configMgr) {
        ConfigNode node = configMgr.getContainer();
        // Each overlay child names a group by GroupKwHash and Index and gives it a new GroupName
        // and ClientKwHash; children that match no group in kwGroups change nothing.
        ConfigNode overlay = node.findNode("Overlay_KwGroup", null);
        if (overlay != null) {
            for (ConfigNode groupNode : (List<ConfigNode>) overlay.getChildren()) {
                String kwHash = groupNode.getString("GroupKwHash");
                int index = groupNode.getInt("Index");
                for (KwGroupEnum kw : this.kwGroups) {
                    if (kw.getGroupKwHash().equals(kwHash) && kw.getIndex() == index){
                        kw.setGroupName(groupNode.getString("GroupName"));
                        kw.setClientKwHash(groupNode.getString("ClientKwHash"));
                    }
                }
            }
        }
    }

    public String getGeneralUvModel() {
        return this.uvConfigStore.getCurrentKeyword();
    }

    /**
     * Maps a client keyword hash to its group name, taking the first match in kwGroups order.
     */
    public String getGroupByKeyword(String keyword) {
        for (KwGroupEnum group: this.kwGroups) {
            if (group.getClientKwHash().equals(keyword)) {
                String result = group.getGroupName();
                QvaLog.logVerbose("getGroupByKeyword " + keyword + ",return " + result);
                return result;
            }
        }
        return null;
    }

    /**
     * Goes from a group name to its group keyword hash; several groups share one hash, so
     * different names can return the same value.
     */
    public String getGroupKeyword(String groupName) {
        for (KwGroupEnum group: this.kwGroups) {
            if (group.getGroupName().equals(groupName)) {
                String result = group.getGroupKwHash();
                QvaLog.logVerbose("getGroupKeyword " + groupName + ",return " + result);
                return result;
            }
        }
        return null;
    }

    public String getFsModel(String kwhash, String locale) {
        ModelCollection coll = findCollection(kwhash);
        if (coll != null) {
            for (LocaleModelPair kvp : coll.getFsModelList()) {
                // TextUtils.equals treats two nulls as equal, so a null locale matches only a pair
                // whose locale is null.
                if (TextUtils.equals(kvp.getLocale(), locale)) {
                    return kvp.getModel();
                }
            }
        }
        return null;
    }

    public int getIndexOfClientGroup(String groupName) {
        for (KwGroupEnum group: this.kwGroups) {
            if (group.getGroupName().equals(groupName)) {
                int result = group.getIndex();
                QvaLog.logVerbose("getIndexOfClientGroup " + groupName + ",return " + result);
                return result;
            }
        }

        // -1 means no group has that name; real indexes run from 0 to 4.
        return -1;
    }

    public String getKeywordByGroup(String groupName) {
        for (KwGroupEnum group: this.kwGroups) {
            if (group.getGroupName().equals(groupName)) {
                String result = group.getClientKwHash();
                QvaLog.logVerbose("getKeywordByGroup " + groupName + ",return " + result);

                return result;
            }
        }
        return null;
    }

    public String getMsModel(String kwhash, String locale) {
        ModelCollection coll = findCollection(kwhash);
        if (coll != null) {
            for (LocaleModelPair kvp : coll.getMsModelList()) {
                if (TextUtils.equals(kvp.getLocale(), locale)) {
                    return kvp.getModel();
                }
            }
        }
        return null;
    }

    public String getSsUvModel(String kwhash) {
        ModelCollection coll = findCollection(kwhash);
        if (coll != null) {
            return coll.getSsUvBaseModel().getModel();
        }
        return null;
    }

    /**
     * True once the selector supplied at least one collection, even if resolving left its lists
     * empty.
     */
    public boolean isAvailable() {
        return this.modelCollections.size() > 0;
    }

    public boolean isSupportedKeyword(String keyword) {
        // The backup keyword is always supported.
        if ("com.qualcomm.qti.voice.assist.qvs".equals(keyword)) return true;
        // Compares against group names, so a name set by the overlay counts and the name it
        // replaced no longer does.
        for (KwGroupEnum groups: this.kwGroups) {
            if (groups.getGroupName().equals(keyword)) return true;
        }

        return false;
    }

    public final ModelCollection findCollection(String kwhash) {
        for (ModelCollection coll : this.modelCollections) {
            if (coll.getKwHash().equals(kwhash))
                return coll;
        }
        return null;
    }

    @Override
    public String toString() {
        // Calls getGeneralUvModel, so each toString, including the constructor's log call, queries
        // the selector.
        return "OneVoiceModelManager{" +
            "GeneralUvBaseModel=" + getGeneralUvModel() +
            ", SupportedKwHashList=" + supportedKwHashes +
            ", SupportedModelCollectionList=" + modelCollections +
            ", SupportedKwGroupList=" + kwGroups +
            '}';
    }
}
