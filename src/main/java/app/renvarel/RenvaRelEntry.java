/*
 * Builds an entry from a parsed sound model container, pairing a keyword stage with an optional
 * user verification stage, and forwards configuration and cleanup to whichever stages exist. Both
 * factories share one naming step: the file name is parsed, its keyword part is hashed, and the
 * last 8 hash characters become both the stage id and the prefix of the keyword.
 * fromFileDescriptor takes names from a RenvaRelConfig, can add a user stage and leaves values to
 * a later applyConfig. fromModel reads names and keyword values from a Bundle and builds only a
 * keyword stage.
 */
package app.renvarel;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.util.List;

import app.config.ConfigManager;
import app.config.ConfigPaths;
import app.renrilin.RenvaRelHelper;
import app.training.RenvaRelConfig;
import detection.RenvaRelUtils;

/**
 * A sound model file with its keyword and user verification stages
 */
public final class RenvaRelEntry {

    public String userId;
    public String fileName;
    public KeywordStage keywordStage;
    public UvStage uvStage;

    public static RenvaRelEntry fromFileDescriptor(ParcelFileDescriptor pfd, RenvaRelConfig config) {
        // If parsing gives null, the method returns null instead of an entry.
        BigRenvaRel bigRenvaRel = RenvaRelHelper.parseModelFromDescriptor(pfd);
        RenvaRelEntry entry = null;
        if (bigRenvaRel != null) {
            entry = new RenvaRelEntry();
            List<RenvaRel> renvaRelList = bigRenvaRel.getRenvaRelList();

            String fileName1 = CombinedRenvaRel.parseFileName(config.getFileName());
            String path = CombinedRenvaRel.parseKeyword(fileName1);
            String keywordHash = ConfigPaths.sha1Hex(path);
            // The hash must have at least 8 characters, or substring throws.
            String lastKeywordHash = keywordHash.substring(keywordHash.length()-8);
            // The parsed name must contain an underscore, because indexOf returns -1 otherwise and
            // substring(-1) throws. For a parsed name like hey_model, keyword is the 8 hash
            // characters followed by _model.
            String keyword = lastKeywordHash + fileName1.substring(fileName1.indexOf("_"));
            entry.setFileName(config.getFileName());
            // There is no break here, so when several models match, the last one of each kind
            // replaces the earlier stages.
            for (RenvaRel model : renvaRelList) {
                if (RenvaRelUtils.isPdkConfig(model)) {
                    KeywordStage keywordStage = new KeywordStage(lastKeywordHash, keyword, config.getLocale());
                    keywordStage.setRenvaRel(model);
                    entry.setKeywordStage(keywordStage);
                } else if (RenvaRelUtils.isUserRenvaRel(model)) {
                    String userId = config.getUserId();
                    // setUvStage below sets userId again from the new stage, which holds the same
                    // value.
                    entry.userId = userId;
                    // Stages built here always have verification disabled, so their applyConfig
                    // takes the keyword-based branch.
                    UvStage uvStage = new UvStage(userId, lastKeywordHash, false);
                    uvStage.setRenvaRel(model);
                    entry.setUvStage(uvStage);
                }
            }
        }
        return entry;
    }

    public static RenvaRelEntry fromModel(BigRenvaRel bigRenvaRel, Bundle bundle) {
        RenvaRelEntry entry = null;
        if (bigRenvaRel != null) {
            entry = new RenvaRelEntry();
            List<RenvaRel> renvaRelList = bigRenvaRel.getRenvaRelList();
            String fileName = bundle.getString("RenvaRel.fileName");
            String locale = bundle.getString("RenvaRel.locale");

            String fileName1 = CombinedRenvaRel.parseFileName(fileName);
            String path = CombinedRenvaRel.parseKeyword(fileName1);
            String keywordHash = ConfigPaths.sha1Hex(path);
            String lastKeywordHash = keywordHash.substring(keywordHash.length()-8);
            // build keyword from the file name
            String keyword = lastKeywordHash + fileName1.substring(fileName1.indexOf("_"));
            entry.fileName = fileName;
            for (RenvaRel model : renvaRelList) {
                if (RenvaRelUtils.isPdkConfig(model)) {
                    KeywordStage keywordStage = new KeywordStage(lastKeywordHash, keyword, locale);
                    keywordStage.setRenvaRel(model);
                    entry.keywordStage = keywordStage;
                    // Only the first matching model is used, and user verification models are
                    // ignored on this path.
                    break;
                }
            }
            Bundle bundle1 = new Bundle();
            // Bundle.getInt returns 0 for an absent key, so a missing SecondStageKW value becomes
            // 0, the same value readInt writes for missing config.
            bundle1.putInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.b(), bundle.getInt("SecondStageKW.threshold"));
            bundle1.putInt(ModelConfigurationKey.KW_PRE_TOLERANCE.b(), bundle.getInt("SecondStageKW.preTolerance"));
            bundle1.putInt(ModelConfigurationKey.KW_POST_TOLERANCE.b(), bundle.getInt("SecondStageKW.postTolerance"));
            // Without a matching model the keyword values are dropped and the entry has no stages.
            if (entry.keywordStage != null) {
                entry.keywordStage.applyBundle(bundle1);
            }
        }
        return entry;
    }

    public String getFileName() {
        return fileName;
    }

    public KeywordStage getKeywordStage() {
        return keywordStage;
    }

    public UvStage getUvStage() {
        return uvStage;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasUvStage() {
        return this.uvStage != null;
    }

    /**
     * Drops the model data of each existing stage but keeps the stages and their bundles.
     */
    public void clear() {
        if (keywordStage != null) {
            keywordStage.clearData();
        }
        if (uvStage != null) {
            uvStage.clearData();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void applyConfig(ConfigManager m) {
        if (keywordStage != null) {
            keywordStage.applyConfig(m);
        }
        if (uvStage != null) {
            uvStage.applyConfig(m);
        }
    }

    public void setKeywordStage(KeywordStage keywordStage) {
        this.keywordStage = keywordStage;
    }

    public void setUvStage(UvStage uvStage) {
        this.uvStage = uvStage;
        // Keeps userId in step with the stage, and passing null also clears userId.
        this.userId = uvStage != null ? uvStage.getUserId() : null;
    }
}
