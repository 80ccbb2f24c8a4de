package com.qualcomm.qti.qesdk.Dcf;

/**
 * getValue gives 1, although the ordinal of this single constant is 0.
 */
public enum DcfEnums$ReferenceClientId {
    REFERENCECLIENTID_DEFAULT(1);
    
    private int val;
    
    private DcfEnums$ReferenceClientId(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
