/*
 * Holds the keyword stage of a sound model and fills its inherited bundle with the second-stage
 * keyword threshold and the pre and post tolerances. The values come from a ConfigManager lookup
 * in applyConfig or, through applyBundle, from a bundle the caller has already built, and both
 * paths write into the same bundle.
 */
package app.renvarel;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import app.config.ConfigEntry;
import app.config.ConfigManager;

/**
 * Represents the 2nd stage configuration for Keyword
 */
public final class KeywordStage extends RenvaRelHolder {

    /**
     * RenvaRelEntry sets this to the 8-character hash suffix followed by the part of the parsed
     * file name from its first underscore.
     */
    public final String keyword;
    public final String locale;
    /**
     * RenvaRelEntry passes the 8-character keyword hash suffix here rather than a user id, and
     * applyConfig uses it as its lookup key.
     */
    public final String userId;

    public KeywordStage(String userId, String keyword, String locale) {
        this.userId = userId;
        this.keyword = keyword;
        this.locale = locale;
    }

    // Integer.MIN_VALUE marks a missing value
    private int readInt(ConfigManager m, ConfigEntry properties, ModelConfigurationKey key) {
        int value = m.getIntValue(properties, key);
        return value == Integer.MIN_VALUE?0:value;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocale() {
        return locale;
    }

    public String getKeyword() {
        return keyword;
    }

    public void applyConfig(ConfigManager m) {
        // The stored id is resolved by two lookups to a raw name, which with locale and keyword
        // selects the config entry; any value that is missing is written as 0.
        String rawEnglishName = m.getStringByKey(userId);
        rawEnglishName = m.getRawString(rawEnglishName);
        ConfigEntry properties = new ConfigEntry(null, rawEnglishName, locale, keyword);
        bundle.putInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.b(), readInt(m, properties, ModelConfigurationKey.S_STAGE_KW_THRESHOLD));
        bundle.putInt(ModelConfigurationKey.KW_PRE_TOLERANCE.b(), readInt(m, properties, ModelConfigurationKey.KW_PRE_TOLERANCE));
        bundle.putInt(ModelConfigurationKey.KW_POST_TOLERANCE.b(), readInt(m, properties, ModelConfigurationKey.KW_POST_TOLERANCE));
    }

    /**
     * Takes the keyword values given by the caller (RenvaRelEntry.fromModel) into the bundle.
     */
    @Override
    public void applyBundle(Bundle bundle) {
        this.bundle.putAll(bundle);
    }

    public void setRenvaRel(RenvaRel renvaRel) {
        this.renvaRel = renvaRel;
    }
}
