/*
 * Holds the user verification stage of a sound model and fills its inherited bundle with
 * verification thresholds, tolerances and scoring coefficients taken from a ConfigManager. load
 * parses a model file, keeps its first model and applies configuration at once, while
 * RenvaRelEntry builds stages directly and configures them later. applyConfig picks its config
 * entry by the uvEnabled flag fixed at construction: a platform-wide entry when true, or one
 * derived from the keyword when false.
 */
package app.renvarel;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.io.File;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;
import app.renrilin.RenvaRelHelper;

/**
 * Holds the user verification stage of a sound model and its configuration
 */
public final class UvStage extends RenvaRelHolder {

    public final String keyword;
    public final String userId;
    public final boolean uvEnabled;

    public UvStage(String userId, String keyword, boolean uvEnabled) {
        this.userId = userId;
        this.keyword = keyword;
        this.uvEnabled = uvEnabled;
    }

    public static UvStage load(String f, ConfigManager m, boolean uvEnabled) {
        BigRenvaRel bigRenvaRel = RenvaRelHelper.parseModelFromFile(new File(f));
        UvStage stage = null;
        if (bigRenvaRel != null) {
            // userId and keyword come from the parsed container, not from the caller.
            stage = new UvStage(bigRenvaRel.getUserId(), bigRenvaRel.getKeyword(), uvEnabled);
            // Only the first model is kept, and an empty list makes get(0) throw.
            RenvaRel renvaRel = (RenvaRel) bigRenvaRel.getRenvaRelList().get(0);
            stage.setRenvaRel(renvaRel);
            stage.applyConfig(m);
        }
        return stage;
    }

    // Float.MIN_VALUE marks a missing value
    public final float readFloat(ConfigManager m, ConfigEntry properties, ConfigQuery key) {
        float value = m.getFloatValue(properties, key);
        // Float.MIN_VALUE is the smallest positive float, so only that exact value maps to 0.0f
        // and negative values pass through unchanged.
        return value == Float.MIN_VALUE?0.0f:value;
    }

    // Integer.MIN_VALUE marks a missing value
    public final int readInt(ConfigManager m, ConfigEntry properties, ConfigQuery key) {
        int value = m.getIntValue(properties, key);
        return value == Integer.MIN_VALUE?0:value;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUvEnabled() {
        return uvEnabled;
    }

    public void applyConfig(ConfigManager m) {
        String rawEnglishName;
        ConfigEntry properties;
        // The flag is final, so a given stage always reads from the same branch.
        if (uvEnabled) {
            rawEnglishName = m.getPlatformName();
            // The platform name selects the entry, not the keyword, so every enabled stage on one
            // platform gets the same values.
            properties = new ConfigEntry(null, "Platform_UV", null,
                    rawEnglishName);
            bundle.putFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD.b(), readFloat(m, properties, ModelConfigurationKey.S_STAGE_UV_THRESHOLD));
            bundle.putInt(ModelConfigurationKey.UV_PRE_TOLERANCE.b(), readInt(m, properties, ModelConfigurationKey.UV_PRE_TOLERANCE));
            bundle.putInt(ModelConfigurationKey.UV_POST_TOLERANCE.b(), readInt(m, properties, ModelConfigurationKey.UV_POST_TOLERANCE));

            bundle.putFloat(ModelConfigurationKey.UV_DNNUV_ALPHA.b(), readFloat(m, properties, ModelConfigurationKey.UV_DNNUV_ALPHA));
            bundle.putFloat(ModelConfigurationKey.UV_DNNUV_BETA.b(), readFloat(m, properties, ModelConfigurationKey.UV_DNNUV_BETA));
            bundle.putFloat(ModelConfigurationKey.UV_DNNUV_GAMMA.b(), readFloat(m, properties, ModelConfigurationKey.UV_DNNUV_GAMMA));
            // Only this branch writes the keyword-command threshold; in the other branch that key
            // stays absent unless the bundle already held it.
            bundle.putFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD_KWCMD.b(), readFloat(m, properties, ModelConfigurationKey.S_STAGE_UV_THRESHOLD_KWCMD));

            bundle.putFloat(ModelConfigurationKey.UV_UV72_ALPHA.b(), readFloat(m, properties, ModelConfigurationKey.UV_UV72_ALPHA));
            bundle.putFloat(ModelConfigurationKey.UV_UV72_BETA.b(), readFloat(m, properties, ModelConfigurationKey.UV_UV72_BETA));
            bundle.putInt(ModelConfigurationKey.UV_PADDING_TYPE.b(), readInt(m, properties, ModelConfigurationKey.UV_PADDING_TYPE));
        } else {
            // Follows the same resolve chain as KeywordStage.applyConfig: the keyword is looked up
            // to a string key and then to a raw name, whose named value completes the entry.
            String stringKey = m.getStringByKey(keyword);
            String rawEnglishName2 = m.getRawString(stringKey);
            ConfigEntry configEntry = new ConfigEntry(null, rawEnglishName2, null,
                    m.getRawNamedValue(rawEnglishName2));
            // The query key for the threshold is picked from the integer stored for the string
            // key. The result is still stored under S_STAGE_UV_THRESHOLD, so readers find it under
            // one key whichever query produced it.
            ModelConfigurationKey key = ModelConfigurationKey.d(m.getIntByKey(stringKey));
            bundle.putFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD.b(), readFloat(m, configEntry, key));
            bundle.putInt(ModelConfigurationKey.UV_PRE_TOLERANCE.b(), readInt(m, configEntry, ModelConfigurationKey.UV_PRE_TOLERANCE));
            bundle.putInt(ModelConfigurationKey.UV_POST_TOLERANCE.b(), readInt(m, configEntry, ModelConfigurationKey.UV_POST_TOLERANCE));

            bundle.putFloat(ModelConfigurationKey.UV_DNNUV_ALPHA.b(), readFloat(m, configEntry, ModelConfigurationKey.UV_DNNUV_ALPHA));
            bundle.putFloat(ModelConfigurationKey.UV_DNNUV_BETA.b(), readFloat(m, configEntry, ModelConfigurationKey.UV_DNNUV_BETA));
            bundle.putFloat(ModelConfigurationKey.UV_DNNUV_GAMMA.b(), readFloat(m, configEntry, ModelConfigurationKey.UV_DNNUV_GAMMA));

            bundle.putFloat(ModelConfigurationKey.UV_UV72_ALPHA.b(), readFloat(m, configEntry, ModelConfigurationKey.UV_UV72_ALPHA));
            bundle.putFloat(ModelConfigurationKey.UV_UV72_BETA.b(), readFloat(m, configEntry, ModelConfigurationKey.UV_UV72_BETA));
            bundle.putInt(ModelConfigurationKey.UV_PADDING_TYPE.b(), readInt(m, configEntry, ModelConfigurationKey.UV_PADDING_TYPE));
        }
    }

    public void setRenvaRel(RenvaRel renvaRel) {
        this.renvaRel = renvaRel;
    }
}
