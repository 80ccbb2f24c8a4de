/*
 * Reads a voice model's activation settings from a ConfigManager into public fields, then hands
 * them on as an Android Bundle. The constructor keeps the BigRenvaRel, and loadFromModel uses its
 * pretty name, locale and group name to build three ConfigEntry scopes. It fills every numeric and
 * boolean field through readInt, readFloat and readBoolean, and the int and float readers turn a
 * sentinel minimum into zero. toBundle only copies the fields, so calling it before loadFromModel
 * yields zero or false for every entry.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import engine.ActivationServices;

/**
 * Fields are public and mutable, so a value changed between loadFromModel and toBundle is what the
 * bundle carries.
 */
public final class ModelConfig
{
    /**
     * Only loadFromModel reads this; toBundle never touches it, so toBundle still works after the
     * reference is cleared.
     */
    public BigRenvaRel renvaRel;
    public int fStageKwThreshold;
    public int fStageUvThreshold;
    public int sStageKwThreshold;
    public float sStageUvThreshold;
    public int kwPreTolerance;
    public int kwPostTolerance;
    public int uvPreTolerance;
    public int uvPostTolerance;
    public float uvVopAlpha;
    public float uvVopBeta;
    public float uvVopGamma;
    public float uvVopDelta;
    public float uvDnnuvAlpha;
    public float uvDnnuvBeta;
    public float uvDnnuvGamma;
    public float uvTivopAlpha;
    public float uvUv72Alpha;
    public float uvUv72Beta;
    public boolean uvPldaEnable;
    public float uvAntispoofThreshold;
    public boolean uvAntispoofEnable;
    public int historyBufferDuration;
    public int preRollDuration;
    /**
     * The only field with an explicit initial value; loadFromModel overwrites it with the
     * device-scope read.
     */
    public boolean sStageBypass = false;
    public int liftAndTalkId;
    public int liftAndTalkThreshold;

    /**
     * Captured once at construction, and every read helper goes through it, while loadFromModel
     * calls ActivationServices.getDispatcher() again for hasKey.
     */
    public final ConfigManager engine = ActivationServices.getDispatcher();

    public ModelConfig(BigRenvaRel model) {
        this.renvaRel = model;
    }
    
    /**
     * Unlike readInt and readFloat, this passes the manager's answer through unchanged, with no
     * sentinel mapping.
     */
    public final boolean readBoolean(final ConfigEntry key, final ConfigQuery query)
    {
        return this.engine.getBooleanValue(key, query);
    }

    // Float.MIN_VALUE marks a missing value
    public final float readFloat(final ConfigEntry key, final ConfigQuery query)
    {
        float readResult = this.engine.getFloatValue(key, query);
        // Only an exact match becomes 0f: a stored 0.5 stays 0.5, while a read of Float.MIN_VALUE
        // (the smallest positive float, not the most negative) comes back as 0f.
        return (readResult == Float.MIN_VALUE) ? 0f : readResult;
    }
    
    
    // Integer.MIN_VALUE marks a missing value
    public final int readInt(final ConfigEntry key, final ConfigQuery query)
    {
        int readResult  = this.engine.getIntValue(key, query);
        // A read of Integer.MIN_VALUE becomes 0; every other int, including negatives such as -1,
        // is returned as is.
        return (readResult == Integer.MIN_VALUE) ? 0 : readResult;
    }

    /**
     * Writes 26 entries: the 19 model-scope values under ModelConfigurationKey names, then 7 under
     * DeviceConfigurationKey names, including the two lift-and-talk values read from their own
     * scope. Floats go in with putFloat and ints with putInt, so a reader must use the matching
     * getter.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(ModelConfigurationKey.F_STAGE_KW_THRESHOLD.getKey(), this.fStageKwThreshold);
        bundle.putInt(ModelConfigurationKey.F_STAGE_UV_THRESHOLD.getKey(), this.fStageUvThreshold);
        bundle.putInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.getKey(), this.sStageKwThreshold);
        bundle.putFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD.getKey(), this.sStageUvThreshold);
        bundle.putInt(ModelConfigurationKey.KW_PRE_TOLERANCE.getKey(), this.kwPreTolerance);
        bundle.putInt(ModelConfigurationKey.KW_POST_TOLERANCE.getKey(), this.kwPostTolerance);
        bundle.putInt(ModelConfigurationKey.UV_PRE_TOLERANCE.getKey(), this.uvPreTolerance);
        bundle.putInt(ModelConfigurationKey.UV_POST_TOLERANCE.getKey(), this.uvPostTolerance);
        bundle.putFloat(ModelConfigurationKey.UV_VOP_ALPHA.getKey(), this.uvVopAlpha);
        bundle.putFloat(ModelConfigurationKey.UV_VOP_BETA.getKey(), this.uvVopBeta);
        bundle.putFloat(ModelConfigurationKey.UV_VOP_GAMMA.getKey(), this.uvVopGamma);
        bundle.putFloat(ModelConfigurationKey.UV_VOP_DELTA.getKey(), this.uvVopDelta);
        bundle.putFloat(ModelConfigurationKey.UV_DNNUV_ALPHA.getKey(), this.uvDnnuvAlpha);
        bundle.putFloat(ModelConfigurationKey.UV_DNNUV_BETA.getKey(), this.uvDnnuvBeta);
        bundle.putFloat(ModelConfigurationKey.UV_DNNUV_GAMMA.getKey(), this.uvDnnuvGamma);
        bundle.putFloat(ModelConfigurationKey.UV_TIVOP_ALPHA.getKey(), this.uvTivopAlpha);
        bundle.putFloat(ModelConfigurationKey.UV_UV72_ALPHA.getKey(), this.uvUv72Alpha);
        bundle.putFloat(ModelConfigurationKey.UV_UV72_BETA.getKey(), this.uvUv72Beta);
        bundle.putBoolean(ModelConfigurationKey.UV_PLDA_ENABLE.getKey(), this.uvPldaEnable);

        bundle.putFloat(DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD.getKey(), this.uvAntispoofThreshold);
        bundle.putBoolean(DeviceConfigurationKey.UV_ANTISPOOF_ENABLE.getKey(), this.uvAntispoofEnable);
        bundle.putInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION.getKey(), this.historyBufferDuration);
        bundle.putInt(DeviceConfigurationKey.PRE_ROLL_DURATION.getKey(), this.preRollDuration);
        bundle.putBoolean(DeviceConfigurationKey.S_STAGE_BYPASS.getKey(), this.sStageBypass);
        bundle.putInt(DeviceConfigurationKey.LIFT_AND_TALK_ID.getKey(), this.liftAndTalkId);
        bundle.putInt(DeviceConfigurationKey.LIFT_AND_TALK_THRESHOLD.getKey(), this.liftAndTalkThreshold);
        QvaLog.logVerbose("getRenvaRelConfiguration = " + bundle);
        return bundle;
    }
    
    /**
     * Reads three groups, each under its own ConfigEntry scope: per-model with language and
     * category, device-wide, and lift-and-talk. renvaRel is cleared at the end, so a second call
     * on the same instance throws NullPointerException.
     */
    public boolean loadFromModel()
    {
        final String categoryName = renvaRel.getCryptPrettyName();
        QvaLog.logSevere("parse categoryName=" + categoryName);
        
        final String language = renvaRel.getLocale();
        final String modelName = renvaRel.getRenvaRelKey().getGroupName();
        // hasKey returns a String here, and it becomes the second part of the model and device
        // scopes; the lift-and-talk scope uses the fixed "MMA" instead.
        final String brand = ActivationServices.getDispatcher().hasKey(modelName);
        // Model scope combines group name, the hasKey string, locale and pretty name, and feeds
        // the 19 reads below.
        ConfigEntry modelKey = new ConfigEntry(modelName, brand, language, categoryName);

        fStageKwThreshold = readInt(modelKey, ModelConfigurationKey.F_STAGE_KW_THRESHOLD);
        fStageUvThreshold = readInt(modelKey, ModelConfigurationKey.F_STAGE_UV_THRESHOLD);
        sStageKwThreshold = readInt(modelKey, ModelConfigurationKey.S_STAGE_KW_THRESHOLD);
        sStageUvThreshold = readFloat(modelKey, ModelConfigurationKey.S_STAGE_UV_THRESHOLD);

        kwPreTolerance = readInt(modelKey, ModelConfigurationKey.KW_PRE_TOLERANCE);
        kwPostTolerance = readInt(modelKey, ModelConfigurationKey.KW_POST_TOLERANCE);
        uvPreTolerance = readInt(modelKey, ModelConfigurationKey.UV_PRE_TOLERANCE);
        uvPostTolerance = readInt(modelKey, ModelConfigurationKey.UV_POST_TOLERANCE);

        uvVopAlpha = readFloat(modelKey, ModelConfigurationKey.UV_VOP_ALPHA);
        uvVopBeta = readFloat(modelKey, ModelConfigurationKey.UV_VOP_BETA);
        uvVopGamma = readFloat(modelKey, ModelConfigurationKey.UV_VOP_GAMMA);
        uvVopDelta = readFloat(modelKey, ModelConfigurationKey.UV_VOP_DELTA);
        uvDnnuvAlpha = readFloat(modelKey, ModelConfigurationKey.UV_DNNUV_ALPHA);
        uvDnnuvBeta = readFloat(modelKey, ModelConfigurationKey.UV_DNNUV_BETA);
        uvDnnuvGamma = readFloat(modelKey, ModelConfigurationKey.UV_DNNUV_GAMMA);
        uvTivopAlpha = readFloat(modelKey, ModelConfigurationKey.UV_TIVOP_ALPHA);
        this.uvUv72Alpha = readFloat(modelKey, ModelConfigurationKey.UV_UV72_ALPHA);
        uvUv72Beta = readFloat(modelKey, ModelConfigurationKey.UV_UV72_BETA);
        uvPldaEnable = readBoolean(modelKey, ModelConfigurationKey.UV_PLDA_ENABLE);

        // Device scope keeps the model name and hasKey string but passes a null locale and the
        // fixed category "common".
        ConfigEntry deviceKey = new ConfigEntry(modelName, brand, null, "common");
        uvAntispoofThreshold = readFloat(deviceKey, DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD);
        uvAntispoofEnable = readBoolean(deviceKey, DeviceConfigurationKey.UV_ANTISPOOF_ENABLE);
        historyBufferDuration = readInt(deviceKey, DeviceConfigurationKey.HISTORY_BUFFER_DURATION);
        preRollDuration = readInt(deviceKey, DeviceConfigurationKey.PRE_ROLL_DURATION);
        sStageBypass = readBoolean(deviceKey, DeviceConfigurationKey.S_STAGE_BYPASS);

        // The lift-and-talk values use DeviceConfigurationKey queries but are read under this
        // separate scope, whose second part is fixed rather than taken from hasKey.
        ConfigEntry liftAndTalkKey = new ConfigEntry(modelName, "MMA", null, "lift_and_talk");
        liftAndTalkId = readInt(liftAndTalkKey, DeviceConfigurationKey.LIFT_AND_TALK_ID);
        liftAndTalkThreshold = readInt(liftAndTalkKey, DeviceConfigurationKey.LIFT_AND_TALK_THRESHOLD);
        this.renvaRel = null;
        // There is no false path; a problem in the reads above can only surface as an exception.
        return true;
    }
}
