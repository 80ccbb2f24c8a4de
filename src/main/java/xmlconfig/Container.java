package xmlconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Node that holds typed items and no other nodes. The typed getters parse the value of the named
 * item and return the same not-set markers as ContainerGroup (MIN_VALUE or null) when it is
 * missing or does not parse.
 */
public class Container implements ConfigNode {

    public List items = new ArrayList();
    public String name = null;
    public String locale = null;

    public Container() {

    }

    public Container(String name) {
        this.name = name;
    }

    public Container(String name, String locale) {
        this.name = name;
        this.locale = locale;
    }

    /**
     * A container has no child nodes.
     */
    @Override
    public List getChildrenByName(String name) {
        return null;
    }

    /**
     * Decimal, or hexadecimal with a "0x" prefix as RenvaRelManager writes its MagicNumber.
     */
    @Override
    public int getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return Integer.MIN_VALUE;
        }
        try {
            value = value.trim();
            if (value.startsWith("0x") || value.startsWith("0X")) {
                return (int) Long.parseLong(value.substring(2), 16);
            }
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public float getFloat(String key) {
        String value = getString(key);
        if (value == null) {
            return Float.MIN_VALUE;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return Float.MIN_VALUE;
        }
    }

    @Override
    public String getString(String key) {
        Item item = getItem(key);
        return item == null ? null : item.getValue();
    }

    @Override
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /**
     * The first item with this name.
     */
    @Override
    public Item getItem(String key) {
        if (key == null) {
            return null;
        }
        for (Item item : (List<Item>) items) {
            if (key.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public List getChildren() {
        return new ArrayList();
    }

    @Override
    public boolean containsNode(ConfigNode child) {
        return false;
    }

    @Override
    public boolean removeNode(ConfigNode child) {
        return false;
    }

    @Override
    public void addItem(Item item) {
        if (item != null) {
            items.add(item);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * True marks this as a container, so the writers in ConfigStore emit a Container tag for it.
     */
    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public List getItems() {
        return items;
    }

    /**
     * Matches this container itself: case-insensitive name and equal locale.
     */
    @Override
    public ConfigNode findNode(String name, String locale) {
        if (name == null || name.trim().isEmpty()) return null;
        if (name.equalsIgnoreCase(getName()) && TextUtils.equals(getLocale(), locale)) {
            return this;
        }
        return null;
    }

    /**
     * A container holds no nodes; the node is not added.
     */
    @Override
    public void addNode(ConfigNode node) {

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Container[name= " + getName() + " locale=" + getLocale() + "]{");
        for (Object item : items) {
            sb.append(item.toString());
            sb.append(' ');
        }
        sb.append("}");
        return sb.toString();
    }
}
