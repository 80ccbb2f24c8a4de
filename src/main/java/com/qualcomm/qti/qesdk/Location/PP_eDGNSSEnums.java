/*
 * Each constant stores a fixed integer that getValue returns, so code converting to and from
 * integers can look constants up by value. LocationQuality and LocationStatus use the same numbers
 * as their counterparts in PP_RTKEnums.
 */
package com.qualcomm.qti.qesdk.Location;

/**
 * Holds the enums of the PP_eDGNSS module.
 */
public final class PP_eDGNSSEnums {
    /**
     * Numbering starts at 1, so no constant has the value 0.
     */
    public static enum LocationQuality
    {
        EDGNSS_LOCATION_QUALITY_STANDALONE(1),
        EDGNSS_LOCATION_QUALITY_DGNSS(2),
        EDGNSS_LOCATION_QUALITY_FLOAT(3),
        EDGNSS_LOCATION_QUALITY_FIXED(4);
        private int val;
        LocationQuality(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
    public static enum LocationStatus
    {
        EDGNSS_LOCATION_STATUS_SUCCESS(0),
        EDGNSS_LOCATION_STATUS_FAILURE(1),
        EDGNSS_LOCATION_STATUS_FAILURE_UNSUPPORTED(2),
        EDGNSS_LOCATION_STATUS_FAILURE_INVALID_ARGS(3),
        EDGNSS_LOCATION_STATUS_FAILURE_MISSING_CB(4),
        EDGNSS_LOCATION_STATUS_FAILURE_NO_CORRECTION_DATA(5),
        EDGNSS_LOCATION_STATUS_FAILURE_MISSING_PERMISSION(6);
        private int val;
        LocationStatus(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
    /**
     * START is 0 and STOP is 1, so an integer left at its default of zero reads as START.
     */
    public static enum CorrectionStreamingState
    {
        CORRECTION_STREAMING_STATE_START(0),
        CORRECTION_STREAMING_STATE_STOP(1);
        private int val;
        CorrectionStreamingState(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
    /**
     * Values 1 and 2 are separate bits, so a mask of 3 means both eDGNSS and RTK are supported.
     */
    public static enum LocationCapabilities
    {
        PP_LOCATION_CAPABILITIES_EDGNSS_BIT(1),
        PP_LOCATION_CAPABILITIES_RTK_BIT(2);
        private int val;
        LocationCapabilities(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
    /**
     * Each value is a distinct power of two, so flags combine with bitwise OR and are tested with
     * AND. For example, 1 | 2 | 16 = 19 marks latitude/longitude, altitude and horizontal accuracy
     * as present, and 19 & 4 = 0 shows that speed is absent.
     */
    public static enum LocationFlagsBits
    {
        PP_LOCATION_HAS_LAT_LONG_BIT(1),
        PP_LOCATION_HAS_ALTITUDE_BIT(2),
        PP_LOCATION_HAS_SPEED_BIT(4),
        PP_LOCATION_HAS_BEARING_BIT(8),
        PP_LOCATION_HAS_ACCURACY_BIT(16),
        PP_LOCATION_HAS_VERTICAL_ACCURACY_BIT(32),
        PP_LOCATION_HAS_SPEED_ACCURACY_BIT(64),
        PP_LOCATION_HAS_BEARING_ACCURACY_BIT(128),
        PP_LOCATION_HAS_ELAPSED_REAL_TIME_BIT(256),
        PP_LOCATION_HAS_ELAPSED_REAL_TIME_UNC_BIT(512);
        private int val;
        LocationFlagsBits(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
    /**
     * Unlike LocationCapabilities, these are plain ordinals starting at 0, not bit flags.
     */
    public static enum CorrectionDataType
    {
        CORRECTION_DATA_TYPE_EDGNSS(0),
        CORRECTION_DATA_TYPE_RTK(1);
        private int val;
        CorrectionDataType(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
}
