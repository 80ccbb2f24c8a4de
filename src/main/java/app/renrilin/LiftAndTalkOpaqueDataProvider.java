/*
 * Builds the opaque byte blob for BigRenvaRel version 100.0, as chosen by
 * RenvaRelConverter.getOpaqueData. It follows the same steps as LegacyOpaqueDataProvider and
 * builds the same history buffer item. In place of confidence levels it adds a multimodal
 * threshold item holding one entry, made from the configured lift-and-talk id and threshold.
 */
package app.renrilin;

import android.os.Bundle;

import app.config.ConfigQuery;
import app.opaque.OpaqueDataCodec;
import app.opaque.item.OpaqueData;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import log.QvaLog;
import multimodal.MultiModalThreshold;
import multimodal.MultiModalThresholdInfo;
import multimodal.MultiModalThresholdItem;
import voice.history.HistBufferInfo;
import voice.history.HistBufferItem;

import java.util.ArrayList;
import java.util.List;

public class LiftAndTalkOpaqueDataProvider implements OpaqueDataProvider {

  public BigRenvaRel renvaRel;

  public Bundle config;

  public LiftAndTalkOpaqueDataProvider(BigRenvaRel model) {
    renvaRel = model;
    config = model.getRenvaRelConfiguration();
  }

  @Override
  public byte[] createOpaqueData() {
    OpaqueData opaqueData = new OpaqueData();
    opaqueData.setHistBufferItem(buildBufferConfig());
    opaqueData.setMultiModalThresholdItem(buildLiftAndTalkConfig());

    byte[] rawData = OpaqueDataCodec.serializeOpaqueData(opaqueData);
    QvaLog.logMarker("createOpaqueData opaqueData " + opaqueData.toString());
    QvaLog.logMarker("createOpaqueData opaqueData decode " + OpaqueDataCodec.parseOpaqueData(rawData));
    return rawData;
  }

  private HistBufferItem buildBufferConfig() {
    int historyBufferDuration =
        getIntConfig(DeviceConfigurationKey.HISTORY_BUFFER_DURATION);
    int preRollDuration = getIntConfig(DeviceConfigurationKey.PRE_ROLL_DURATION);
    // For example, a pre-roll of 0 or an unset one gives 500.
    preRollDuration = preRollDuration <= 0 ? 500 : preRollDuration;
    HistBufferInfo info = new HistBufferInfo(2, historyBufferDuration, preRollDuration);
    return new HistBufferItem(info);
  }

  private int getIntConfig(ConfigQuery query) {
    // A missing key and a stored Integer.MIN_VALUE both yield 0.
    int config = this.config.getInt(query.getName());
    // Integer.MIN_VALUE marks an unset value
    if (config == Integer.MIN_VALUE) {
      config = 0;
    }
    return config;
  }

  public final MultiModalThreshold createLiftAndTalkEntry(int contextId, int threshold) {
    return new MultiModalThreshold(contextId, threshold);
  }

  public final int getLiftAndTalkId() {
    // An unset id or threshold yields 0, so the entry is still built, as (0, 0), rather than
    // skipped.
    return getIntConfig(DeviceConfigurationKey.LIFT_AND_TALK_ID);
  }

  public final int getLiftAndTalkThreshold() {
    return getIntConfig(DeviceConfigurationKey.LIFT_AND_TALK_THRESHOLD);
  }

  public final MultiModalThresholdItem buildLiftAndTalkConfig() {
    MultiModalThreshold
        entry = createLiftAndTalkEntry(getLiftAndTalkId(), getLiftAndTalkThreshold());
    List<MultiModalThreshold> entryList = new ArrayList<>();
    entryList.add(entry);
    // The count passed to MultiModalThresholdInfo is taken from the list, so it is 1 here and
    // stays in step if more entries are added.
    MultiModalThresholdInfo info = new MultiModalThresholdInfo(entryList.size(), entryList);
    return new MultiModalThresholdItem(info);
  }
}
