package com.qualcomm.qti.qesdk.Dcf;

/**
 * 0 is success and 1 is error; getValue returns these explicit numbers.
 */
public enum DcfEnums$ClientRegistrationStatus {
    CLIENTREGISTRATIONSTATUS_SUCCESS(0),
    CLIENTREGISTRATIONSTATUS_ERROR(1);
    
    private int val;
    
    private DcfEnums$ClientRegistrationStatus(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
