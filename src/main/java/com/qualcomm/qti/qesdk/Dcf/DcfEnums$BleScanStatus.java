package com.qualcomm.qti.qesdk.Dcf;

/**
 * 0 is success and 1 is error; getValue returns these explicit numbers.
 */
public enum DcfEnums$BleScanStatus {
    BLESCANSTATUS_SUCCESS(0),
    BLESCANSTATUS_ERROR(1);
    
    private int val;
    
    private DcfEnums$BleScanStatus(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
