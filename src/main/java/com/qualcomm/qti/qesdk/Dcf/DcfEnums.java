package com.qualcomm.qti.qesdk.Dcf;

/**
 * Has no members; the enums are the separate DcfEnums$ types in this package.
 */
public final class DcfEnums
{

}
