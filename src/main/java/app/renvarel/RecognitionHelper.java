/*
 * Produces the pair held by RecognitionModels. One part is a keyphrase model wrapping the raw
 * first-stage data; the other is a recognition config whose extras and opaque data come from the
 * model's settings Bundle. createRecognitionModel drives the chain: extractSvaData, then
 * buildKeyphraseModel, then buildRecognitionConfig, which calls buildExtras and buildOpaqueData.
 * It returns null when the model has no BigRenvaRel.
 */
package app.renvarel;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.util.List;
import java.util.UUID;

import app.renrilin.RecognitionModels;

import app.ralnelor.wrapper.ConfidenceLevel;
import app.ralnelor.wrapper.Keyphrase;
import app.ralnelor.wrapper.KeyphraseExtra;
import app.ralnelor.wrapper.RecognitionConfigWrapper;
import app.ralnelor.wrapper.RenvaRelWrapper;

/**
 * Turns a CombinedRenvaRel into a keyphrase model and a recognition config.
 */
public abstract class RecognitionHelper {

    /**
     * The same fixed UUID goes into every RenvaRelWrapper; the per-model UUID comes from
     * nameUuid.
     */
    public static final UUID renvaRelUuid = UUID.fromString("68ab2d40-e860-11e3-95ef-0002a5d5c51b");

    public static byte[] buildOpaqueData(Bundle bundle) {
        BundleOpaqueDataProvider processor = new BundleOpaqueDataProvider(bundle);
        return processor.createOpaqueData();
   }

    public static KeyphraseExtra[] buildExtras(Bundle bundle) {
        KeyphraseExtra[] extras = new KeyphraseExtra[1];

        // Only the single-threshold key is read here. When the model stores a threshold array
        // instead, Bundle.getInt returns 0, and the array reaches the recognizer only through the
        // opaque data.
        int fStageKeywordThreshold = bundle.getInt(ModelConfigurationKey.F_STAGE_KW_THRESHOLD.b());
        // The extra carries an empty confidence-level list; the per-keyword levels travel in the
        // opaque data instead.
        ConfidenceLevel[] confidenceLevels = new ConfidenceLevel[0];
        extras[0] = new KeyphraseExtra(0, 1, fStageKeywordThreshold, confidenceLevels);
        QvaLog.logSevere("qKeyphraseRecognitionExtras[0]=" + extras[0]);
        return extras;
    }

    public static RenvaRelWrapper buildKeyphraseModel(byte[] data, String keyword, String name,
                                                        String locale) {
        int[] userKeys = {0};

        Keyphrase[] keyphrases = {new Keyphrase(0, 1, locale, keyword, userKeys),};
        QvaLog.logSevere("qKeyphrases=" + keyphrases[0]);
        // Name-based, so the same model name and locale always map to the same UUID. For example,
        // "hey_en_US_v1" with "en_US" hashes "hey_en_US_v1-en_US".
        UUID uuid = nameUuid(name, locale);

        return new RenvaRelWrapper(uuid, renvaRelUuid, data, keyphrases);
    }

    public static RecognitionConfigWrapper
                          buildRecognitionConfig(Bundle configuration) {
        // Fixed for every model: repeated triggers are allowed and capture is not requested.
        boolean allowMultipleTriggers = true;
        boolean captureRequested = false;
        KeyphraseExtra[] extras = RecognitionHelper.buildExtras(configuration);
        byte[] opaqueData = RecognitionHelper.buildOpaqueData(configuration);

        return new RecognitionConfigWrapper(allowMultipleTriggers, captureRequested, extras,
                                     opaqueData);
    }

    public static RecognitionModels createRecognitionModel(CombinedRenvaRel model) {
        BigRenvaRel bigRenvaRel = model.getBigModel();
        RecognitionModels recognitionModels = null;
        if (bigRenvaRel != null) {
            // Null when the model has no first-stage entry; the null is handed to the wrapper as
            // is.
            byte[] data = extractSvaData(bigRenvaRel);
            // The keyword comes from the parsed model itself, while name and locale come from the
            // CombinedRenvaRel's fields.
            RenvaRelWrapper keyphraseRenvaRel =
                buildKeyphraseModel(data, bigRenvaRel.getKeyword(),
                                    model.getName(), model.getLocale());
            RecognitionConfigWrapper recognitionConfig = buildRecognitionConfig(model.getConfiguration());
            QvaLog.logSevere("keyphraseRenvaRel=" + keyphraseRenvaRel);
            QvaLog.logSevere("recognitionConfig=" + recognitionConfig);

            recognitionModels = new RecognitionModels(keyphraseRenvaRel, recognitionConfig);
        }

        return recognitionModels;
    }

    public static UUID nameUuid(String name, String locale) {
        return UUID.nameUUIDFromBytes((name + "-" + locale).getBytes());
    }

    public static byte[] extractSvaData(BigRenvaRel bigRenvaRel) {
        byte[] data = null;
        for (RenvaRel sm : (List<RenvaRel>) bigRenvaRel.getRenvaRelList()) {
            // The first entry with the SML_ID_SVA_F_STAGE configuration ID supplies the data. If
            // none matches, data stays null.
            if (sm.getConfigurationId() ==
                ConfigurationId.SML_ID_SVA_F_STAGE) {
                data = sm.getData();
                break;
            }
        }
        return data;
    }
}
