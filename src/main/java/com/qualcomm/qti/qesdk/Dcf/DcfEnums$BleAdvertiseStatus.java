package com.qualcomm.qti.qesdk.Dcf;

/**
 * Value 0 is the only no-error status; each of the values 1 to 6 names one error.
 */
public enum DcfEnums$BleAdvertiseStatus {
    BLEADVERTISESTATUS_ERROR_NOERROR(0),
    BLEADVERTISESTATUS_ERROR_DATATOOLARGE(1),
    BLEADVERTISESTATUS_EROR_TOOMANYADVERTISERS(2),
    BLEADVERTISESTATUS_ERROR_INTERNALERROR(3),
    BLEADVERTISESTATUS_ERROR_INCORRECTPARAMETERS(4),
    BLEADVERTISESTATUS_ERROR_FEATUREUNSUPPORTED(5),
    BLEADVERTISESTATUS_ERROR_TURNEDOFF(6);
    
    private int val;
    
    private DcfEnums$BleAdvertiseStatus(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
