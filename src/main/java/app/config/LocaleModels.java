package app.config;

import static log.QvaLog.logError;
import static log.QvaLog.logVerbose;

import com.sysalix.voice.activation.configuration.ModelSelector.Priority;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps locale-to-model-name maps per priority and flattens them into mergedModels. putModel fills
 * the per-priority maps, then mergeAll must be called. It copies LOW, MIDDLE and HIGH in that
 * order, so a higher priority overwrites a lower one for the same locale. It then drops models
 * whose names end differently from the en-US model's name.
 */
public final class LocaleModels {

    public final HashMap priorityMaps;
    /**
     * Result of mergeAll; it is never cleared first, so entries from an earlier merge stay unless
     * overwritten or filtered.
     */
    public final HashMap mergedModels;

    public LocaleModels() {
        priorityMaps = new HashMap();
        mergedModels = new HashMap();
    }

    public void mergeAll() {
        mergeAllPriorities();
        mergeBySuffix();
    }

    // keep only models sharing the en-US model's last three characters
    public final void mergeBySuffix() {
        String def = (String) mergedModels.get("en-US");
        if (def != null && def.length() >= 3) {
            String suffix = def.substring(def.length() - 3);
            Iterator iterator = mergedModels.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // For example, if en-US maps to "kw_V4" the suffix is "_V4": a de-DE entry "kw_V5"
                // is removed while "kw2_V4" stays.
                if (!((String) entry.getValue()).endsWith(suffix)) {
                    iterator.remove();
                }
            }

            logVerbose("mMergedLocaleModel = " + mergedModels);
            return;
        }

        // Without an en-US model of at least three characters, nothing is filtered.
        logError("modelName is invalid: " + def);
    }

    public final void mergeAllPriorities() {
        mergePriority(Priority.LOW);
        mergePriority(Priority.MIDDLE);
        mergePriority(Priority.HIGH);
    }

    public final void mergePriority(Priority priority) {
        HashMap map = (HashMap) priorityMaps.get(priority);
        if (map != null && !map.isEmpty()) {
            Set keys = map.keySet();
            Iterator iterator = keys.iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                mergedModels.put(key, map.get(key));
            }
        }
    }

    public void putModel(Priority priority, String locale, String modelFileName) {
        HashMap map = (HashMap) priorityMaps.get(priority);
        if (map == null) {
            map = new HashMap();
            priorityMaps.put(priority, map);
        }

        map.put(locale, modelFileName);
    }
}
