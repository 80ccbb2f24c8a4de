/*
 * Declares one configuration source: load() fills it, entry-based getters return a typed value for
 * a ConfigEntry and ConfigQuery pair, and the rest look values up by one string.
 */
package app.config;

public interface ConfigSource {
    int getIntByKey(String str);

    int getIntValue(ConfigEntry configEntry, ConfigQuery configQuery);

    void load();

    boolean hasKey(String str);

    String getPlatformName();

    String getRawString(String str);

    String getRawValue(String str);

    String getRawStringWithDefault(String str, String str2);

    String getRawNamedValue(String str);

    String getStringByKey(String str);

    String getStringValue(ConfigEntry configEntry, ConfigQuery configQuery);

    String getStringByName(String str);

    String getStringByNameWithDefault(String str, String str2);

    /**
     * Boxed so that null can mean no value, which ConfigManager relies on.
     */
    Boolean getBooleanValue(ConfigEntry configEntry, ConfigQuery configQuery);

    float getFloatValue(ConfigEntry configEntry, ConfigQuery configQuery);
}
