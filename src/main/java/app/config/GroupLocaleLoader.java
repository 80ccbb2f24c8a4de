/*
 * Collects, for each child node name, which model file to use for each locale at each priority.
 * loadLocaleModels may run several times, once per configuration tree and priority, adding into
 * one shared LocaleModels per name. mergeAll then has each LocaleModels combine its priorities and
 * filter its models.
 */
package app.config;

import com.sysalix.voice.activation.configuration.ModelSelector.Priority;

import xmlconfig.ConfigNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class GroupLocaleLoader {
    /**
     * Maps a child node name to its LocaleModels; entries are added but never removed here.
     */
    public final HashMap groupLocales;

    public GroupLocaleLoader() {
        this.groupLocales = new HashMap();
    }

    public void mergeAll() {
        Iterator iterator = groupLocales.values().iterator();

        while (iterator.hasNext()) {
            LocaleModels models = (LocaleModels) iterator.next();
            if (models != null) {
                models.mergeAll();
            }
        }

    }

    public void loadLocaleModels(ConfigNode node, Priority priority) {
        Iterator iterator = node.getChildren().iterator();
        while (iterator.hasNext()) {
            ConfigNode child = (ConfigNode) iterator.next();
            // Children containing any of the listed nodes are skipped; only the remaining children
            // contribute models.
            if (child != null && child.findNode("Keywords", null) == null &&
                child.findNode("WhiteList", null) == null &&
                child.findNode("Default", null) == null &&
                child.findNode("Platform_UV", null) == null &&
                child.findNode("63ff0ae5", null) == null &&
                child.findNode("85d40f70", null) == null &&
                child.findNode("cc5c9716", null) == null &&
                child.findNode("Overlay_KwGroup", null) == null) {
                LocaleModels localeModels = (LocaleModels) groupLocales.get(child.getName());
                if (localeModels == null) {
                    localeModels = new LocaleModels();
                    groupLocales.put(child.getName(), localeModels);
                }
                ConfigNode childNode = null;
                List children = child.getChildren();
                Iterator iterator1 = children.iterator();
                while (iterator1.hasNext()) {
                    childNode = (ConfigNode) iterator1.next();
                    if (childNode != null && childNode.getLocale() != null) {
                        // Only grandchildren with a locale and a name ending in V4 or V5 count,
                        // e.g. "hey_V4" with locale en-US maps en-US to "hey_V4" at this priority;
                        // a later match with the same locale overwrites it.
                        if (childNode.getName().endsWith("V4") || childNode.getName().endsWith("V5")) {
                            localeModels.putModel(priority, childNode.getLocale(), childNode.getName());
                        }
                    }
                }
            }
        }
    }
}
