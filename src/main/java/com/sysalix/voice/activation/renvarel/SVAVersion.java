/*
 * Lists each version with a numeric value, an implementer version and a display description.
 * fromValue and fromImplementerVersion scan values() in declaration order and return the first
 * match, or VERSION_UNKNOWN when none matches. getAllVersions returns the same ten constants in a
 * fresh array. For example, fromValue(0x0400) gives VERSION_4_0.
 */
package com.sysalix.voice.activation.renvarel;

public enum SVAVersion {
  VERSION_UNKNOWN(0x0000, 0x0000, "VERSION_UNKNOWN"),
  VERSION_1_0(0x0100, 0x0000, "SVA1.0"),
  VERSION_2_0(0x0200, 0x0000, "SVA2.0"),
  VERSION_3_0(0x0300, 0x0100, "SVA3.0"),
  VERSION_4_0(0x0400, 0x0101, "SVA4.0"),
  VERSION_5_0(0x0500, 0x0102, "SVA5.0"),
  VERSION_6_0(0x0600, 0x0103, "SVA6.0"),
  VERSION_7_0(0x0700, 0x0104, "SVA7.0"),
  VERSION_8_0(0x0800, 0x0105, "SVA8.0"),
  VERSION_100_0(0x10000, 0x1005, "SVA100.0");

  private final int mValue;
  private final int mImplementerVersion;
  private final String mDescription;

  SVAVersion(int value, int implementerVersion, String description) {
    this.mValue = value;
    this.mImplementerVersion = implementerVersion;
    this.mDescription = description;
  }

  public static SVAVersion[] getAllVersions() {
    return new SVAVersion[] {
        VERSION_UNKNOWN, VERSION_1_0, VERSION_2_0, VERSION_3_0, VERSION_4_0, VERSION_5_0,
        VERSION_6_0, VERSION_7_0, VERSION_8_0, VERSION_100_0 };
  }

  public static SVAVersion fromValue(int value) {
    for (SVAVersion version : SVAVersion.values()) {
      if (value == version.getValue()) {
        return version;
      }
    }
    return VERSION_UNKNOWN;
  }

  /**
   * Implementer version 0x0000 is shared by VERSION_UNKNOWN, VERSION_1_0 and VERSION_2_0, so an
   * input of 0 always gives VERSION_UNKNOWN, the first in order; 0x0103 gives VERSION_6_0.
   */
  public static SVAVersion fromImplementerVersion(int implementerVersion) {
    for (SVAVersion version : SVAVersion.values()) {
      if (version.getImplementerVersion() == implementerVersion) {
        return version;
      }
    }
    return VERSION_UNKNOWN;
  }

  public String getDescription() {
    return this.mDescription;
  }

  public int getImplementerVersion() {
    return this.mImplementerVersion;
  }

  public int getValue() {
    return this.mValue;
  }
}
