/*
 * Holds the settings of one named group, read from qvaconfig_v4.xml in a folder named after the
 * group under the app's files directory. load() creates the backing container only when that file
 * exists. The setters create an empty container on demand, so a group can take writes with no
 * file. Reads come from ContainerBackedConfig and return its "no value" markers while no container
 * exists. Lookups that only a platform source supports are rejected with
 * UnsupportedOperationException.
 */
package app.config;

import static log.QvaLog.logVerbose;

import android.content.Context;

import com.sysalix.voice.activation.configuration.ModelSelector.Priority;

import voice.activation.store.ActivationConfigManager;

import xmlconfig.FileSource;

public class GroupConfig extends ContainerBackedConfig {
    public static final String TAG2 = "e";

    public Context context;
    public String groupName;

    public GroupConfig(Context context, String groupName) {
        this.context = context;
        this.groupName = groupName;

    }

    public static boolean hasGroupFile(Context context, String group) {
        // Builds the same path as load(), e.g. group "g1" gives <filesDir>/g1/qvaconfig_v4.xml;
        // the two must stay in sync, or ConfigManager would cache groups whose file load() cannot
        // find.
        return ConfigPaths.fileExists(context.getFilesDir() + "/" + group + "/qvaconfig_v4.xml");
    }

    @Override
    public void load() {
        String filePath = this.context.getFilesDir() + "/" + this.groupName + "/qvaconfig_v4.xml";
        if (ConfigPaths.fileExists(filePath)) {
            // Each successful call replaces any existing container, so values set in memory before
            // load() are no longer reachable from this group.
            this.container = new ActivationConfigManager(this.context);
            this.container.loadFile(new FileSource(filePath,true), Priority.IGNORE);
        }
    }

    @Override
    public int getIntByKey(String key) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public String getStringByKey(String key) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public String getPlatformName() {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public String getRawStringWithDefault(String str, String str2) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public boolean hasKey(String str) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public String getRawNamedValue(String str) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public String getStringByName(String str) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    @Override
    public String getStringByNameWithDefault(String str, String str2) {
        throw new UnsupportedOperationException("not platform configuration");
    }

    /**
     * Has the same effect as ensureContainer; ConfigManager calls it right after load() on the
     * write path so the group has a container even without a file.
     */
    public void initContainer() {
        if(container == null){
            container = new ActivationConfigManager(this.context);
        }
    }

    public final void ensureContainer() {
        if(container == null){
            container = new ActivationConfigManager(this.context);
        }
    }

    public void setBooleanValue(ConfigEntry configEntry, ConfigQuery configQuery, boolean z) {
        logVerbose(TAG2 + " setBooleanValue mContainer " + container);
        // Must run before the write, because without a loaded file no container exists yet and the
        // next line would dereference null.
        ensureContainer();
        this.container.setBooleanValue(configEntry,configQuery,z);
    }

    public void setFloatValue(ConfigEntry configEntry, ConfigQuery configQuery, float f) {
        logVerbose(TAG2 + " setFloatValue mContainer " + container);
        ensureContainer();
        this.container.setFloatValue(configEntry,configQuery,f);
    }

    public void setIntValue(ConfigEntry configEntry, ConfigQuery configQuery, int i) {
        logVerbose(TAG2 + " setIntValue mContainer " + container);
        ensureContainer();
        this.container.setIntValue(configEntry,configQuery,i);
    }

    public void setStringValue(ConfigEntry configEntry, ConfigQuery configQuery, String str) {
        logVerbose(TAG2 + " setStringValue mContainer " + container);
        ensureContainer();
        this.container.setStringValue(configEntry,configQuery,str);
    }
}
