/*
 * Gathers speech-model tuning values from the dispatcher's ConfigManager into an Android Bundle
 * and hands the bundle to RenvaRelCodec. addTiuvParams fills one set and sends it with
 * setSMLTIParams. addTrainingParams and addSmlParams both go through buildSmlParams, which sends
 * its bundle with setSMLPDKParams. Each value is looked up with a ConfigEntry of keyword, package,
 * group and context string, and stored under the key's b() name. The bundle is logged at verbose
 * level just before it is handed on.
 */
package app.config;

import engine.ActivationServices;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.SmlConfigurationKey;
import com.sysalix.voice.activation.renvarel.RenvaRelCodec;

public class SmlParamsBuilder {

    /**
     * Created on the first getInstance call and reused afterward.
     */
    public static SmlParamsBuilder instance = null;
    /**
     * Prefix put in front of the bundle text in the verbose log lines.
     */
    public static final String TAG = "l";

    public static SmlParamsBuilder getInstance() {
        if (instance == null) {
            instance = new SmlParamsBuilder();
        }
        return instance;
    }

    /**
     * Training passes a null fs locale, so the AGA values come from language_country, and the
     * package is resolved through hasKey.
     */
    public void addTrainingParams(String keyword, String language_country, String uvGroup) {
        buildSmlParams(keyword, language_country, null, uvGroup, true);
    }

    /**
     * A non-null language_country_fs moves only the two AGA lookups to that locale; everything
     * else still uses language_country.
     */
    public void addSmlParams(String keyword, String language_country, String language_country_fs, String uvGroup) {
        buildSmlParams(keyword, language_country, language_country_fs, uvGroup, false);
    }

    public void addTiuvParams(String formfactor) {
        Bundle paramBundle;
        ConfigManager configs = ActivationServices.getDispatcher();
        // Keyword and group are left null, and the package slot holds "Platform_UV"; this entry,
        // keyed by form factor, supplies only the two AGA values.
        ConfigEntry uvItems = new ConfigEntry(null, "Platform_UV", null, formfactor);
        // Same package, but with the fixed context "sml_tiuv"; it supplies every frame and EPD
        // value below.
        ConfigEntry uvItemsSml = new ConfigEntry(null, "Platform_UV", null, "sml_tiuv");

        // A fresh bundle on each call, so no values carry over from an earlier call.
        paramBundle = new Bundle();
        paramBundle.putBoolean(ModelConfigurationKey.TRAINING_BENABLE_AGA.b(), configs.getBooleanValue(uvItems, ModelConfigurationKey.TRAINING_BENABLE_AGA));
        paramBundle.putFloat(ModelConfigurationKey.TRAINING_AGATARGETENROLLMENT_RMS.b(), configs.getFloatValue(uvItems, ModelConfigurationKey.TRAINING_AGATARGETENROLLMENT_RMS));

        paramBundle.putInt(SmlConfigurationKey.TRAINING_NUMGUARDFRAMESFOREPD.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.TRAINING_NUMGUARDFRAMESFOREPD));
        paramBundle.putInt(SmlConfigurationKey.TRAINING_PADDING_TYPE.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.TRAINING_PADDING_TYPE));
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_B_ENABLE_EPD_FOR_UV_72.b(), configs.getBooleanValue(uvItemsSml, SmlConfigurationKey.TRAINING_B_ENABLE_EPD_FOR_UV_72));
        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_SNR_ONSET.b(), configs.getFloatValue(uvItemsSml, SmlConfigurationKey.EPD_MIN_SNR_ONSET));
        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_SNR_LEAVE.b(), configs.getFloatValue(uvItemsSml, SmlConfigurationKey.EPD_MIN_SNR_LEAVE));
        paramBundle.putFloat(SmlConfigurationKey.EPD_SNR_FLOOR.b(), configs.getFloatValue(uvItemsSml, SmlConfigurationKey.EPD_SNR_FLOOR));
        paramBundle.putFloat(SmlConfigurationKey.EPD_SNR_THRESHOLDS.b(), configs.getFloatValue(uvItemsSml, SmlConfigurationKey.EPD_SNR_THRESHOLDS));
        paramBundle.putFloat(SmlConfigurationKey.EPD_FORGETTING_FACTOR_NOISE.b(), configs.getFloatValue(uvItemsSml, SmlConfigurationKey.EPD_FORGETTING_FACTOR_NOISE));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_FRAME_TRANSIENT_FRAME.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.EPD_NUM_FRAME_TRANSIENT_FRAME));
        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_ENERGY_FRAME_RATIO.b(), configs.getFloatValue(uvItemsSml, SmlConfigurationKey.EPD_MIN_ENERGY_FRAME_RATIO));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_MIN_FRAMES_INPHRASE.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.EPD_NUM_MIN_FRAMES_INPHRASE));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_FRAMES_INHEAD.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.EPD_NUM_FRAMES_INHEAD));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_FRAMES_INTAIL.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.EPD_NUM_FRAMES_INTAIL));
        paramBundle.putInt(SmlConfigurationKey.EPD_PRE_EMPHASIZING.b(), configs.getIntValue(uvItemsSml, SmlConfigurationKey.EPD_PRE_EMPHASIZING));
        QvaLog.logVerbose(TAG + paramBundle.toString());
        // The bundle goes to the TI setter; buildSmlParams uses the PDK setter instead.
        RenvaRelCodec.setSMLTIParams(paramBundle);
    }

    /**
     * Builds a new bundle on each call and hands it to RenvaRelCodec. Values are read from four
     * contexts: the locale context (criteria), "sml_pdk", "common", and an optional fs locale that
     * is used only for AGA.
     */
    public final void buildSmlParams(String keyword, String language_country, String language_country_fs, String uvGroup, boolean isTraining) {
        String keyWordPackage;
        Bundle paramBundle;
        ConfigManager configManager = ActivationServices.getDispatcher();
        // The two branches resolve the package string differently, and the result is placed in
        // every ConfigEntry built below.
        if(isTraining) {
            keyWordPackage = configManager.hasKey(keyword);
        } else {
            keyWordPackage = configManager.getRawString(keyword);
        }

        paramBundle = new Bundle();
        // The locale entry gives only the guard-frame count here; it is reused at the end for AGA
        // unless an fs locale replaces it.
        ConfigEntry criteria = new ConfigEntry(keyword, keyWordPackage, uvGroup, language_country);
        paramBundle.putInt(ModelConfigurationKey.TRAINING_NUMGUARDFRAMES_FOR_EPD.b(), configManager.getIntValue(criteria, ModelConfigurationKey.TRAINING_NUMGUARDFRAMES_FOR_EPD));

        // The group is dropped here, so "sml_pdk" values are shared across UV groups for this
        // keyword and package.
        ConfigEntry smlCriteria = new ConfigEntry(keyword, keyWordPackage, null, "sml_pdk");
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_FIRSTSTAGE_EPD_ENABLE.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.TRAINING_FIRSTSTAGE_EPD_ENABLE));
        paramBundle.putInt(SmlConfigurationKey.TRAINING_NUMGUARDFRAMES_FOR_FIRSTSTAGE_EPD.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.TRAINING_NUMGUARDFRAMES_FOR_FIRSTSTAGE_EPD));
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_CHECK_CHOPPED.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.TRAINING_CHECK_CHOPPED));
        paramBundle.putInt(SmlConfigurationKey.TRAINING_CHOPPING_FRAME_THRESHOLD.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.TRAINING_CHOPPING_FRAME_THRESHOLD));
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_CHECK_CLIPPED.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.TRAINING_CHECK_CLIPPED));
        paramBundle.putInt(SmlConfigurationKey.TRAINING_N_CLIPPING_THRESHOLD.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.TRAINING_N_CLIPPING_THRESHOLD));
        paramBundle.putFloat(SmlConfigurationKey.TRAINING_CLIPPING_RATIO_THRESHOLD.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.TRAINING_CLIPPING_RATIO_THRESHOLD));
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_ENABLE_ZERO_PROCESSING_FOR_PDKXS.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.TRAINING_ENABLE_ZERO_PROCESSING_FOR_PDKXS));
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_B_ENABLE_EPD_FOR_UV_72.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.TRAINING_B_ENABLE_EPD_FOR_UV_72));
        paramBundle.putInt(SmlConfigurationKey.TRAINING_N_ZEROS_PADDING_FRAMES.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.TRAINING_N_ZEROS_PADDING_FRAMES));

        // Only ENROLLMENT_UTTERANCES is read from "common"; the lookups that follow go back to
        // smlCriteria.
        ConfigEntry commonCriteria = new ConfigEntry(keyword, keyWordPackage, null, "common");
        paramBundle.putInt(DeviceConfigurationKey.ENROLLMENT_UTTERANCES.b(), configManager.getIntValue(commonCriteria, DeviceConfigurationKey.ENROLLMENT_UTTERANCES));
        paramBundle.putFloat(SmlConfigurationKey.TRAINING_SNR_THRESHOLD_FOR_NOISY_SAMPLES.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.TRAINING_SNR_THRESHOLD_FOR_NOISY_SAMPLES));
        paramBundle.putBoolean(SmlConfigurationKey.TRAINING_PCM_NORMALIZATION.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.TRAINING_PCM_NORMALIZATION));
        paramBundle.putBoolean(SmlConfigurationKey.ADA_ENABLE.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.ADA_ENABLE));
        // Each noise list is stored only when a string is configured; an absent one leaves its key
        // out of the bundle. For example, "3,5" becomes {3, 5}.
        String noiseType = configManager.getStringValue(smlCriteria, SmlConfigurationKey.ADA_CAR_NOISE);
        if (noiseType != null) {
            paramBundle.putIntArray(SmlConfigurationKey.ADA_CAR_NOISE.b(), parseIntArray(noiseType));
        }
        noiseType = configManager.getStringValue(smlCriteria, SmlConfigurationKey.ADA_MUSIC_NOISE);
        if (noiseType != null) {
            paramBundle.putIntArray(SmlConfigurationKey.ADA_MUSIC_NOISE.b(), parseIntArray(noiseType));
        }
        noiseType = configManager.getStringValue(smlCriteria, SmlConfigurationKey.ADA_PARTY_NOISE);
        if (noiseType != null) {
            paramBundle.putIntArray(SmlConfigurationKey.ADA_PARTY_NOISE.b(), parseIntArray(noiseType));
        }

        noiseType = configManager.getStringValue(smlCriteria, SmlConfigurationKey.ADA_RADIO_NOISE);
        if (noiseType != null) {
            paramBundle.putIntArray(SmlConfigurationKey.ADA_RADIO_NOISE.b(), parseIntArray(noiseType));
        }
        paramBundle.putInt(SmlConfigurationKey.ADA_NUM_CLEAN_REPETITION.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.ADA_NUM_CLEAN_REPETITION));
        paramBundle.putBoolean(SmlConfigurationKey.ADA_ENABLE_LEVEL.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.ADA_ENABLE_LEVEL));
        paramBundle.putBoolean(SmlConfigurationKey.ADA_ENABLE_PITCH.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.ADA_ENABLE_PITCH));
        paramBundle.putBoolean(SmlConfigurationKey.ADA_ENABLE_REVERB.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.ADA_ENABLE_REVERB));
        paramBundle.putBoolean(SmlConfigurationKey.ADA_ENABLE_TEMPO.b(), configManager.getBooleanValue(smlCriteria, SmlConfigurationKey.ADA_ENABLE_TEMPO));
        // The name must be present: a switch on a null String throws NullPointerException.
        String noiseTypeName = configManager.getStringValue(smlCriteria, SmlConfigurationKey.ADA_NOISE_TYPE_VOP);
        // Names that match no case keep 2, the same code as "party"; for example "radio" gives 3
        // and an unknown name gives 2.
        int noiseTypeValue = 2;
        switch (noiseTypeName) {
            case "car":
                noiseTypeValue = 0;
                break;
            case "music":
                noiseTypeValue = 1;
                break;
            case "party":
                noiseTypeValue = 2;
                break;
            case "radio":
                noiseTypeValue = 3;
                break;
        }
        paramBundle.putInt(SmlConfigurationKey.ADA_NOISE_TYPE_VOP.b(), noiseTypeValue);
        paramBundle.putFloat(SmlConfigurationKey.ADA_NOISE_SNR_VOP.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.ADA_NOISE_SNR_VOP));

        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_SNR_ONSET.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_MIN_SNR_ONSET));
        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_SNR_LEAVE.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_MIN_SNR_LEAVE));
        paramBundle.putFloat(SmlConfigurationKey.EPD_SNR_FLOOR.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_SNR_FLOOR));
        paramBundle.putFloat(SmlConfigurationKey.EPD_SNR_THRESHOLDS.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_SNR_THRESHOLDS));
        paramBundle.putFloat(SmlConfigurationKey.EPD_FORGETTING_FACTOR_NOISE.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_FORGETTING_FACTOR_NOISE));
        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_ENERGY_FRAME_RATIO.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_MIN_ENERGY_FRAME_RATIO));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_MIN_FRAMES_INPHRASE.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_NUM_MIN_FRAMES_INPHRASE));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_FRAMES_INHEAD.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_NUM_FRAMES_INHEAD));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_FRAMES_INTAIL.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_NUM_FRAMES_INTAIL));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_MIN_FRAMES_INSPEECH.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_NUM_MIN_FRAMES_INSPEECH));
        paramBundle.putInt(SmlConfigurationKey.EPD_NUM_MAX_FRAMES.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_NUM_MAX_FRAMES));
        paramBundle.putInt(SmlConfigurationKey.EPD_PRE_EMPHASIZING.b(), configManager.getIntValue(smlCriteria, SmlConfigurationKey.EPD_PRE_EMPHASIZING));
        paramBundle.putFloat(SmlConfigurationKey.EPD_MIN_NOISE_ENERGY.b(), configManager.getFloatValue(smlCriteria, SmlConfigurationKey.EPD_MIN_NOISE_ENERGY));

        // Swapping the entry only here limits the fs locale to the two AGA values; every earlier
        // lookup has already used the main locale.
        if(language_country_fs != null) {
            criteria = new ConfigEntry(keyword, keyWordPackage, uvGroup, language_country_fs);
        }
        paramBundle.putBoolean(ModelConfigurationKey.TRAINING_BENABLE_AGA.b(), configManager.getBooleanValue(criteria, ModelConfigurationKey.TRAINING_BENABLE_AGA));
        paramBundle.putFloat(ModelConfigurationKey.TRAINING_AGATARGETENROLLMENT_RMS.b(), configManager.getFloatValue(criteria, ModelConfigurationKey.TRAINING_AGATARGETENROLLMENT_RMS));

        QvaLog.logVerbose(TAG + paramBundle.toString());
        // A fresh bundle reaches the codec on each call, built as training or as normal parameters
        // depending on isTraining.
        RenvaRelCodec.setSMLPDKParams(paramBundle);
    }

    /**
     * Splits on commas with no trimming, so a token such as " 5" fails to parse.
     */
    public final int[] parseIntArray(String s1) {

        // An empty string splits into one empty token, which gives a one-element result of {0}.
        String[] s2 = s1.split(",");
        int[] ret = new int[s2.length];
        // The try wraps the whole loop, so the first bad token stops parsing; the slots from that
        // token onward keep Java's default of 0. For example, "1,x,3" gives {1, 0, 0}.
        try {
            for (int n = 0; n < s2.length; n++) {
                ret[n] = Integer.parseInt(s2[n]);
            }
        } catch (Exception ex) {
            // The error is only printed, and the partly filled array is still returned to the
            // caller.
            ex.printStackTrace();
        }
        return ret;
    }
}
