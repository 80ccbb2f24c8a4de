/*
 * Names the kinds of model file. fromName matches case-insensitively, so "udm" gives UDM, while
 * null or any unmatched name gives UNKNOWN; isUdm is true only for UDM.
 */
package com.sysalix.voice.activation.renvarel;

public enum BigRenvaRelType {
  UNKNOWN("UNKNOWN"),
  UIM("UIM"),
  UDM("UDM"),
  EAI("EAI");

  private final String mName;

  BigRenvaRelType(String name) {
    this.mName = name;
  }

  public static BigRenvaRelType[] getAllTypes() {
    return new BigRenvaRelType[]{UNKNOWN, UIM, UDM, EAI};
  }

  public static BigRenvaRelType fromName(String name) {
    for (BigRenvaRelType type : BigRenvaRelType.values()) {
      if (type.getName().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return UNKNOWN;
  }

  public String getName() {
    return this.mName;
  }

  public boolean isUdm() {
    return "UDM".equalsIgnoreCase(mName);
  }
}
