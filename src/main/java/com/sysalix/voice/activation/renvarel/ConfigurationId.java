/*
 * Maps integer ids to named configuration constants and back. fromValue needs an exact match on
 * the value, so 1 gives SML_ID_SVA_F_STAGE, while a sum such as 3, or any absent value, gives
 * UNKNOWN. getAllIds lists the same eight constants as values(), in declaration order, in a fresh
 * array on each call.
 */
package com.sysalix.voice.activation.renvarel;

public enum ConfigurationId {
  UNKNOWN(0, "UNKNOWN"),
  SML_ID_SVA_F_STAGE(1, "SML_ID_SVA_F_STAGE"),
  SML_ID_SVA_S_STAGE_PDK(2, "SML_ID_SVA_S_STAGE_PDK"),
  SML_ID_SVA_S_STAGE_USER(4, "SML_ID_SVA_S_STAGE_USER"),
  SML_ID_SVA_S_STAGE_RNN(8, "SML_ID_SVA_S_STAGE_RNN"),
  SML_ID_SVA_S_STAGE_UBM(16, "SML_ID_SVA_S_STAGE_UBM"),
  SML_ID_SVA_F_STAGE_INTERNAL(32, "SML_ID_SVA_F_STAGE_INTERNAL"),
  SML_ID_SVA_1P5_STAGE_PDK(512, "SML_MODEL_ID_SVA_1P5_STAGE_PDK");

  private final int mValue;
  private final String mDescription;

  ConfigurationId(int value, String description) {
    this.mValue = value;
    this.mDescription = description;
  }

  public static ConfigurationId[] getAllIds() {
    return new ConfigurationId[] { UNKNOWN, SML_ID_SVA_F_STAGE, SML_ID_SVA_S_STAGE_PDK, SML_ID_SVA_S_STAGE_USER, SML_ID_SVA_S_STAGE_RNN, SML_ID_SVA_S_STAGE_UBM, SML_ID_SVA_F_STAGE_INTERNAL, SML_ID_SVA_1P5_STAGE_PDK };
  }

  public static ConfigurationId fromValue(int value) {
    for (ConfigurationId id : ConfigurationId.values()) {
      if (value == id.getValue()) {
        return id;
      }
    }
    return UNKNOWN;
  }

  public int getValue() {
    return this.mValue;
  }
}
