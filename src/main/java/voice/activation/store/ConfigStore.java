/*
 * Stores configuration as a tree: a root group, keyword groups found by name with a null locale,
 * settings found by a category and a second identifier, and typed items inside. The setters create
 * any missing level along that path. The getters walk the same path and return null, or a
 * MIN_VALUE marker, when any level is missing. Loaded trees come in through mergeContainer, which
 * first copies their Keywords and WhiteList items into dedicated containers behind lazily built
 * lookup maps, then merges the tree into the root. filterKeywords later prunes keyword groups that
 * the collected Keywords items do not name.
 */
package voice.activation.store;

import log.QvaLog;

import xmlconfig.Container;
import xmlconfig.ContainerGroup;
import xmlconfig.ConfigNode;
import xmlconfig.Item;

import com.sysalix.voice.activation.xmlhelper.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.config.PackageIds;

public class ConfigStore {

    /**
     * The two lookup maps are filled only while empty, on first lookup, from the collected
     * containers. A WhiteList merge empties whiteAppMap, so its next lookup sees every load; the
     * keyword map, once filled, is not changed by later merges.
     */
    public HashMap whiteAppMap = new HashMap<String, String>();
    public HashMap keywordMap = new HashMap<String, String>();
    public HashMap deviceMap = new HashMap<>();

    public HashMap modelMap = new HashMap<>();
    /**
     * Collects Keywords items from every merge. getKeyword reads each item's name as a package id
     * and its value as the keyword, and filterKeywords matches item values against group names.
     */
    public ConfigNode keywordsContainer = new Container("Keywords", null);
    /**
     * Collects WhiteList items from every merge. whiteAppMap is rebuilt from it after each merge
     * that brings a WhiteList section.
     */
    public ConfigNode whiteListContainer = new Container("WhiteList", null);
    /**
     * The root of the tree. It stays null until the first set or merge; the first set creates a
     * "user" group, while the first merge adopts the loaded tree as the root.
     */
    public ConfigNode container;

    public ConfigNode getContainer() {
        return container;
    }

    /**
     * For example, setBooleanValue("K", "cat", null, "x", true) creates root, then K, then cat
     * with a null name, and stores item x = "true" of type BOOLEAN. Later calls reuse any level
     * that already exists.
     */
    public void setBooleanValue(String keyword, String category,
                                   String name, String key, boolean value) {
        if (null == container) {
            container = new ContainerGroup("user");
        }
        ConfigNode group = container.findNode(keyword, null);
        if (group == null) {
            group = new ContainerGroup(keyword);
            container.addNode(group);
        }
        ConfigNode setting = group.findNode(category, name);
        if (setting == null) {
            setting = new Container(category, name);
            group.addNode(setting);
        }

        Item item = setting.getItem(key);
        if (item == null) {
            item = new Item(key, Boolean.toString(value),
                    Type.BOOLEAN);
            setting.addItem(item);
        } else {
            // An existing item keeps its original type; only its value string is replaced, so the
            // same key written through another setter keeps the old type tag.
            item.setValue(Boolean.toString(value));
        }
    }

    public void setFloatValue(String keyword, String category,
                                 String name, String key, float value) {
        if (null == container) {
            container = new ContainerGroup("user");
        }
        ConfigNode group = container.findNode(keyword, null);
        if (group == null) {
            group = new ContainerGroup(keyword);
            container.addNode(group);
        }
        ConfigNode setting = group.findNode(category, name);
        if (setting == null) {
            setting = new Container(category, name);
            group.addNode(setting);
        }

        Item item = setting.getItem(key);
        if (item == null) {
            item = new Item(key, Float.toString(value),
                    Type.FLOAT);
            setting.addItem(item);
        } else {
            item.setValue(Float.toString(value));
        }
    }

    public void setIntValue(String keyword, String category,
                               String name, String key, int value) {
        if (null == container) {
            container = new ContainerGroup("user");
        }
        ConfigNode group = container.findNode(keyword, null);
        if (group == null) {
            group = new ContainerGroup(keyword);
            container.addNode(group);
        }
        ConfigNode setting = group.findNode(category, name);
        if (setting == null) {
            setting = new Container(category, name);
            group.addNode(setting);
        }

        Item item = setting.getItem(key);
        if (item == null) {
            item = new Item(key, Integer.toString(value), Type.INTEGER);
            setting.addItem(item);
        } else {
            item.setValue(Integer.toString(value));
        }
    }

    public void setStringValue(String keyword, String category,
                                  String name, String key, String value) {
        if (null == container) {
            container = new ContainerGroup("user");
        }
        ConfigNode group = container.findNode(keyword, null);
        if (group == null) {
            group = new ContainerGroup(keyword);
            container.addNode(group);
        }
        ConfigNode setting = group.findNode(category, name);
        if (setting == null) {
            setting = new Container(category, name);
            group.addNode(setting);
        }
        Item item = setting.getItem(key);
        if (item == null) {
            // A null value is stored as is; unlike the other setters there is no toString
            // conversion.
            item = new Item(key, value, Type.STRING);
            setting.addItem(item);
        } else {
            item.setValue(value);
        }
    }

    public String getKeyword(String packageId) {
        // The map is built only while empty. If keywordsContainer has no items the map stays
        // empty, and it is rebuilt on every call.
        if (keywordMap.isEmpty()) {
            for (Object node : keywordsContainer.getItems()) {
                keywordMap.put(((Item)node).getName(), ((Item)node).getValue());
            }
        }
        String keyword = (String)keywordMap.get(packageId);
        // When no Keywords item maps this package id, PackageIds supplies the fallback.
        return (null == keyword) ? PackageIds.getIdByPackage(packageId) : keyword;
    }

    /**
     * Splits at the last underscore: "hey_V4" gives "V4", "a_b_c" gives "c" and "abc_" gives an
     * empty string. A name with no underscore, or a null name, gives null.
     */
    public final String getSuffix(String name) {
        if (name != null && name.contains("_")) {
            String suffix = name.substring(name.lastIndexOf("_") + 1);
            return suffix;
        } else {
            return null;
        }

    }

    /**
     * Inverse of getSuffix: "a_b_c" becomes "a_b". A name with no underscore, or a null name,
     * comes back unchanged.
     */
    public final String removeSuffix(String name) {
        if (name != null && name.contains("_")) {
            String removeSuffix = name.substring(0, name.lastIndexOf("_"));
            return removeSuffix;
        } else {
            return name;
        }
    }

    /**
     * ensure white app map is initialized
     */
    public final void ensureWhiteAppMap() {
        if (whiteAppMap.isEmpty()) {
            for (Object node : whiteListContainer.getItems()) {
                // When two items share a name, the one iterated last decides the map value.
                whiteAppMap.put(((Item)node).getName(), ((Item)node).getValue());
            }
        }
        QvaLog.logVerbose("ensureWhiteAppList mWhiteAppList = " + whiteAppMap);
    }

    public String getWhiteApp(String packageId) {
        ensureWhiteAppMap();
        return (String) whiteAppMap.get(packageId);
    }

    public HashMap getWhiteAppMap() {
        // Returns the live internal map, so a later merge's clear and refill show through to
        // callers still holding it.
        ensureWhiteAppMap();
        return whiteAppMap;
    }

    public Boolean getBooleanValue(String keyword, String category, String name, String key) {
        // A missing root, keyword group or setting all give null, which ActivationConfigManager
        // treats as a miss.
        if (container == null) return null;
        Boolean value = null;
        ConfigNode group = container.findNode(keyword, null);
        if (group != null) {
            ConfigNode setting = group.findNode(category, name);
            if (setting != null) {
                value = setting.getBoolean(key);
            }
        }
        return value;
    }

    public float getFloatValue(String keyword, String category, String name, String key) {
        // The float lookup signals a miss with Float.MIN_VALUE because a primitive cannot be null;
        // the int lookup below does the same with Integer.MIN_VALUE.
        if (container == null) return Float.MIN_VALUE;
        float value = Float.MIN_VALUE;
        ConfigNode group = container.findNode(keyword, null);
        if (group != null) {
            ConfigNode setting = group.findNode(category, name);
            if (setting != null) {
                value = setting.getFloat(key);
            }
        }
        return value;
    }

    public int getIntValue(String keyword, String category, String name, String key) {
        if (container == null) return Integer.MIN_VALUE;
        int value = Integer.MIN_VALUE;
        ConfigNode group = container.findNode(keyword, null);
        if (group != null) {
            ConfigNode setting = group.findNode(category, name);
            if (setting != null) {
                value = setting.getInt(key);
            }
        }
        return value;
    }

    public String getStringValue(String keyword, String category, String name, String key) {
        if (container == null) return null;
        String value = null;
        ConfigNode group = container.findNode(keyword, null);
        if (group != null) {
            ConfigNode setting = group.findNode(category, name);
            if (setting != null) {
                value = setting.getString(key);
            }
        }
        return value;
    }

    public void mergeContainer(ConfigNode newContainer) {
        // The Keywords and WhiteList sections are copied out before the tree merge. The tree merge
        // still receives them, so they also end up as ordinary children of the root.
        mergeKeywords(newContainer);
        mergeWhiteList(newContainer);
        mergeFileContainer(newContainer);
    }

    /**
     * merge ContainerGroup newKeyword into container
     */
    public final void mergeFileContainer(ConfigNode newKeyword) {
        QvaLog.logVerbose("mergeFileContainer");
        if (container == null) {
            // The first loaded tree becomes the root itself, so later sets and merges change that
            // same tree.
            container = newKeyword;
        } else {
            mergeContainerList(container, newKeyword);
        }
    }

    public void filterKeywords() {
        QvaLog.logVerbose("filterKeywordContainer mContainer=" + container);
        // container must be non-null here, so this can only run after a set or a merge. Removing
        // through the iterator is what allows deletion while walking the children.
        Iterator iterator = container.getChildren().iterator();
        filterKeyword:
        while (iterator.hasNext()) {
            ConfigNode keyword = (ConfigNode) iterator.next();
            // these groups are always kept
            if ("Default".equalsIgnoreCase(keyword.getName())
                    || "Platform_UV".equalsIgnoreCase(keyword.getName())
                    || "63ff0ae5".equalsIgnoreCase(keyword.getName())
                    || "85d40f70".equalsIgnoreCase(keyword.getName())
                    || "cc5c9716".equalsIgnoreCase(keyword.getName())
                    || "Overlay_KwGroup".equalsIgnoreCase(keyword.getName())
                    || "MMA".equalsIgnoreCase(keyword.getName())) {
                continue;
            }
            // A group is also kept when any Keywords item value equals its name, ignoring case.
            // Any other child is removed, including the Keywords and WhiteList sections copied
            // into the tree.
            for (Object findGroup : keywordsContainer.getItems()) {
                if (((Item)findGroup).getValue().equalsIgnoreCase(keyword.getName())) {
                    continue filterKeyword;
                }
            }
            QvaLog.logVerbose("filterKeywordContainer remove " + keyword.getName());
            iterator.remove();
        }
        QvaLog.logVerbose("filterKeywordContainer final mContainer " + container);
    }

    /**
     * The parameter container shadows the field: it is the existing keyword group that receives
     * newKeyword's categories one by one.
     */
    public final void mergeContainerGroup(ConfigNode container, ConfigNode newKeyword) {

        /** iterate other container group*/
        QvaLog.logVerbose("mergeContainerGroup newKeyword "
                + newKeyword.getName() + "," + newKeyword.getLocale());
        List categoryList = newKeyword.getChildren();
        if (null != categoryList && !categoryList.isEmpty()) {
            for (Object child : categoryList) {
                ConfigNode newCategoryContainer = (ConfigNode) child;
                mergeCategoryContainer(container, newCategoryContainer);
            }
        }
    }

    public final void mergeCategoryContainer(ConfigNode mContainer, ConfigNode categoryContainer) {
        QvaLog.logVerbose("mergeContainer categoryContainer " + categoryContainer.getName() + " "
                + categoryContainer.getLocale());
        // A category without a locale is merged as per-device, by exact name and locale. One with
        // a locale goes through the suffix matching in mergePerModelContainer.
        if (categoryContainer.getLocale() == null) {
            mergePerDeviceContainer(mContainer, categoryContainer);
        } else {
            mergePerModelContainer(mContainer, categoryContainer);
        }
    }

    /**
     * For example, with existing "hey_V4" found by the incoming locale: incoming "hey_V4" matches
     * both suffix and base, so its items are merged; "hi_V4" matches the suffix only, so it
     * replaces "hey_V4"; "hey_V5" matches nothing and is added.
     */
    public final void mergePerModelContainer(ConfigNode keywordContainer,
                                        ConfigNode categoryContainer) {
        if (keywordContainer == null) return;
        List sameLocaleModels = keywordContainer.getChildrenByName(categoryContainer.getLocale());
        QvaLog.logVerbose("mergePerModelContainer sameLocaleModels= " + sameLocaleModels);
        String sourceSuffix = getSuffix(categoryContainer.getName());
        String sourceRemoveSuffix = removeSuffix(categoryContainer.getName());
        ArrayList<ConfigNode> pendingAddList = new ArrayList<>();
        if (null != sameLocaleModels) {
            for (Object check : sameLocaleModels) {
                ConfigNode checkCategory = (ConfigNode) check;
                String checkSuffix = getSuffix(checkCategory.getName());
                if (checkSuffix != null && checkSuffix.equalsIgnoreCase(sourceSuffix)) {
                    pendingAddList.add(checkCategory);
                }
            }
        }
        if (pendingAddList.isEmpty()) {
            keywordContainer.addNode(categoryContainer);
        } else {
            for (ConfigNode pendingCategory : pendingAddList) {
                String removeSuffix = removeSuffix(pendingCategory.getName());
                if (removeSuffix.equalsIgnoreCase(sourceRemoveSuffix)) {
                    mergeItems(pendingCategory, categoryContainer);
                    // The first candidate whose base name matches ends the merge, so later
                    // candidates are left untouched.
                    return;
                }
                keywordContainer.removeNode(pendingCategory);
                keywordContainer.addNode(categoryContainer);
            }
        }
    }

    public final void mergePerDeviceContainer(ConfigNode keywordContainer,
                                         ConfigNode categoryContainer) {
        // Per-device categories are matched on both name and locale. A match merges items into the
        // existing node; otherwise the incoming node is attached as is.
        ConfigNode correspondCategory = keywordContainer.findNode(categoryContainer.getName(),
                categoryContainer.getLocale());
        QvaLog.logVerbose("mergePerDeviceContainer correspondCategory=" + correspondCategory);
        if (correspondCategory != null) {
            mergeItems(correspondCategory, categoryContainer);
        } else {
            keywordContainer.addNode(categoryContainer);
        }
    }

    public final void mergeKeywords(ConfigNode newKeyword) {
        ConfigNode newKeywordContainer = newKeyword.findNode("Keywords", null);
        if (newKeywordContainer == null) {
            return;
        }
        // Items are appended without checking for duplicates, so a package id loaded twice appears
        // twice; when the map is built the later item's value wins.
        for (Object registerModel : newKeywordContainer.getItems()) {
            keywordsContainer.addItem((Item) registerModel);
        }
        QvaLog.logVerbose("keywords = " + keywordsContainer.toString());
    }

    public final void mergeWhiteList(ConfigNode newKeyword) {
        ConfigNode newWhiteListContainer = newKeyword.findNode("WhiteList", null);
        if (newWhiteListContainer == null) {
            return;
        }
        for (Object whiteListModel : newWhiteListContainer.getItems()) {
            whiteListContainer.addItem((Item) whiteListModel);
        }
        // Clearing the map makes the next whitelist lookup rebuild it from all collected items,
        // including the ones just added.
        whiteAppMap.clear();
        QvaLog.logVerbose("whiteList = " + whiteListContainer.toString());
    }

    public final void mergeContainerList(ConfigNode container, ConfigNode newKeyword) {
        for (Object newKeywordContainer : newKeyword.getChildren()) {
            ConfigNode keywordContainer = (ConfigNode) newKeywordContainer;
            // A keyword group already under the root has its categories merged into it; a new one
            // is attached whole with all its settings.
            if (container.containsNode(keywordContainer)) {
                ConfigNode getKeywordContainer = container.findNode(keywordContainer.getName(),
                        keywordContainer.getLocale());
                mergeContainerGroup(getKeywordContainer, keywordContainer);
            } else {
                container.addNode(keywordContainer);
            }
        }
    }

    public final void mergeItems(ConfigNode targetParent, ConfigNode source) {
        for (Object configItem : source.getItems()) {
            // Items are matched by name: a matching item takes the incoming value, and an
            // unmatched one is added to the target.
            Item item = targetParent.getItem(((Item) configItem).getName());
            if (item == null) {
                targetParent.addItem((Item) configItem);
            } else {
                item.setValue(((Item) configItem).getValue());
            }
            // A null here means the item was newly added rather than updated.
            QvaLog.logVerbose("mergeItems find=" + item);
        }
    }

}
