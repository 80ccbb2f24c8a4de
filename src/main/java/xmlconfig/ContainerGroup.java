/*
 * Branch node of the config tree. It holds child nodes in insertion order plus an index of those
 * children keyed by locale, and answers every item lookup with a sentinel. addNode and removeNode
 * keep the list and the index in step, and all membership checks go through isSameNode, so two
 * nodes with the same case-insensitive name and the same locale count as one. findNode searches
 * this group first and then its subtree depth first.
 */
package xmlconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContainerGroup implements ConfigNode {

    /**
     * Insertion order is kept, and ConfigStore writes the children in this order.
     */
    public List children = new ArrayList();
    public String name = null;
    public String locale = null;
    // Children grouped by their locale.
    public HashMap childrenByName = new HashMap();

    public ContainerGroup() {

    }

    @Override
    public List getChildrenByName(String name) {
        // Looks the argument up in the locale index. When no child has that key it returns null,
        // not an empty list.
        return (List) childrenByName.get(name);
    }

    @Override
    public int getInt(String key) {
        // A group holds no items, so every getter returns a sentinel. Here it is
        // Integer.MIN_VALUE; getFloat returns Float.MIN_VALUE, which is the smallest positive
        // float, not a negative value.
        return Integer.MIN_VALUE;
    }

    @Override
    public float getFloat(String key) {
        return Float.MIN_VALUE;
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public Boolean getBoolean(String key) {
        return null;
    }

    @Override
    public Item getItem(String key) {
        return null;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public boolean containsNode(ConfigNode node) {
        if (node == null) {
            return false;
        }
        Iterator iterator = children.iterator();

        while (iterator.hasNext()) {
            ConfigNode child = (ConfigNode) iterator.next();
            if (isSameNode(child, node)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeNode(ConfigNode node) {
        // The containsNode check lets a missing node return false before the list is walked.
        if (!containsNode(node)) {
            return false;
        }
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            ConfigNode child = (ConfigNode) iterator.next();
            if (isSameNode(child, node)) {
                iterator.remove();
                // The index entry is found through the stored child's locale. A list that becomes
                // empty is removed from the map, so getChildrenByName then returns null instead of
                // an empty list.
                List indexed = (List) childrenByName.get(child.getLocale());
                if (indexed != null) {
                    indexed.remove(child);
                    if (indexed.isEmpty()) {
                        childrenByName.remove(child.getLocale());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * addItem does nothing, because groups hold nodes only.
     */
    @Override
    public void addItem(Item item) {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public ContainerGroup(String name) {
        this.name = name;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public List getItems() {
        return null;
    }

    @Override
    public ConfigNode findNode(String name, String locale) {
        // A null or blank name matches nothing and returns null before any comparison.
        if (name == null || name.trim().isEmpty()) return null;
        // The group checks itself first and then each child in order, and the first hit wins. An
        // outer group named "Audio" with locale "en" is returned before an equal nested group,
        // even when the lookup is "AUDIO".
        if (name.equalsIgnoreCase(getName())) {
            if (getLocale() == null && locale == null) {
                return this;
            } else if (TextUtils.equals(getLocale(), locale)) {
                return this;
            }
        }
        for (ConfigNode child : (List<ConfigNode>) children) {
            ConfigNode node = child.findNode(name, locale);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void addNode(ConfigNode node) {
        if (node == null) {
            return;
        }
        // A node equal to this group or to an existing child is ignored without notice, so no two
        // children ever share a name and locale.
        if (isSameNode(this, node)) return;
        for (ConfigNode child : (List<ConfigNode>) children) {
            if (isSameNode(node, child)) return;
        }
        children.add(node);
        // Children with a null locale go into the list but never into the index.
        if (node.getLocale() != null) {
            List childrenByName = (ArrayList) this.childrenByName.get(node.getLocale());
            if (childrenByName == null) {
                childrenByName = new ArrayList();
            }
            childrenByName.add(node);
            // put is needed for a newly created list and simply replaces an existing list with
            // itself.
            this.childrenByName.put(node.getLocale(), childrenByName);
        }
    }

    // Nodes match on case-insensitive name and equal locale.
    public final boolean isSameNode(ConfigNode node1, ConfigNode node2) {
        // Example: "Audio"/"en" and "AUDIO"/"en" match, and so do "Audio"/null and "audio"/null,
        // but "Audio"/null does not match "Audio"/"en".
        if (node1 == node2) return true;

        if (node1 == null || node2 == null) return false;

        // A node whose name is null matches nothing except the same reference.
        if (node1.getName() == null || !node1.getName().equalsIgnoreCase(node2.getName())) {
            return false;
        }

        if (node1.getLocale() == null && node2.getLocale() == null) {
            return true;
        } else {
            return TextUtils.equals(node1.getLocale(), node2.getLocale());
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Nested groups print recursively, with each child on its own line inside braces.
        sb.append("ContainerGroup[name= " + getName() + " locale=" + getLocale() + "]{\n");

        List<ConfigNode> children = getChildren();
        for (ConfigNode child : children) {
            sb.append(child.toString());
            sb.append('\n');
        }
        sb.append("}");
        return sb.toString();
    }
}
