package com.qualcomm.qti.qesdk.Dcf;

/**
 * 0 sets a trigger and 1 cancels one; getValue returns these explicit numbers.
 */
public enum DcfEnums$TriggerRequestType {
    TRIGGERREQUESTTYPE_SET(0),
    TRIGGERREQUESTTYPE_CANCEL(1);
    
    private int val;
    
    private DcfEnums$TriggerRequestType(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
