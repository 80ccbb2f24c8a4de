/*
 * Holds one keyword's device settings: antispoof enable and threshold, history buffer and pre-roll
 * durations, and stage bypass. They are read from the dispatcher's configuration source as soon as
 * the object is built. loadConfig fills the public fields, and toBundle copies them into an
 * Android Bundle under the matching device keys. The Bundle therefore reflects whatever loadConfig
 * last read or a caller later assigned to the fields.
 */
package app.modelgroup;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;

import engine.ActivationServices;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;

/** Provides configuration-related data for a ModelGroup instance.
 */
public final class ModelGroupConfig {
    public boolean antispoofEnabled;
    public float antispoofThreshold;
    public int historyBufferDuration;
    public int preRollDuration;
    public boolean sStageBypass;

    public final String keyword;
    public final String locale;
    public final ConfigManager configSource;

    public ModelGroupConfig(String keyword, String locale) {
        this.keyword = keyword;
        this.locale = locale;
        // Must be assigned before loadConfig runs, since every read goes through it; this is why
        // loadConfig is called last in the constructor.
        this.configSource = ActivationServices.getDispatcher();

        loadConfig();
    }

    /** Returns the configuration as a Bundle. */
    public Bundle toBundle() {
        // Uses the same device keys that CombinedRenvaRel writes for the buffer durations.
        Bundle b = new Bundle();

        b.putFloat(DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD.b(),
                   antispoofThreshold);
        b.putBoolean(DeviceConfigurationKey.UV_ANTISPOOF_ENABLE.b(),
                     antispoofEnabled);
        b.putInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION.b(),
                 historyBufferDuration);
        b.putInt(DeviceConfigurationKey.PRE_ROLL_DURATION.b(),
                 preRollDuration);
        b.putBoolean(DeviceConfigurationKey.S_STAGE_BYPASS.b(), sStageBypass);

        QvaLog.logVerbose("ModelGroupConfiguration = " + b);

        return b;
    }

    public final float readFloat(ConfigEntry configEntry, ConfigQuery key) {
        float value = configSource.getFloatValue(configEntry, key);
        // A Float.MIN_VALUE result is treated as "no value" and becomes 0. Every other value,
        // negatives included, passes through unchanged.
        if (value == Float.MIN_VALUE) {
            value = 0;
        }
        return value;
    }

    public final int readInt(ConfigEntry configEntry, ConfigQuery key) {
        int value = configSource.getIntValue(configEntry, key);
        if (value == Integer.MIN_VALUE) {
            value = 0;
        }
        return value;
    }

    public final boolean readBoolean(ConfigEntry configEntry, ConfigQuery key) {
        // Unlike readInt and readFloat, there is no sentinel mapping: the boolean from the source
        // is used as is.
        return configSource.getBooleanValue(configEntry, key);
    }

    public final boolean loadConfig() {
        boolean result = false;

        // Uses the keyword with a null locale and the "common" filter, so every locale of one
        // keyword reads the same settings. CombinedRenvaRel reads its buffer durations from an
        // entry built the same way.
        ConfigEntry configEntry = new ConfigEntry(null, keyword, null, "common");
        antispoofThreshold =
            readFloat(configEntry, DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD);
        antispoofEnabled =
            readBoolean(configEntry, DeviceConfigurationKey.UV_ANTISPOOF_ENABLE);
        historyBufferDuration =
            readInt(configEntry, DeviceConfigurationKey.HISTORY_BUFFER_DURATION);
        preRollDuration =
            readInt(configEntry, DeviceConfigurationKey.PRE_ROLL_DURATION);
        sStageBypass = readBoolean(configEntry, DeviceConfigurationKey.S_STAGE_BYPASS);

        // Set unconditionally once the five reads return, so callers never see false from this
        // method.
        result = true;

        return result;
    }
}
