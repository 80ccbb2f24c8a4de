/*
 * Forwards the entry-based ConfigSource getters to an ActivationConfigManager held in container,
 * which subclasses create. When no container exists, each typed getter returns its "no value"
 * marker instead (Integer.MIN_VALUE, null or Float.MIN_VALUE), so a caller can fall back to
 * another source. Loading and the name- and key-based lookups are left to subclasses.
 */
package app.config;

import static log.QvaLog.logVerbose;

import java.util.HashMap;

import voice.activation.store.ActivationConfigManager;

public abstract class ContainerBackedConfig implements ConfigSource {
    public static final String TAG = "b";
    /**
     * Stays null until a subclass assigns it; the typed getters check for null, but getRawString,
     * getRawValue and getWhiteListApps read it directly and need it set.
     */
    public ActivationConfigManager container;

    @Override
    public int getIntValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        logVerbose(TAG + " getIntValue mContainer " + container);
        if (container == null)
            return Integer.MIN_VALUE;
        return container.getIntValue(configEntry, configQuery);
    }

    @Override
    public String getStringValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        logVerbose(TAG + " getStringValue mContainer " + container);
        if (container == null)
            return null;
        return container.getStringValue(configEntry, configQuery);
    }

    @Override
    public Boolean getBooleanValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        logVerbose(TAG + " getBooleanValue mContainer " + container);
        if (container == null)
            return null;
        return container.getBooleanValue(configEntry, configQuery);
    }

    @Override
    public String getRawString(String str) {
        return container.getKeywordName(str);
    }

    @Override
    public String getRawValue(String str) {
        return container.getWhiteAppValue(str);
    }

    @Override
    public float getFloatValue(ConfigEntry configEntry, ConfigQuery configQuery) {
        logVerbose(TAG + " getFloatValue mContainer " + container);
        if (container == null)
            return Float.MIN_VALUE;
        return container.getFloatValue(configEntry, configQuery);
    }

    public HashMap getWhiteListApps() {
        HashMap whiteApps = container.getWhiteAppMap();
        // Returned as a new HashMap, so a caller's changes do not reach the map the container
        // handed out.
        HashMap finalWhiteApps = new HashMap(whiteApps);
        logVerbose(TAG + " final getWhiteListApps whiteApps " + finalWhiteApps);
        return finalWhiteApps;
    }
}
