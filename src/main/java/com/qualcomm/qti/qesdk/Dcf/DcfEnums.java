/*
 * Groups the DCF enumerations; each constant holds an explicit integer that getValue returns. In
 * most of them the number equals the constant's position. ReferenceClientId and Version start at
 * 1, so code that needs the assigned number must use getValue rather than ordinal(). The enums are
 * independent of each other, and nothing here turns an integer back into a constant.
 */
package com.qualcomm.qti.qesdk.Dcf;

public final class DcfEnums
{
    /**
     * Four interval levels, from 0 for the default through 3 for high;
     * AdvertisingParameters.interval holds one of them.
     */
    public enum AdvertisingInterval {
        ADVERTISINGINTERVAL_DEFAULT(0),
        ADVERTISINGINTERVAL_LOW(1),
        ADVERTISINGINTERVAL_MEDIUM(2),
        ADVERTISINGINTERVAL_HIGH(3);
    
        private int val;
    
        private AdvertisingInterval(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Advertising result codes: 0 is the no-error case, and 1 to 6 each name a separate failure
     * cause.
     */
    public enum BleAdvertiseStatus {
        BLEADVERTISESTATUS_ERROR_NOERROR(0),
        BLEADVERTISESTATUS_ERROR_DATATOOLARGE(1),
        BLEADVERTISESTATUS_EROR_TOOMANYADVERTISERS(2),
        BLEADVERTISESTATUS_ERROR_INTERNALERROR(3),
        BLEADVERTISESTATUS_ERROR_INCORRECTPARAMETERS(4),
        BLEADVERTISESTATUS_ERROR_FEATUREUNSUPPORTED(5),
        BLEADVERTISESTATUS_ERROR_TURNEDOFF(6);
    
        private int val;
    
        private BleAdvertiseStatus(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Scan outcome with only two states: success (0) and one generic error (1).
     */
    public enum BleScanStatus {
        BLESCANSTATUS_SUCCESS(0),
        BLESCANSTATUS_ERROR(1);
    
        private int val;
    
        private BleScanStatus(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Registration outcome with the same two-state scheme as BleScanStatus: 0 for success, 1 for
     * error.
     */
    public enum ClientRegistrationStatus {
        CLIENTREGISTRATIONSTATUS_SUCCESS(0),
        CLIENTREGISTRATIONSTATUS_ERROR(1);
    
        private int val;
    
        private ClientRegistrationStatus(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Comparison operators numbered 0 to 2: less-or-equal, greater-or-equal and equals.
     */
    public enum Condition {
        CONDITION_LESSOREQUAL(0),
        CONDITION_GREATEROREQUAL(1),
        CONDITION_EQUALS(2);
    
        private int val;
    
        private Condition(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Availability states. Value 2 is an unavailable state of its own that names a BLE transport
     * reset, separate from plain unavailable (1).
     */
    public enum PlatformStatus {
        PLATFORMSTATUS_AVAILABLE(0),
        PLATFORMSTATUS_UNAVAILABLE(1),
        PLATFORMSTATUS_UNAVAILABLE_RESET_BLE_TRANSPORT(2);
    
        private int val;
    
        private PlatformStatus(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Twelve property identifiers numbered 0 to 11 without gaps. A new constant needs its own
     * explicit number, because getValue returns the constructor argument and not the position.
     */
    public enum PropertyId {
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
    
        private PropertyId(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Single constant with value 1 rather than 0, so its getValue differs from its ordinal.
     */
    public enum ReferenceClientId {
        REFERENCECLIENTID_DEFAULT(1);
    
        private int val;
    
        private ReferenceClientId(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Five modes, from 0 for opportunistic to 4 for ambient discovery; ScanSettings.mode holds one
     * of them.
     */
    public enum ScanMode {
        SCANMODE_OPPORTUNISTIC(0),
        SCANMODE_LOWPOWER(1),
        SCANMODE_BALANCED(2),
        SCANMODE_LOWLATENCY(3),
        SCANMODE_AMBIENTDISCOVERY(4);
    
        private int val;
    
        private ScanMode(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Tells a set request (0) apart from a cancel request (1).
     */
    public enum TriggerRequestType {
        TRIGGERREQUESTTYPE_SET(0),
        TRIGGERREQUESTTYPE_CANCEL(1);
    
        private int val;
    
        private TriggerRequestType(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Trigger outcome with two states: 0 for success, 1 for error.
     */
    public enum TriggerStatus {
        TRIGGERSTATUS_SUCCESS(0),
        TRIGGERSTATUS_ERROR(1);
    
        private int val;
    
        private TriggerStatus(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Five power levels, from 0 for the default through 4 for high;
     * AdvertisingParameters.txPowerLevel holds one of them.
     */
    public enum TxPowerLevel {
        TXPOWERLEVEL_DEFAULT(0),
        TXPOWERLEVEL_ULTRALOW(1),
        TXPOWERLEVEL_LOW(2),
        TXPOWERLEVEL_MEDIUM(3),
        TXPOWERLEVEL_HIGH(4);
    
        private int val;
    
        private TxPowerLevel(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }

    /**
     * Only version 1 is defined, and like ReferenceClientId it is numbered from 1.
     */
    public enum Version {
        VERSION_1(1);
    
        private int val;
    
        private Version(int val) {
            this.val = val;
        }
    
        public int getValue() {
            return this.val;
        }
    }
}
