package com.sysalix.voice.activation;

/**
 * String resource IDs; each value must match its entry in the packaged resource table.
 */
public final class R$string {
  public static final int app_name = 2130837504;
  
  public static final int channel_description = 2130837505;
  
  public static final int model_path = 2130837506;
}
