package com.qualcomm.qti.qesdk.Dcf;

/**
 * Only 0 means available; 1 and 2 are both unavailable states.
 */
public enum DcfEnums$PlatformStatus {
    PLATFORMSTATUS_AVAILABLE(0),
    PLATFORMSTATUS_UNAVAILABLE(1),
    PLATFORMSTATUS_UNAVAILABLE_RESET_BLE_TRANSPORT(2);
    
    private int val;
    
    private DcfEnums$PlatformStatus(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
