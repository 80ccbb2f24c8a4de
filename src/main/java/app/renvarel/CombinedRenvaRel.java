/*
 * Wraps a first-stage keyword model together with its settings Bundle and a lazily built
 * recognition model. Two static builders fill it. fromBundle takes a parsed BigRenvaRel and a
 * Bundle with fixed string keys; fromFile parses a model file and reads settings from a
 * ConfigManager. Both leave the same Bundle keys: a threshold array or a single threshold, plus
 * the history buffer and pre-roll durations. RecognitionHelper later turns these into a keyphrase
 * model and a recognition config. Keyword and locale are split out of the model name at its
 * underscores.
 */
package app.renvarel;

import log.QvaLog;

import android.os.Bundle;
import android.text.TextUtils;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;

import app.renrilin.RecognitionModels;
import app.renrilin.RenvaRelHelper;

public final class CombinedRenvaRel {
    /**
     * Final and created empty in the constructor, so the builders only add keys to it.
     * getConfiguration returns this same instance, and changes a caller makes to it affect later
     * recognition builds.
     */
    public final Bundle configuration;
    /**
     * Null until getRecognitionModel builds it on demand or updateThresholds rebuilds it.
     */
    public RecognitionModels recognitionModel;

    public BigRenvaRel bigModel;
    public String name;
    public String path;
    public String locale;

    /**
     * Set only by fromFile: true when a non-empty threshold list was found. fromBundle leaves both
     * this flag and thresholds at their defaults.
     */
    public boolean usesThresholdArray;
    public int[] thresholds;

    public CombinedRenvaRel() {
        this.configuration = new Bundle();
    }

    public static CombinedRenvaRel fromBundle(BigRenvaRel model, Bundle bundle) {
        QvaLog.logSevere("QVS create CombinedRenvaRel");
        if (model != null) {
            // The outer model is updated first. Then the raw bytes of its first-stage entry are
            // parsed again into a separate BigRenvaRel, and only that inner model is kept as
            // bigModel.
            RenvaRelHelper.updateFirstStageData(model);

            RenvaRel stageModel = null;
            List<RenvaRel> sml = (List<RenvaRel>) model.getRenvaRelList();
            for (RenvaRel aModelList : sml) {
                if (com.sysalix.voice.activation.renvarel.ConfigurationId.SML_ID_SVA_F_STAGE
                        .equals(aModelList.getConfigurationId())) {
                    stageModel = aModelList;
                    break;
                }
            }
            BigRenvaRel fModel = RenvaRelHelper
                    .parseModelFromBuffer(ByteBuffer.wrap(stageModel.getData()));
            RenvaRelHelper.updateFirstStageData(fModel);
            CombinedRenvaRel fs = new CombinedRenvaRel();
            // The bundle's file name is stored as both path and name without stripping a directory
            // or extension. parseLocale reads the locale from that raw string.
            String string = bundle.getString("RenvaRel.fileName");
            fs.path = string;
            fs.name = string;
            fs.bigModel = fModel;
            fs.locale = parseLocale(string);
            String string1 = bundle.getString("FirstStageKW.thresholds");
            // A non-empty string such as "60,70" is stored as an int array. Otherwise the single
            // "FirstStageKW.threshold" int is stored, which is 0 when the key is absent.
            if (!TextUtils.isEmpty(string1)) {
                int[] iArray = parseThresholds(string1);
                fs.configuration.putIntArray(ModelConfigurationKey.F_STAGE_KW_THRESHOLDS.b(), iArray);
            } else {
                fs.configuration.putInt(ModelConfigurationKey.F_STAGE_KW_THRESHOLD.b(),
                        bundle.getInt("FirstStageKW.threshold"));
            }
            fs.configuration.putInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION.b(),
                    bundle.getInt("HistoryBufferDuration"));
            fs.configuration.putInt(DeviceConfigurationKey.PRE_ROLL_DURATION.b(),
                    bundle.getInt("PreRollDuration"));
            QvaLog.logSevere("QVS CombinedRenvaRel configuration" + fs.configuration);
            return fs;
        } else {
            return null;
        }
    }

    public static CombinedRenvaRel fromFile(String path, ConfigManager configuration) {
        CombinedRenvaRel model = null;
        BigRenvaRel bigRenvaRel = RenvaRelHelper.parseModelFromFile(new File(path));
        if (bigRenvaRel != null) {
            RenvaRelHelper.updateFirstStageData(bigRenvaRel);

            model = new CombinedRenvaRel();

            // For "/data/hey_en_US_v1.uim" this gives the name "hey_en_US_v1", which then yields
            // keyword "hey" and locale "en_US".
            String modelName = parseFileName(path);
            model.path = path;
            model.name = modelName;
            model.bigModel = bigRenvaRel;
            model.locale = parseLocale(modelName);
            String keyword = parseKeyword(modelName);
            // The filter is looked up for the keyword, with the locale passed as the default.
            // Together with keyword and locale it selects the entry the first-stage thresholds are
            // read from.
            String filter = configuration.getStringWithDefault(keyword, model.locale);
            ConfigEntry cEntry = new ConfigEntry(null, keyword, model.locale, filter);
            String thresholdsStr = configuration
                    .getStringValue(cEntry, ModelConfigurationKey.F_STAGE_KW_THRESHOLDS);

            if (!TextUtils.isEmpty(thresholdsStr)) {
                model.thresholds = parseThresholds(thresholdsStr);
                model.configuration
                        .putIntArray(ModelConfigurationKey.F_STAGE_KW_THRESHOLDS.b(), model.thresholds);
                model.usesThresholdArray = true;
            } else {
                model.configuration
                        .putInt(ModelConfigurationKey.F_STAGE_KW_THRESHOLD.b(),
                                readInt(configuration, cEntry, ModelConfigurationKey.F_STAGE_KW_THRESHOLD));
                model.usesThresholdArray = false;
            }

            // The buffer durations come from a keyword-wide "common" entry with no locale, so they
            // do not vary by locale.
            cEntry = new ConfigEntry(null, keyword, null, "common");
            model.configuration
                    .putInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION.b(),
                            readInt(configuration, cEntry, DeviceConfigurationKey.HISTORY_BUFFER_DURATION));

            model.configuration.putInt(DeviceConfigurationKey.PRE_ROLL_DURATION.b(),
                    readInt(configuration, cEntry, DeviceConfigurationKey.PRE_ROLL_DURATION));
            QvaLog.logSevere("create CombinedRenvaRel mConfigurations: " + model.configuration);
        }

        return model;
    }

    public static int readInt(ConfigManager configuration, ConfigEntry cEntry, ConfigQuery key) {
        int value = configuration.getIntValue(cEntry, key);
        // Integer.MIN_VALUE marks an unset value and becomes 0.
        if (value == Integer.MIN_VALUE) {
            value = 0;
        }
        return value;
    }

    public static String parseKeyword(String modelName) {
        return !TextUtils.isEmpty(modelName)
                ? modelName.substring(0, modelName.indexOf("_"))
                : null;
    }

    public static String parseLocale(String modelName) {
        return !TextUtils.isEmpty(modelName)
                ? modelName.substring(modelName.indexOf("_") + 1, modelName.lastIndexOf("_"))
                : null;
    }

    public static String parseFileName(String path) {
        return !TextUtils.isEmpty(path) && path.length() > 4
                ? path.substring(path.lastIndexOf("/") + 1, path.length() - 4)
                : null;
    }

    public static int[] parseThresholds(String thresholds) {
        String[] split = thresholds.split(",");
        int[] thresholdsArray = new int[split.length];

        // Parsing stops at the first bad item, and the slots not yet filled keep Java's default of
        // 0. So "60,x,80" gives {60, 0, 0}, and "" gives {0}.
        try {
            for (int i = 0; i < split.length; i++) {
                thresholdsArray[i] = Integer.parseInt(split[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thresholdsArray;
    }

    public void updateThresholds(int[] selection) {
        if (configuration != null) {
            // Every slot starts at 100, and only the selected indices take the parsed threshold.
            // Selection {0, 2} with thresholds {60, 70, 80, 90, 95} writes {60, 100, 80, 100,
            // 100}. A null selection writes all 100s.
            int[] thresholds_out = {100, 100, 100, 100, 100};
            if (selection != null) {
                for (int i = 0; i < selection.length; i++) {
                    thresholds_out[selection[i]] = thresholds[selection[i]];
                }
            }

            configuration
                    .putIntArray(ModelConfigurationKey.F_STAGE_KW_THRESHOLDS.b(), thresholds_out);
        }
        QvaLog.logSevere("updateQRenvaRelInfo configuration" + configuration);
        // update recognitionModel
        this.recognitionModel = RecognitionHelper.createRecognitionModel(this);
    }

    public BigRenvaRel getBigModel() {
        return bigModel;
    }

    public Bundle getConfiguration() {
        return configuration;
    }

    public RecognitionModels getRecognitionModel() {
        // Built once and cached. Later Bundle changes are not reflected here until
        // updateThresholds rebuilds the model.
        if (this.recognitionModel == null) {
            this.recognitionModel = RecognitionHelper.createRecognitionModel(this);
        }

        return this.recognitionModel;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    public String getPath() {
        return path;
    }

    public boolean usesThresholdArrayFlag() {
        return usesThresholdArray;
    }
}
