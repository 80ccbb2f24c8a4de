/*
 * Converts a BigRenvaRel into the wrapper objects used for recognition. createRecognitionModels
 * pairs a keyphrase wrapper with a recognition config. The keyphrase wrapper is built from the
 * F-stage data, locale, keyword, user list and UUIDs. The config is built from keyphrase extras
 * and an opaque blob whose provider is picked by model version. Both sides give id 0 to the single
 * keyphrase and id 1 to the single user when a user id is set. Both take the recognition mode from
 * getRecognitionMode, which reads the global settings in ActivationServices.
 */
package app.renrilin;

import engine.ActivationServices;
import log.QvaLog;

import android.os.Bundle;

import app.ralnelor.wrapper.ConfidenceLevel;
import app.ralnelor.wrapper.KeyphraseExtra;
import app.ralnelor.wrapper.Keyphrase;
import app.ralnelor.wrapper.RecognitionConfigWrapper;
import app.ralnelor.wrapper.RenvaRelWrapper;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import java.util.List;
import java.util.UUID;

public abstract class RenvaRelConverter {

  public static final UUID STANDARD_UUID = UUID.fromString("68ab2d40-e860-11e3-95ef-0002a5d5c51b");
  public static final UUID LIFT_AND_TALK_UUID =
      UUID.fromString("018f8585-3890-7419-b0f3-e5b6ec961d9c");

  /**
   * A null model yields null rather than a RecognitionModels with empty parts.
   */
  public static RecognitionModels createRecognitionModels(BigRenvaRel bigRenvaRel) {
    if (bigRenvaRel == null) {
      return null;
    }
    RenvaRelWrapper model = createKeyphrase(bigRenvaRel);
    RecognitionConfigWrapper config = createRecognitionConfig(bigRenvaRel);
    QvaLog.logSevere("keyphraseRenvaRel=" + model);
    QvaLog.logSevere("recognitionConfig=" + config);

    return new RecognitionModels(model, config);
  }

  public static byte[] getOpaqueData(BigRenvaRel model) {
    byte[] rawData = null;
    if (model == null) {
      return rawData;
    }

    OpaqueDataProvider dataProvider = null;
    // Versions 1.0 through 8.0 use the legacy provider and 100.0 the lift-and-talk one; any other
    // version leaves the provider null, so null is returned.
    switch (model.getVersion()) {
      case VERSION_1_0:
      case VERSION_2_0:
      case VERSION_3_0:
      case VERSION_4_0:
      case VERSION_5_0:
      case VERSION_6_0:
      case VERSION_7_0:
      case VERSION_8_0:
        dataProvider = new LegacyOpaqueDataProvider(model);
        break;
      case VERSION_100_0:
        dataProvider = new LiftAndTalkOpaqueDataProvider(model);
        break;
    }

    if (dataProvider != null) {
      rawData = dataProvider.createOpaqueData();
    }

    return rawData;
  }

  public static KeyphraseExtra[] createKeyphraseExtras(BigRenvaRel model) {
    // The model must not be null. These thresholds come straight from Bundle.getInt, so a stored
    // Integer.MIN_VALUE passes through here, whereas the opaque data providers map it to 0.
    Bundle config = model.getRenvaRelConfiguration();
    String userId = model.getUserId();

    int keywordConfidence =
        config.getInt(ModelConfigurationKey.F_STAGE_KW_THRESHOLD.getName());
    int userConfidence =
        config.getInt(ModelConfigurationKey.F_STAGE_UV_THRESHOLD.getName());

    ConfidenceLevel[] keyphraseConfidenceLevels;
    if (userId != null && !userId.isEmpty()) {
      keyphraseConfidenceLevels = new ConfidenceLevel[1];
      keyphraseConfidenceLevels[0] = new ConfidenceLevel(1, userConfidence);
    } else {
      keyphraseConfidenceLevels = new ConfidenceLevel[0];
    }

    KeyphraseExtra[] keyphraseExtras = new KeyphraseExtra[1];
    // Id 0 matches the id of the single Keyphrase made in createKeyphrase.
    keyphraseExtras[0] = new KeyphraseExtra(0, getRecognitionMode(model),
        keywordConfidence, keyphraseConfidenceLevels);

    QvaLog.logSevere("qKeyphraseRecognitionExtras[0]=" + keyphraseExtras[0]);
    return keyphraseExtras;
  }

  public static RenvaRelWrapper createKeyphrase(BigRenvaRel model) {
    // data is null when the model holds no F-stage entry, and it is passed on to the wrapper as
    // is.
    byte[] data = getFStageData(model);

    int mode = getRecognitionMode(model);
    String bcp47Locale = model.getLocale();
    String text = model.getKeyword();


    String userId = model.getUserId();
    int[] users;
    if (userId != null && !userId.isEmpty()) {
      users = new int[1];
      users[0] = 1;
    } else {
      users = new int[0];
    }

    Keyphrase[] keyphrases = new Keyphrase[1];
    keyphrases[0] = new Keyphrase(0, mode, bcp47Locale, text, users);
    QvaLog.logSevere("qKeyphrases=" + keyphrases[0]);

    UUID type = model.getRenvaRelKey().getUuid();
    // The vendor UUID is the lift-and-talk one only when the model reports itself as a
    // lift-and-talk model; every other model gets the standard UUID.
    UUID vendor =
        model.isLiftAndTalkModel() ? LIFT_AND_TALK_UUID : STANDARD_UUID;
    return new RenvaRelWrapper(type, vendor, data, keyphrases);
  }

  public static RecognitionConfigWrapper createRecognitionConfig(BigRenvaRel model) {
    // A Bundle without the lab_enabled key counts as true.
    boolean isAppChannel =
        model.getRenvaRelConfiguration().getBoolean("lab_enabled", true);
    boolean captureTriggerAudio = false;

    KeyphraseExtra[] keyphraseExtras = createKeyphraseExtras(model);

    // Null for a version that has no provider.
    byte[] data = getOpaqueData(model);
    return new RecognitionConfigWrapper(isAppChannel,
        captureTriggerAudio, keyphraseExtras, data);
  }

  public static boolean hasGmmModel(BigRenvaRel model) {
    // Returns on the first GMM entry; an empty list gives false.
    for (RenvaRel sm : (List<RenvaRel>) model.getRenvaRelList()) {
      if (sm.getAlgorithmType() == AlgorithmType.GMM) {
        return true;
      }
    }
    return false;
  }

  public static byte[] getFStageData(BigRenvaRel model) {
    // The first F-stage entry wins and later ones are ignored.
    for (RenvaRel sm : (List<RenvaRel>) model.getRenvaRelList()) {
      if (sm.getConfigurationId() == ConfigurationId.SML_ID_SVA_F_STAGE) {
        return sm.getData();
      }
    }
    return null;
  }

  public static int getRecognitionMode(BigRenvaRel model) {
    String mID = model.getRenvaRelKey().getGroupName();
    // When the preferred client is enabled, mode stays 1 even for a UDM model with a GMM stage.
    boolean ftrt = ActivationServices.getSettings().getGroup(mID).getPreferredClient().getEnabled();

    // A null type counts as not UDM, and && then stops before hasGmmModel runs. A UDM model with
    // no GMM entry also gets mode 1.
    boolean udmConfig = model.getType() != null && model.getType().isUdm();
    // mode 3 for a UDM model holding a GMM stage, else mode 1
    return udmConfig && hasGmmModel(model) && !ftrt ? 3 : 1;
  }
}
