/*
 * Named config value with its type, built from an Item element's attributes and written back as
 * one by ConfigStore.
 */
package xmlconfig;

import com.sysalix.voice.activation.xmlhelper.Type;

public class Item {
    public Type type;
    public String value;
    public String name;

    public Item(String name, String value, String type) {
        this.name = name;
        this.value = value;
        // readConfig uses this constructor, which turns the attribute string into a Type through
        // Type.fromString.
        this.type = Type.fromString(type);
    }

    public Item(String name, String value, Type type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The type is left out of this text.
        return "ITEM:" + name + ":" + value;
    }
}
