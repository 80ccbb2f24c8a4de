package com.qualcomm.qti.qesdk.Dcf;

/**
 * Values 0 to 4 are explicit, so reordering the constants leaves getValue unchanged.
 */
public enum DcfEnums$ScanMode {
    SCANMODE_OPPORTUNISTIC(0),
    SCANMODE_LOWPOWER(1),
    SCANMODE_BALANCED(2),
    SCANMODE_LOWLATENCY(3),
    SCANMODE_AMBIENTDISCOVERY(4);
    
    private int val;
    
    private DcfEnums$ScanMode(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
