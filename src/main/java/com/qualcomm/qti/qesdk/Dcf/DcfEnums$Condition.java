package com.qualcomm.qti.qesdk.Dcf;

/**
 * Values are explicit, so reordering the constants leaves getValue results unchanged.
 */
public enum DcfEnums$Condition {
    CONDITION_LESSOREQUAL(0),
    CONDITION_GREATEROREQUAL(1),
    CONDITION_EQUALS(2);
    
    private int val;
    
    private DcfEnums$Condition(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
