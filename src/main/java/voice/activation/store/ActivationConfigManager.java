/*
 * Keeps voice activation settings in an in-memory ConfigStore, serves typed reads and writes for
 * them, and saves user changes as XML. Loads go through loadAndMerge, which reads a source into a
 * node tree, merges it into store and hands the tree to listener unless the priority is IGNORE.
 * Each setter writes into store and then saves the whole container through writeConfig. Each
 * getter asks store first; on a miss with useDefaults on, it retries with a category and key
 * derived from the query type. xmlStore is shared by loads and writes, so after any load, later
 * saves go through the most recently loaded source.
 */
package voice.activation.store;

import log.QvaLog;

import xmlconfig.AssetSource;
import xmlconfig.ConfigNode;
import xmlconfig.ConfigSource;
import xmlconfig.FileSource;

import app.config.ConfigEntry;
import app.config.ConfigQuery;
import app.config.GroupLocaleLoader;

import android.content.Context;

import com.sysalix.voice.activation.configuration.ModelSelector;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.EPDConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.SmlConfigurationKey;

import java.util.HashMap;

/**
 * Voice activation v4 config manager based on ConfigStore
 */
public class ActivationConfigManager {
    public static final String TAG = "a";

    /**
     * store holds merged loaded settings plus values set at runtime; xmlStore is the XML reader
     * and writer that loads replace and writes reuse.
     */
    public ConfigStore store;
    public xmlconfig.ConfigStore xmlStore;

    /**
     * Gets each loaded tree after it is merged, unless the load's priority is IGNORE; while it is
     * null, loads only merge.
     */
    public GroupLocaleLoader listener;
    /**
     * When true, getters that miss in the entry's own settings retry under the default categories
     * from getDefaultCategory and getDefaultKey.
     */
    public boolean useDefaults;
    public Context context;

    public ActivationConfigManager(Context context) {
        this(context, false);
    }

    public ActivationConfigManager(Context ctx, boolean defaults) {
        context = ctx;
        useDefaults = defaults;
        store = new ConfigStore();
    }

    /**
     * Persists the whole user container to files/<renvaRel>/qvaconfig_v4.xml, and does nothing
     * while nothing has been set or loaded. The target is chosen only when xmlStore is still null,
     * so once a write or loadAndMerge has set it, later renvaRel values do not change where the
     * data goes.
     */
    public final void writeConfig(String renvaRel) {
        ConfigNode container = store.getContainer();
        QvaLog.logVerbose(TAG + " asyncWrite container " + container);
        if (container != null) {
            if (xmlStore == null) {
                String filepath = context.getFilesDir() + "/"
                        + renvaRel + "/" + "qvaconfig_v4.xml";
                xmlStore = new xmlconfig.ConfigStore(new FileSource(filepath, true));
            }
            xmlStore.saveAsync(container);
        }
    }

    public void filterKeywords() {
        store.filterKeywords();
    }

    public Boolean getBooleanValue(ConfigEntry configItem, ConfigQuery query) {
        // Only model queries use the entry's key as the setting name. Other query kinds look up
        // the setting by category alone, with a null name.
        String key = query instanceof ModelConfigurationKey ? configItem.key : null;
        Boolean value = store.getBooleanValue(configItem.name, configItem.value,
                key, query.getName());

        // A null from store means the item was not found along the entry's own path.
        if (null == value && useDefaults) {
            String category = getDefaultCategory(query);
            String k = getDefaultKey(configItem, query);
            QvaLog.logVerbose(TAG + " getBooleanValue key " + query.getName()
                    + ",getDefaultCategory " + category
                    + ",getDefaultKey " + k);
            // Two fallback lookups: first in the entry's own keyword group under the default
            // category, then in the shared "Default" group.
            value = store.getBooleanValue(configItem.name, category, null, k);
            if (null == value) {
                value = store.getBooleanValue(getDefaultName(), category, null, k);
            }
        }
        return value;
    }

    public ConfigNode getContainer() {
        return store.getContainer();
    }

    /**
     * Gives the category for default lookups. Any other query type returns null, and that null is
     * then passed to store as the category.
     */
    public final String getDefaultCategory(ConfigQuery query) {
        String category = null;
        if (query instanceof ModelConfigurationKey) {
            category = "PDK_model_default";
        } else if (query instanceof DeviceConfigurationKey) {
            category = "common";
        } else if (query instanceof SmlConfigurationKey) {
            category = "sml_pdk";
        }else if (query instanceof EPDConfigurationKey) {
            category = "sml_onlineEPD";
        }

        return category;
    }

    public final String getDefaultKey(ConfigEntry configEntry,
                                 ConfigQuery query) {
        // For example, value "hey_V5" yields version "V5" and key "V5.<query name>". Value
        // "hey_r2" has a suffix without a leading uppercase V, and a value with no underscore has
        // no suffix; both fall back to "V4.<query name>".
        if (query instanceof ModelConfigurationKey) {
            String k = configEntry.value, version = "";
            if (k != null && k.contains("_")) {
                version = k.substring(k.lastIndexOf('_')+1);
                QvaLog.logVerbose(TAG + "getDefaultKey key " + query.getName()
                        + " version " + version);
                if (version.startsWith("V")) {
                    return version + "." + query.getName();
                }
            }

            // just pick V4
            return "V4" + "." + query.getName();
        } else {
            // Non-model defaults are keyed by the bare query name.
            return query.getName();
        }
    }

    public final String getDefaultName() {
        return "Default";
    }

    public float getFloatValue(ConfigEntry configItem, ConfigQuery query) {
        String key = query instanceof ModelConfigurationKey ? configItem.key : null;

        // read user define config first
        float value = store.getFloatValue(configItem.name,
                        configItem.value, key, query.getName());
        // Float.MIN_VALUE is the smallest positive float, not a negative one. It is store's
        // not-found marker, so a stored value exactly equal to it also counts as missing.
        if (value == Float.MIN_VALUE && useDefaults) {
            String category = getDefaultCategory(query);
            String k = getDefaultKey(configItem, query);
            QvaLog.logVerbose(TAG + " getFloatValue key " + query.getName()
                    + ",getDefaultCategory " + category
                    + ",getDefaultKey " + k);
            // Unlike the boolean and string getters, the float default is looked up only in the
            // "Default" group, not first in the entry's own group.
            value = store.getFloatValue(getDefaultName(), category, null, k);
        }
        return value;
    }

    public int getIntValue(ConfigEntry configItem, ConfigQuery query) {

        String key = query instanceof ModelConfigurationKey ? configItem.key : null;
        int value = store.getIntValue(configItem.name,
                configItem.value, key, query.getName());
        // Integer.MIN_VALUE is store's not-found marker. Again only the "Default" group is tried
        // as a fallback.
        if (value == Integer.MIN_VALUE && useDefaults) {
            String category = getDefaultCategory(query);
            String k = getDefaultKey(configItem, query);
            QvaLog.logVerbose(TAG + " getIntValue key " + query.getName()
                    + ",getDefaultCategory " + category
                    + ",getDefaultKey " + k);
            value = store.getIntValue(getDefaultName(), category, null, k);
        }

        return value;
    }

    public String getKeywordName(String packageId) {
        return store.getKeyword(packageId);
    }

    public String getStringValue(ConfigEntry configEntry, ConfigQuery query) {
        String key = query instanceof ModelConfigurationKey ? configEntry.key : null;
        String value = store.getStringValue(configEntry.name, configEntry.value, key,
                query.getName());
        if (null == value && useDefaults) {
            String category = getDefaultCategory(query);
            String k = getDefaultKey(configEntry, query);
            QvaLog.logVerbose(TAG + " getStringValue key " + query.getName()
                    + ",getDefaultCategory " + category
                    + ",getDefaultKey " + k);
            // Same two-step fallback as getBooleanValue: the entry's own group first, then
            // "Default".
            value = store.getStringValue(configEntry.name, category, null, k);
            if (null == value) {
                value = store.getStringValue(getDefaultName(), category, null, k);
            }
        }
        return value;
    }

    public String getWhiteAppValue(String packageName) {
        return store.getWhiteApp(packageName);
    }

    /*
     * This method is used to retrieve the whiteAppList. WARN:Clients calling
     * this API should not mutate the whiteAppList
     */
    public HashMap getWhiteAppMap() {
        return store.getWhiteAppMap();
    }

    /**
     * load config value from an asset source and merge it
     */
    public void loadContainer(AssetSource source, ModelSelector.Priority priority) {
        // loadContainer and loadFile behave the same; they differ only in the source type they
        // accept.
        loadAndMerge(source, priority);
    }

    /**
     * load config value from a file source and merge it
     */
    public void loadFile(FileSource source, ModelSelector.Priority priority) {
        loadAndMerge(source, priority);
    }

    public void setBooleanValue(ConfigEntry configItem, ConfigQuery query,
                                boolean value) {
        // The entry name is the keyword group the value goes under. Without it the value is
        // neither stored nor saved, and the only trace is the error log.
        if (null == configItem.name) {
            QvaLog.logError("keyword null");
            return;
        }
        String key = query instanceof ModelConfigurationKey ? configItem.key : null;
        store.setBooleanValue(configItem.name, configItem.value,
                key, query.getName(), value);
        // Each single set triggers an asynchronous save of the whole container. The group is used
        // as the target directory only if no xmlStore exists yet.
        writeConfig(configItem.group);
    }

    public void setFloatValue(ConfigEntry configItem, ConfigQuery query,
                              float value) {
        if (null == configItem.name) {
            QvaLog.logError("keyword null");
            return;
        }
        String key = query instanceof ModelConfigurationKey ? configItem.key : null;
        store.setFloatValue(configItem.name, configItem.value,
                key, query.getName(), value);
        writeConfig(configItem.group);
    }

    public void setIntValue(ConfigEntry configItem, ConfigQuery query,
                            int value) {
        if (null == configItem.name) {
            QvaLog.logError("keyword null");
            return;
        }

        String key = query instanceof ModelConfigurationKey ? configItem.key : null;
        store.setIntValue(configItem.name, configItem.value,
                key, query.getName(), value);
        writeConfig(configItem.group);
    }

    public void setListener(GroupLocaleLoader listener) {
        this.listener = listener;
    }

    public void setStringValue(ConfigEntry configItem, ConfigQuery query,
                               String value) {
        if (null == configItem.name) {
            QvaLog.logError("keyword null");
            return;
        }
        String key = query instanceof ModelConfigurationKey ? configItem.key : null;
        store.setStringValue(configItem.name, configItem.value, key,
                query.getName(), value);
        writeConfig(configItem.group);
    }

    public final void loadAndMerge(ConfigSource source, ModelSelector.Priority priority) {
        // Replacing xmlStore here means every later writeConfig saves through this source, not
        // through the files path built from a group.
        xmlStore = new xmlconfig.ConfigStore(source);
        ConfigNode container = xmlStore.getConfig();
        // When the source yields no tree, nothing is merged and the listener is not called.
        if (container != null) {
            store.mergeContainer(container);
            // The listener gets the loaded tree itself, after its items have been merged, so
            // changes it makes to that tree can reach store wherever the merge kept its nodes.
            if (ModelSelector.Priority.IGNORE != priority) {
                if (null != listener) {
                    listener.loadLocaleModels(container, priority);
                }
            }
        }
    }
}
