/*
 * Builds a layered voice-activation configuration and answers lookups through a model manager
 * built from it. load() reads up to three XML sources into the inherited container at low, middle
 * and high priority, and records the white-listed apps after the first two steps. It then filters
 * and merges the container and creates engine from it. Every lookup first checks isUnavailable()
 * and engine.isAvailable(), and returns null, -1 or false when either check fails. load() must run
 * before any lookup that reaches engine.isAvailable(), because engine stays null until then.
 */
package app.config;

import log.QvaLog;

import android.content.Context;

import com.sysalix.voice.activation.configuration.ModelSelector;
import com.sysalix.voice.activation.configuration.onevoice.OneVoiceModelManager;

import voice.activation.store.ActivationConfigManager;
import xmlconfig.AssetSource;
import xmlconfig.FileSource;

import java.util.HashMap;

public class PlatformConfiguration extends ContainerBackedConfig {

    public GroupLocaleLoader listener = null;
    public Context context = null;
    public OneVoiceModelManager engine = null;
    public HashMap defaultMap = null;
    public HashMap trainingMap = null;

    public PlatformConfiguration(Context ctx) {
        context = ctx;
        // The container is created first so the listener can be attached to it before any source
        // is loaded.
        container = new ActivationConfigManager(ctx, true);
        listener = new GroupLocaleLoader();
        container.setListener(listener);
    }

    @Override
    public void load() {
        QvaLog.logVerbose("PlatformConfiguration initContainer");

        // Built-in asset at lowest priority; loadAssetConfig skips it when no stream can be
        // opened.
        loadAssetConfig("qvaconfig_v4.xml",
                ModelSelector.Priority.LOW);
        // Holds the white-list as it stands after only the built-in asset, for the comparison in
        // isUnavailable().
        trainingMap = getWhiteListApps();

        // Optional on-disk file at middle priority, read only when the path exists.
        loadConfigIfPresent(ConfigPaths.qvaConfigV4Path,
                ModelSelector.Priority.MIDDLE);
        // Holds the white-list after the optional file as well; differs from trainingMap only if
        // that file adds apps.
        defaultMap = getWhiteListApps();

        // This path is opened through the asset manager rather than as a file, and it wins over
        // both earlier sources.
        loadAssetConfig(ConfigPaths.hashedQvaConfigV4Path,
                ModelSelector.Priority.HIGH);

        // Filtering and merging run once, after all three loads, so they see the final layered
        // contents.
        container.filterKeywords();
        listener.mergeAll();

        // The engine is built last from the filled container; building it earlier would freeze an
        // incomplete configuration.
        createEngine(container);
    }

    @Override
    public int getIntByKey(String s) {
        // -1 means the keyword is unsupported or the configuration is unavailable.
        int ret = -1;
        if (hasKey(s)) {
            ret = engine.getIndexOfClientGroup(s);
        }
        return ret;
    }

    @Override
    public String getStringByKey(String s) {
        String ret = null;
        if (!isUnavailable() && engine.isAvailable()) {
            ret = engine.getGroupByKeyword(s);
        }
        return ret;
    }

    @Override
    public String getPlatformName() {
        String ret = null;
        if (!isUnavailable() && engine.isAvailable()) {
            ret = engine.getGeneralUvModel();
        }
        return ret;
    }

    @Override
    public String getRawString(String s) {
        // Unsupported keywords fall back to the superclass lookup instead of returning null.
        if (hasKey(s)) {
            return engine.getKeywordByGroup(s);
        }
        return super.getRawString(s);
    }

    @Override
    public String getRawStringWithDefault(String s, String def) {
        String ret = null;
        if (!isUnavailable() && engine.isAvailable()) {
            ret = engine.getMsModel(s, def);
        }
        return ret;
    }

    /**
     * The gate used by the key-based lookups: false when unavailable, when the engine reports not
     * available, or when the keyword is not supported.
     */
    @Override
    public boolean hasKey(String s) {
        if (isUnavailable()) {
            return false;
        }
        if (!engine.isAvailable()) {
            return false;
        }
        return engine.isSupportedKeyword(s);
    }

    @Override
    public String getRawNamedValue(String s) {
        String ret = null;
        if (!isUnavailable() &&
                engine.isAvailable()) {
            ret = engine.getSsUvModel(s);
        }
        return ret;
    }

    @Override
    public String getStringByName(String name) {
        String ret = null;
        if (hasKey(name)) {
            ret = engine.getGroupKeyword(name);
        }
        return ret;
    }

    @Override
    public String getStringByNameWithDefault(String name, String def) {
        String ret = null;
        if (!isUnavailable() && engine.isAvailable()) {
            ret = engine.getFsModel(name, def);
        }
        return ret;
    }

    public final void createEngine(ActivationConfigManager configs) {

        engine = new OneVoiceModelManager(configs);
    }

    // Unavailable if qvaConfigPath exists, or if only the second-loaded config lists white-listed apps.
    public final boolean isUnavailable() {
        if (ConfigPaths.fileExists(ConfigPaths.qvaConfigPath)) {
            return true;
        }

        // Example: an empty trainingMap with a one-entry defaultMap gives true; when both are
        // empty or both are non-empty it gives false; a null defaultMap gives false.
        return (trainingMap == null || trainingMap.isEmpty()) &&
                defaultMap != null && !defaultMap.isEmpty();
    }

    /**
     * Missing or unreadable assets are skipped silently, leaving the lower-priority layers in
     * effect.
     */
    public final void loadAssetConfig(String asset,
                                 ModelSelector.Priority priority) {
        AssetSource source = new AssetSource(
                context.getAssets(), asset);
        if (source.getInputStream() != null) {
            container.loadContainer(source, priority);
        }
    }

    public final void loadConfigIfPresent(String path,
                                     ModelSelector.Priority priority) {
        if (ConfigPaths.fileExists(path)) {
            // The file source is built with false as its flag and loaded at the given priority.
            container.loadFile(new FileSource(path, false), priority);
        }
    }
}
