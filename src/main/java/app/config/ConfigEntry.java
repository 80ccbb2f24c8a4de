/*
 * Plain mutable holder for one configuration entry's group, key, value and name; ConfigManager
 * uses the group field to choose the group layer.
 */
package app.config;

public class ConfigEntry {
    public String group;
    public String key;
    public String value;
    public String name;

    public ConfigEntry(String group, String name, String key, String value) {
        this.group = group;
        this.key = key;
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return group + "," + key + "," + value + "," + name;
    }
}
