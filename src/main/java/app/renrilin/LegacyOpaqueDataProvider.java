/*
 * Builds the opaque byte blob for BigRenvaRel versions 1.0 through 8.0, as chosen by
 * RenvaRelConverter.getOpaqueData. The constructor keeps the model's configuration Bundle.
 * createOpaqueData then builds a history buffer item and a confidence level item from integers in
 * that Bundle, puts both into one OpaqueData, serializes it with OpaqueDataCodec and returns the
 * bytes. Unset integers are read as 0 through getIntConfig.
 */
package app.renrilin;

import android.os.Bundle;

import app.config.ConfigQuery;
import app.opaque.OpaqueDataCodec;
import app.opaque.item.OpaqueData;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import confidence.ConfidenceLevel;
import confidence.ConfidenceLevelInfo;
import confidence.ConfidenceLevelItem;
import confidence.KeywordLevel;
import confidence.UserLevel;
import log.QvaLog;
import voice.history.HistBufferInfo;
import voice.history.HistBufferItem;

public class LegacyOpaqueDataProvider implements OpaqueDataProvider {

  public BigRenvaRel renvaRel;

  public Bundle config;

  public LegacyOpaqueDataProvider(BigRenvaRel model) {
    renvaRel = model;
    config = model.getRenvaRelConfiguration();
  }

  @Override
  public byte[] createOpaqueData() {
    OpaqueData opaqueData = new OpaqueData();
    opaqueData.setHistBufferItem(buildBufferConfig());
    opaqueData.setConfidenceLevelItem(buildKeyphraseConfig());

    byte[] rawData = OpaqueDataCodec.serializeOpaqueData(opaqueData);
    QvaLog.logMarker("createOpaqueData opaqueData " + opaqueData.toString());
    // Parses the bytes just produced only so the decoded form can be logged; the parsed result is
    // dropped and rawData is returned as serialized.
    QvaLog.logMarker("createOpaqueData opaqueData decode " + OpaqueDataCodec.parseOpaqueData(rawData));
    return rawData;
  }

  private ConfidenceLevelItem buildKeyphraseConfig() {
    ConfidenceLevelInfo info = new ConfidenceLevelInfo(1, 1);

    String userId = renvaRel.getUserId();
    int userLevelNum = 0;
    // A null or empty user id gives a keyword level with no user levels, while any non-empty id
    // gives exactly one, for user 1.
    if (userId != null && !userId.isEmpty()) {
      userLevelNum = 1;
    }

    KeywordLevel keywordLevel = new KeywordLevel(getKwThreshold(), userLevelNum);
    if (userLevelNum == 1) {
      // User id 1 must agree with the user id used for Keyphrase users and KeyphraseExtra
      // confidence levels in RenvaRelConverter.
      UserLevel userLevel = new UserLevel(1, getUvThreshold());
      keywordLevel.addUserLevel(userLevel);
    }
    ConfidenceLevel confidenceLevel = createKeyphraseModel(ConfidenceLevel.ModelId.SML_ID_SVA_F_STAGE);
    confidenceLevel.addKeywordLevel(keywordLevel);
    info.addConfidenceLevel(confidenceLevel);

    return new ConfidenceLevelItem(info);
  }

  public final ConfidenceLevel createKeyphraseModel(ConfidenceLevel.ModelId modelId) {
    return new ConfidenceLevel(modelId, 1);
  }

  public final int getKwThreshold() {
    return getIntConfig(ModelConfigurationKey.F_STAGE_KW_THRESHOLD);
  }

  public final int getUvThreshold() {
    return getIntConfig(ModelConfigurationKey.F_STAGE_UV_THRESHOLD);
  }

  private HistBufferItem buildBufferConfig() {
    int historyBufferDuration =
        getIntConfig(DeviceConfigurationKey.HISTORY_BUFFER_DURATION);
    int preRollDuration = getIntConfig(DeviceConfigurationKey.PRE_ROLL_DURATION);
    // A non-positive pre-roll, including an unset value already mapped to 0, falls back to 500: a
    // stored -1 becomes 500 while 300 stays 300. The history buffer duration has no such fallback,
    // so unset gives 0.
    preRollDuration = preRollDuration <= 0 ? 500 : preRollDuration;
    HistBufferInfo info = new HistBufferInfo(2, historyBufferDuration, preRollDuration);
    return new HistBufferItem(info);
  }

  private int getIntConfig(ConfigQuery query) {
    // Bundle.getInt returns 0 when the key is absent, so a missing key and a stored
    // Integer.MIN_VALUE both come back as 0.
    int config = this.config.getInt(query.getName());
    // Integer.MIN_VALUE marks an unset value
    if (config == Integer.MIN_VALUE) {
      config = 0;
    }
    return config;
  }
}
