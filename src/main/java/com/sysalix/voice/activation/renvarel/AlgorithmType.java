/*
 * Maps each recognition algorithm constant to a configuration ID, a major and minor version and a
 * text label, and resolves a constant back from either the (ID, major, minor) triple or the label.
 * Both lookups scan values() in declaration order and return the first match, falling back to
 * UNKNOWN when nothing matches. A new constant whose triple or label equals an earlier one is
 * therefore never returned by these lookups.
 */
package com.sysalix.voice.activation.renvarel;

import java.util.ArrayList;
import java.util.List;

public enum AlgorithmType {
   /**
    * Fallback for both lookups, and left out of getSupportedDescriptions.
    */
   UNKNOWN(ConfigurationId.UNKNOWN, 0, 0, "UNKNOWN"),
   GMM(ConfigurationId.SML_ID_SVA_F_STAGE, 3, 0, "GMM"),
   PDK5_XS(ConfigurationId.SML_ID_SVA_F_STAGE, 5, 0, "PDK5_XS"),
   VOP(ConfigurationId.SML_ID_SVA_S_STAGE_USER, 3, 0, "VOP"),
   UBM_GMM(ConfigurationId.SML_ID_SVA_S_STAGE_UBM, 3, 0, "UBM_GMM"),
   UBM_DNN(ConfigurationId.SML_ID_SVA_S_STAGE_UBM, 5, 0, "UBM_DNN"),
   PDK(ConfigurationId.SML_ID_SVA_S_STAGE_PDK, 3, 0, "PDK"),
   RNN(ConfigurationId.SML_ID_SVA_S_STAGE_RNN, 3, 0, "RNN"),
   /**
    * PDK5_STHAL and PDK5_QVA share the PDK stage and major 5, so only the minor value tells them
    * apart.
    */
   PDK5_STHAL(ConfigurationId.SML_ID_SVA_S_STAGE_PDK, 5, 1, "PDK5_STHAL"),
   PDK5_QVA(ConfigurationId.SML_ID_SVA_S_STAGE_PDK, 5, 2, "PDK5_QVA"),
   DNN_UV(ConfigurationId.SML_ID_SVA_S_STAGE_USER, 5, 0, "DNN_UV"),
   // Appended last: Algorithm passes ordinal() to the native init, so earlier ordinals stay.
   PDK6_XS(ConfigurationId.SML_ID_SVA_F_STAGE, 6, 0, "PDK6_XS"),
   MFCN(ConfigurationId.SML_ID_SVA_F_STAGE_INTERNAL, 1, 0, "MFCN"),
   // The middle-stage (1.5) keyword unit, which Algorithm and OneVoiceAlgorithmTask treat apart.
   PDK5_1P5(ConfigurationId.SML_ID_SVA_1P5_STAGE_PDK, 5, 0, "PDK5_1P5");

   private final ConfigurationId mConfigurationId;
   private final int mMajor;
   private final int mMinor;
   private final String mDescription;
   private AlgorithmType(ConfigurationId id, int major, int minor, String description) {
      this.mConfigurationId = id;
      this.mMajor = major;
      this.mMinor = minor;
      this.mDescription = description;
   }
   /**
    * All three values must match, for example (SML_ID_SVA_S_STAGE_PDK, 5, 2) gives PDK5_QVA while
    * (SML_ID_SVA_S_STAGE_PDK, 5, 3) gives UNKNOWN.
    */
   public static AlgorithmType fromConfiguration(ConfigurationId id, int major, int minor) {
      for (AlgorithmType algorithmType : values()) {
         if (algorithmType.mConfigurationId == id && algorithmType.mMajor == major && algorithmType.mMinor == minor) {
            return algorithmType;
         }
      }
      return UNKNOWN;
   }

   /**
    * Case-insensitive, so "pdk5_xs" gives PDK5_XS; a null description matches no label, because
    * equalsIgnoreCase returns false for null, and yields UNKNOWN.
    */
   public static AlgorithmType fromDescription(String description) {
      for (AlgorithmType algorithmType : values()) {
         if (algorithmType.mDescription.equalsIgnoreCase(description)) {
            return algorithmType;
         }
      }
      return UNKNOWN;
   }

   /**
    * Leaves out first-stage, UBM and UNKNOWN IDs. With the current constants this yields VOP, PDK,
    * RNN, PDK5_STHAL, PDK5_QVA, DNN_UV and PDK5_1P5, in declaration order.
    */
   public static List getSupportedDescriptions() {
      // Raw list holding the label Strings, built fresh on each call.
      ArrayList descriptorList = new ArrayList<>();
      for (AlgorithmType algorithmType : values()) {
         if (algorithmType.getConfigurationId() != ConfigurationId.SML_ID_SVA_F_STAGE && algorithmType.getConfigurationId() != ConfigurationId.SML_ID_SVA_S_STAGE_UBM && algorithmType.getConfigurationId() != ConfigurationId.SML_ID_SVA_F_STAGE_INTERNAL && algorithmType.getConfigurationId() != ConfigurationId.UNKNOWN) {
            descriptorList.add(algorithmType.getDescription());
         }
      }
      return descriptorList;
   }

   public ConfigurationId getConfigurationId() {
      return this.mConfigurationId;
   }

   public String getDescription() {
      return this.mDescription;
   }

   /**
    * User-verification algorithms (VOP, DNN_UV) are the second-stage user units.
    */
   public boolean isUserVerification() {
      return this.mConfigurationId == ConfigurationId.SML_ID_SVA_S_STAGE_USER;
   }
}
