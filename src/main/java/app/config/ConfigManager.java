/*
 * Resolves typed settings for a ConfigEntry in two layers. A per-group GroupConfig is asked first;
 * it is read from that group's file under the app's files directory and cached in groups. The
 * platform source, loaded once in the constructor, answers whenever the group gives no value. Each
 * reader has its own "no value" marker: null for Boolean and String, Integer.MIN_VALUE for int,
 * Float.MIN_VALUE for float. Setters write only to the group layer and create it on demand, even
 * without a file, while key- and name-based lookups go straight to the platform source.
 */
package app.config;

import static log.QvaLog.logVerbose;

import android.content.Context;

import java.util.HashMap;

public class ConfigManager {
    public static final String TAG = "d";
    public Context context;
    public ConfigSource platformConfig;
    /**
     * Maps a group name to its GroupConfig; ensureGroup fills it lazily and nothing here ever
     * removes an entry.
     */
    public HashMap groups;

    public ConfigManager(Context context) {
        this.context = context;
        this.platformConfig = new PlatformConfiguration(context);
        this.platformConfig.load();
        this.groups = new HashMap();
    }

    public boolean getBooleanValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        Boolean result = null;
        if (configEntry != null && configEntry.group != null) {
            // Reads pass needCreate=true, so a group is loaded and cached only if its file exists;
            // otherwise this is null and the platform answers.
            GroupConfig group = getGroup(configEntry.group, true);
            if (group != null) {
                result = group.getBooleanValue(configEntry, configQuery);
                logVerbose(TAG + " getBooleanValue group=" + group + ",result=" + result);
            }
        }
        if (result == null) {
            result = this.platformConfig.getBooleanValue(configEntry,configQuery);
            logVerbose(TAG + " getBooleanValue platform result=" + result);
        }
        // With no value in either layer the result is false, e.g. a null entry whose platform
        // lookup also yields null returns false.
        return result == null ? false : result.booleanValue();
    }

    public float getFloatValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        // Float.MIN_VALUE is the smallest positive float; here it marks "no group value" and
        // triggers the platform fallback below.
        float result = Float.MIN_VALUE;
        if (configEntry != null && configEntry.group != null) {
            GroupConfig group = getGroup(configEntry.group, true);
            if (group != null) {
                result = group.getFloatValue(configEntry, configQuery);
                logVerbose(TAG + " getFloatValue group=" + group + ",result=" + result);
            }
        }
        if (result == Float.MIN_VALUE) {
            result = this.platformConfig.getFloatValue(configEntry,configQuery);
            logVerbose(TAG + " getFloatValue platform result=" + result);
        }
        return result;
    }

    public String getStringWithDefault(String str, String str2) {
        return this.platformConfig.getStringByNameWithDefault(str, str2);
    }

    public String getPlatformName() {
        return this.platformConfig.getPlatformName();
    }

    public String getStringByKey(String str) {
        return this.platformConfig.getStringByKey(str);
    }

    public final GroupConfig getGroup(String groupName,  boolean needCreate) {
        // A missing entry triggers a load attempt; on the read path with no group file nothing is
        // stored, so the file check repeats on every later read of that group.
        if (!this.groups.containsKey(groupName)) {
            ensureGroup(groupName,needCreate);
        }
        return (GroupConfig) this.groups.get(groupName);
    }

    public String getRawString(String str) {
        return platformConfig.getStringByName(str);
    }

    public int getIntByKey(String str) {
        return platformConfig.getIntByKey(str);
    }

    public int getIntValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        // Integer.MIN_VALUE marks "no group value"; ContainerBackedConfig also returns it when the
        // group has no container, so both cases fall back to the platform.
        int result = Integer.MIN_VALUE;
        if (configEntry != null && configEntry.group != null) {
            GroupConfig group = getGroup(configEntry.group, true);
            if (group != null){
                result = group.getIntValue(configEntry, configQuery);
                logVerbose(TAG + " getIntValue group=" + group + ",result=" + result);
            }
        }
        if (result == Integer.MIN_VALUE) {
            result = this.platformConfig.getIntValue(configEntry,configQuery);
            logVerbose(TAG + "getIntValue platform result=" + result);
        }
        return result;
    }

    public String hasKey(String str) {
        return this.platformConfig.getRawString(str);
    }

    public String getRawStringWithDefault(String str, String str2) {
        return platformConfig.getRawStringWithDefault(str, str2);
    }

    public String getRawNamedValue(String str) {
        return this.platformConfig.getRawNamedValue(str);
    }

    public String getStringValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        String result = null;
        if (configEntry != null && configEntry.group != null) {
            GroupConfig group = getGroup(configEntry.group, true);
            if (group != null){
                result = group.getStringValue(configEntry,configQuery);
                logVerbose(TAG + " getStringValue group=" + group + ",result=" + result);

            }
        }
        // A null from the group, including a group without a container, sends the lookup to the
        // platform.
        if (result == null) {
            result = this.platformConfig.getStringValue(configEntry,configQuery);
            logVerbose(TAG + " getStringValue platform result=" + result);
        }
        return result;
    }

    public String getStringByName(String str) {
        return platformConfig.getRawValue(str);
    }
    public final void ensureGroup(String groupName, boolean needCreate) {
        // The group is loaded and cached when its file exists, or unconditionally when needCreate
        // is false (the write path), so reads never cache a group that has no file.
        if (GroupConfig.hasGroupFile(context,groupName) || !needCreate) {
            GroupConfig groupConfig = new GroupConfig(context, groupName);
            groupConfig.load();
            groups.put(groupName, groupConfig);
            // Writes need a container even when no file was loaded; initContainer keeps a
            // container that load() already made.
            if(!needCreate)
                groupConfig.initContainer();
        }
    }
    public boolean hasPlatformKey(String str) {
        return platformConfig.hasKey(str);
    }

    public void setBooleanValue(ConfigEntry configEntry, ConfigQuery configQuery, boolean z) {
        // The entry must be non-null because its group field is read directly; passing false
        // creates, loads and caches the group even without a file.
        GroupConfig group = getGroup(configEntry.group,false);
        if (group != null)
            group.setBooleanValue(configEntry,configQuery,z);
    }

    public void setFloatValue(ConfigEntry configEntry, ConfigQuery configQuery, float f) {
        GroupConfig group = getGroup(configEntry.group,false);
        if (group != null)
            group.setFloatValue(configEntry,configQuery,f);
    }

    public void setIntValue(ConfigEntry configEntry, ConfigQuery configQuery, int i) {
        GroupConfig group = getGroup(configEntry.group,false);
        if (group != null)
            group.setIntValue(configEntry,configQuery,i);
    }

    public void setStringValue(ConfigEntry configEntry, ConfigQuery configQuery, String str) {
        GroupConfig group = getGroup(configEntry.group,false);
        if (group != null)
            group.setStringValue(configEntry,configQuery,str);
    }
}
