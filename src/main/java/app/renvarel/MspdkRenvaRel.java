/*
 * Builds a holder for the 1.5-stage PDK entry of a keyword model. It starts either from an already
 * parsed BigRenvaRel plus a settings Bundle, or from a model file plus a ConfigManager. Name,
 * keyword and locale come from the model name through CombinedRenvaRel's parse helpers. fromBundle
 * copies the stage thresholds and tolerances immediately, while fromFile leaves the bundle empty,
 * so loadConfig must follow, as ModelFactory.createMspdk does.
 */
package app.renvarel;

import log.QvaLog;

import android.os.Bundle;
import android.text.TextUtils;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.io.File;
import java.util.List;

import app.config.ConfigEntry;
import app.config.ConfigManager;

import app.renrilin.RenvaRelHelper;

/**
 * Holds the 1.5-stage PDK entry in the inherited renvaRel and its settings in the inherited
 * bundle.
 */
public final class MspdkRenvaRel extends RenvaRelHolder {
    /**
     * Holds the bundle's file name when built by fromBundle, but the full path when built by
     * fromFile.
     */
    public String fileName;
    public String name;
    public String keyword;
    public String locale;

    public MspdkRenvaRel() {
    }

    public static MspdkRenvaRel fromBundle(BigRenvaRel model, Bundle bundle) {
        QvaLog.logSevere("QVS create MSPDKRenvaRel");
        if (model != null) {
            MspdkRenvaRel ms = new MspdkRenvaRel();

            String modelName = bundle.getString("RenvaRel.fileName");
            ms.fileName = modelName;
            ms.name = modelName;
            ms.keyword = CombinedRenvaRel.parseKeyword(modelName);
            ms.locale = CombinedRenvaRel.parseLocale(modelName);

            // Only an entry tagged SML_ID_SVA_1P5_STAGE_PDK is kept, and the first match wins. A
            // model without one yields null rather than a half-filled holder.
            for (RenvaRel smd : (List<RenvaRel>) model.getRenvaRelList()) {
                if (ConfigurationId.SML_ID_SVA_1P5_STAGE_PDK
                        .equals(smd.getConfigurationId())) {
                    ms.renvaRel = smd;
                    break;
                }
            }
            if (ms.renvaRel == null) {
                QvaLog.logSevere("QVS no ms model");
                return null;
            }

            // Thresholds are written only when the string is non-empty, so the key may be absent.
            // Both tolerances are always written, as 0 when the source bundle lacks them.
            String thresholds = bundle.getString("1p5StageKW.threshold");
            if (!TextUtils.isEmpty(thresholds)) {
                int[] thresholdsArray = parseThresholds(thresholds);
                ms.bundle.putIntArray(ModelConfigurationKey.M_STAGE_KW_THRESHOLDS.b(),
                        thresholdsArray);
            }
            ms.bundle.putInt(ModelConfigurationKey.KW_PRE_TOLERANCE.b(),
                    bundle.getInt("1p5StageKW.preTolerance"));
            ms.bundle.putInt(ModelConfigurationKey.KW_POST_TOLERANCE.b(),
                    bundle.getInt("1p5StageKW.postTolerance"));
            QvaLog.logSevere("QVS MSPDKRenvaRel configuration:" + ms.bundle);
            return ms;
        } else {
            return null;
        }
    }

    public static MspdkRenvaRel fromFile(String path, ConfigManager configuration) {
        MspdkRenvaRel model = null;
        // No stage search happens here: the first entry of the parsed list is taken as the PDK
        // entry.
        BigRenvaRel bigRenvaRel = RenvaRelHelper.parseModelFromFile(new File(path));
        if (bigRenvaRel != null) {
            model = new MspdkRenvaRel();
            model.fileName = path;

            // For "/data/hey_en_US_v1.uim" the name becomes "hey_en_US_v1", with keyword "hey" and
            // locale "en_US". fileName keeps the full path.
            String modelName = CombinedRenvaRel.parseFileName(path);
            model.name = modelName;
            model.keyword = CombinedRenvaRel.parseKeyword(modelName);
            model.locale = CombinedRenvaRel.parseLocale(modelName);
            model.renvaRel = (RenvaRel) bigRenvaRel.getRenvaRelList().get(0);
        }
        return model;

    }

    /**
     * Same rule as CombinedRenvaRel.parseThresholds: a bad item leaves it and later slots 0.
     */
    public static int[] parseThresholds(String thresholds) {
        String[] split = thresholds.split(",");
        int[] thresholdsArray = new int[split.length];
        try {
            for (int i = 0; i < split.length; i++) {
                thresholdsArray[i] = Integer.parseInt(split[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thresholdsArray;
    }

    public String getName() {
        return name;
    }

    public final int readInt(ConfigManager configuration, ConfigEntry cEntry, ModelConfigurationKey key) {
        int value = configuration.getIntValue(cEntry, key);
        // Integer.MIN_VALUE marks an unset value and becomes 0.
        if (value == Integer.MIN_VALUE) {
            value = 0;
        }
        return value;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLocale() {
        return locale;
    }

    public String getFileName() {
        return fileName;
    }

    public void loadConfig(ConfigManager configuration) {
        // The rule name is looked up for the keyword, with the locale passed as the default. With
        // keyword and locale it selects the entry for both the thresholds and the tolerances.
        String ruleName = configuration.getRawStringWithDefault(keyword, locale);
        ConfigEntry cEntry = new ConfigEntry(null, keyword, locale, ruleName);

        String str = configuration.getStringValue(cEntry, ModelConfigurationKey.M_STAGE_KW_THRESHOLDS);
        // An empty or missing string leaves any array already in the bundle untouched rather than
        // clearing it.
        if (!TextUtils.isEmpty(str)) {
            bundle.putIntArray(ModelConfigurationKey.M_STAGE_KW_THRESHOLDS.b(), parseThresholds(str));
        }
        bundle.putInt(ModelConfigurationKey.KW_PRE_TOLERANCE.b(),
                readInt(configuration, cEntry, ModelConfigurationKey.KW_PRE_TOLERANCE));
        bundle.putInt(ModelConfigurationKey.KW_POST_TOLERANCE.b(),
                readInt(configuration, cEntry, ModelConfigurationKey.KW_POST_TOLERANCE));
    }
}
