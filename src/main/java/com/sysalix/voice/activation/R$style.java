package com.sysalix.voice.activation;

/**
 * Style resource ID; the value must match its entry in the packaged resource table.
 */
public final class R$style {
  public static final int AppTheme = 2130903040;
}
