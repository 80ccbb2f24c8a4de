/*
 * Maps each SVAVersion constant, by its ordinal, to a case number from 1 to 9 in the order of the
 * assignments below. The array is sized to the number of enum values when the class loads. Any
 * slot that is not assigned stays 0.
 */
package app.renrilin;

import com.sysalix.voice.activation.renvarel.SVAVersion;

public abstract class SvaVersionSwitchMap {

  public static final int[] $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion =
      new int[SVAVersion.values().length];

  static {
    // Each assignment sits in its own try, so a constant absent from the SVAVersion present at run
    // time throws NoSuchFieldError. That error is swallowed, the slot stays 0, and the later
    // assignments still run.
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_1_0.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_2_0.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_3_0.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_4_0.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_5_0.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_6_0.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_7_0.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_8_0.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$sysalix$voice$activation$renvarel$SVAVersion[SVAVersion.VERSION_100_0.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
  }
}
