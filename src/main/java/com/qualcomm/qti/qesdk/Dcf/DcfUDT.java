package com.qualcomm.qti.qesdk.Dcf;

/**
 * Has no members; the data holders are the separate DcfUDT$ classes in this package.
 */
public final class DcfUDT
{

}
