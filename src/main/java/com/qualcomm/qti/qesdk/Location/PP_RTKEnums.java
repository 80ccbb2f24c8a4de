/*
 * Maps RTK location status and quality to fixed integers: each constant stores its number, and
 * getValue returns it. PP_RTKManager turns received integers back into constants by scanning
 * values() for a match, so the numbers must stay unique within each enum.
 */
package com.qualcomm.qti.qesdk.Location;

public final class PP_RTKEnums {
    public static enum LocationStatus
    {
        RTK_LOCATION_STATUS_SUCCESS(0),
        RTK_LOCATION_STATUS_FAILURE(1),
        RTK_LOCATION_STATUS_FAILURE_UNSUPPORTED(2),
        RTK_LOCATION_STATUS_FAILURE_INVALID_ARGS(3),
        RTK_LOCATION_STATUS_FAILURE_MISSING_CB(4),
        RTK_LOCATION_STATUS_FAILURE_NO_CORRECTION_DATA(5),
        RTK_LOCATION_STATUS_FAILURE_MISSING_PERMISSION(6);
        private int val;
        LocationStatus(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
    public static enum LocationQuality
    {
        /**
         * Quality numbering starts at 1, so a received 0 matches no constant.
         */
        RTK_LOCATION_QUALITY_STANDALONE(1),
        RTK_LOCATION_QUALITY_DGNSS(2),
        RTK_LOCATION_QUALITY_FLOAT(3),
        RTK_LOCATION_QUALITY_FIXED(4);
        private int val;
        LocationQuality(int value) {
            val = value;
        }
        public int getValue() {
            return val;
        }
    }
}
