package com.qualcomm.qti.qesdk.Dcf;

/**
 * getValue gives 1 for VERSION_1, while its ordinal is 0.
 */
public enum DcfEnums$Version {
    VERSION_1(1);
    
    private int val;
    
    private DcfEnums$Version(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
