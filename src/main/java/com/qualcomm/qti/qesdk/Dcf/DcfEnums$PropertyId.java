package com.qualcomm.qti.qesdk.Dcf;

/**
 * Ids run contiguously from 0 (TIMESTAMP) to 11 (DIRECTADDRESS). getValue returns the explicit
 * number, not the ordinal.
 */
public enum DcfEnums$PropertyId {
    PROPERTYID_TIMESTAMP(0),
    PROPERTYID_EVENTTYPE(1),
    PROPERTYID_ADDRESSTYPE(2),
    PROPERTYID_ADDRESS(3),
    PROPERTYID_TXPOWER(4),
    PROPERTYID_RSSI(5),
    PROPERTYID_PRIMARYPHY(6),
    PROPERTYID_SECONDARYPHY(7),
    PROPERTYID_ADVERTISINGSID(8),
    PROPERTYID_PERIODICADVERTISINGINTERVAL(9),
    PROPERTYID_DIRECTADDRESSTYPE(10),
    PROPERTYID_DIRECTADDRESS(11);
    
    private int val;
    
    private DcfEnums$PropertyId(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
