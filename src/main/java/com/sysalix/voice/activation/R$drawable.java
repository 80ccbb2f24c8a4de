package com.sysalix.voice.activation;

/**
 * Resource IDs; each value must match its entry in the packaged resource table.
 */
public final class R$drawable {
  public static final int app_icon_svg = 2130771968;
}
