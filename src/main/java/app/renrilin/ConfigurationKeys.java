/*
 * Gathers model and device configuration queries into one shared array that callers can walk as a
 * single list of ConfigQuery values. Being abstract, the class cannot be instantiated directly,
 * and it has no methods.
 */
package app.renrilin;

import app.config.ConfigQuery;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;

public abstract class ConfigurationKeys {

  /**
   * Holds 27 queries, mixing ModelConfigurationKey and DeviceConfigurationKey constants in the
   * order of this initializer. The lift-and-talk id and threshold keys read by
   * LiftAndTalkOpaqueDataProvider are not among them.
   */
  public static final ConfigQuery[] keys = {ModelConfigurationKey.F_STAGE_KW_THRESHOLD,
      ModelConfigurationKey.F_STAGE_KW_THRESHOLDS, ModelConfigurationKey.F_STAGE_UV_THRESHOLD,
      ModelConfigurationKey.S_STAGE_KW_THRESHOLD, ModelConfigurationKey.S_STAGE_UV_THRESHOLD,
      ModelConfigurationKey.TRAINING_THRESHOLD, DeviceConfigurationKey.TRAINING_TIMEOUT,
      DeviceConfigurationKey.S_STAGE_BYPASS, ModelConfigurationKey.KW_PRE_TOLERANCE,
      ModelConfigurationKey.KW_POST_TOLERANCE, ModelConfigurationKey.UV_PRE_TOLERANCE,
      ModelConfigurationKey.UV_POST_TOLERANCE, ModelConfigurationKey.UV_VOP_ALPHA,
      ModelConfigurationKey.UV_VOP_BETA, ModelConfigurationKey.UV_VOP_GAMMA,
      ModelConfigurationKey.UV_VOP_DELTA, ModelConfigurationKey.UV_DNNUV_ALPHA,
      ModelConfigurationKey.UV_DNNUV_BETA, ModelConfigurationKey.UV_DNNUV_GAMMA,
      ModelConfigurationKey.UV_TIVOP_ALPHA, ModelConfigurationKey.UV_UV72_ALPHA,
      ModelConfigurationKey.UV_UV72_BETA, ModelConfigurationKey.UV_PLDA_ENABLE,
      DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD, DeviceConfigurationKey.UV_ANTISPOOF_ENABLE,
      DeviceConfigurationKey.HISTORY_BUFFER_DURATION,
      DeviceConfigurationKey.PRE_ROLL_DURATION};
}
