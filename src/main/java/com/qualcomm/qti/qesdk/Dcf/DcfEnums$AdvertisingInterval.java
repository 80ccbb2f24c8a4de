package com.qualcomm.qti.qesdk.Dcf;

/**
 * getValue returns the explicit number, from 0 for DEFAULT up to 3 for HIGH.
 */
public enum DcfEnums$AdvertisingInterval {
    ADVERTISINGINTERVAL_DEFAULT(0),
    ADVERTISINGINTERVAL_LOW(1),
    ADVERTISINGINTERVAL_MEDIUM(2),
    ADVERTISINGINTERVAL_HIGH(3);
    
    private int val;
    
    private DcfEnums$AdvertisingInterval(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
