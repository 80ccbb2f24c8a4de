/*
 * Contract for the nodes of a config tree. ConfigStore builds trees of Container and
 * ContainerGroup nodes from XML and writes them back, using isContainer to choose which writer
 * handles a node.
 */
package xmlconfig;

import java.util.List;

public interface ConfigNode {
    List getChildrenByName(String name);

    int getInt(String key);

    float getFloat(String key);

    String getString(String key);

    Boolean getBoolean(String key);

    Item getItem(String key);

    String getLocale();

    List getChildren();

    boolean containsNode(ConfigNode child);

    boolean removeNode(ConfigNode child);

    void addItem(Item item);

    String getName();

    void setName(String name);


    boolean isContainer();

    List getItems();

    ConfigNode findNode(String name, String locale);

    void addNode(ConfigNode node);

}
