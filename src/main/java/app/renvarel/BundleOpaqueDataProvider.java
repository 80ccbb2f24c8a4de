/*
 * Packs a model's settings Bundle into the serialized opaque data that goes with a recognition
 * config. That data holds a history-buffer item built from the buffer and pre-roll durations, and
 * a confidence-level item built from the first-stage keyword thresholds. createOpaqueData builds
 * both items, serializes them with OpaqueDataCodec and decodes the bytes back only to log them.
 * Missing or sentinel values become 0, except pre-roll, which falls back to 500.
 */
package app.renvarel;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;

import app.config.ConfigQuery;

import app.opaque.OpaqueDataCodec;
import app.opaque.item.OpaqueData;

import app.renrilin.OpaqueDataProvider;

import confidence.ConfidenceLevelInfo;
import confidence.ConfidenceLevelItem;
import confidence.KeywordLevel;
import confidence.ConfidenceLevel;

import voice.history.HistBufferInfo;
import voice.history.HistBufferItem;

public final class BundleOpaqueDataProvider implements OpaqueDataProvider {
    public final Bundle bundle;

    public BundleOpaqueDataProvider(Bundle configuration) {
        this.bundle = configuration;
    }

    @Override
    public byte[] createOpaqueData() {
        OpaqueData opaqueData = new OpaqueData();
        opaqueData.setHistBufferItem(this.buildTimingData());
        opaqueData.setConfidenceLevelItem(this.buildKeyphraseLevels());

        byte[] bytes = OpaqueDataCodec.serializeOpaqueData(opaqueData);
        QvaLog.logMarker("createOpaqueData opaqueData " + opaqueData.toString());
        // The decode here serves only the log line; the method returns the bytes serialized above,
        // not the re-parsed form.
        QvaLog.logMarker(
                "createOpaqueData opaqueData decode " + OpaqueDataCodec.parseOpaqueData(bytes));
        return bytes;
    }

    public final ConfidenceLevelItem buildKeyphraseLevels() {
        ConfidenceLevelInfo info = new ConfidenceLevelInfo(1, 1);
        final int[] fStageKeywordThresholds = getIntArray(ModelConfigurationKey.F_STAGE_KW_THRESHOLDS);
        final ConfidenceLevel confidenceLevel;

        // A threshold array takes precedence over the single threshold. For example, {60, 70}
        // gives one F-stage level with keyword levels (60, 0) and (70, 0). With no array and a
        // single value of 55, the result is one level holding (55, 0).
        if (fStageKeywordThresholds != null) {
            confidenceLevel = new ConfidenceLevel(ConfidenceLevel.ModelId.SML_ID_SVA_F_STAGE,
                    fStageKeywordThresholds.length);
            for (int i = 0; i < fStageKeywordThresholds.length; i++) {
                confidenceLevel.addKeywordLevel(new KeywordLevel(fStageKeywordThresholds[i], 0));
            }

            info.addConfidenceLevel(confidenceLevel);
        } else {
            int fStageKeywordThreshold = getInt(ModelConfigurationKey.F_STAGE_KW_THRESHOLD);
            final KeywordLevel keywordLevel = new KeywordLevel(fStageKeywordThreshold, 0);
            confidenceLevel = new ConfidenceLevel(ConfidenceLevel.ModelId.SML_ID_SVA_F_STAGE, 1);
            confidenceLevel.addKeywordLevel(keywordLevel);
            info.addConfidenceLevel(confidenceLevel);
        }

        return new ConfidenceLevelItem(info);
    }

    public final HistBufferItem buildTimingData() {
        int historyBufferDuration = getInt(DeviceConfigurationKey.HISTORY_BUFFER_DURATION);
        int preRollDuration = getInt(DeviceConfigurationKey.PRE_ROLL_DURATION);
        // A pre-roll of 0 (also what a missing key yields) or a negative value becomes 500. The
        // history duration gets no such fallback and may stay 0.
        if (preRollDuration <= 0) {
            preRollDuration = 500;
        }
        HistBufferInfo histBufferInfo = new HistBufferInfo(2, historyBufferDuration, preRollDuration);
        return new HistBufferItem(histBufferInfo);
    }

    public final int[] getIntArray(ConfigQuery key) {
        // Bundle.getIntArray returns null when the key is missing. That null sends
        // buildKeyphraseLevels to its single-threshold branch.
        int[] intArray = bundle.getIntArray(key.b());
        return intArray == null ? null : intArray;
    }

    public final int getInt(ConfigQuery key) {
        int anInt = bundle.getInt(key.b());
        // Bundle.getInt already gives 0 for a missing key. Integer.MIN_VALUE, the config layer's
        // unset marker, is also folded to 0.
        return anInt == Integer.MIN_VALUE ? 0 : anInt;
    }
}
