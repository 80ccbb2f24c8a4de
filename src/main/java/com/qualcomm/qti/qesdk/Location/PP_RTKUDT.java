/*
 * Plain holder for one location: public mutable fields, no behaviour, filled by setting each field
 * directly.
 */
package com.qualcomm.qti.qesdk.Location;

/**
 * The location PP_RTKManager unpacks from an update (bundle keys "0" to "13", in field order).
 */
public final class PP_RTKUDT {
    public static class Location {
        public int locationFlags;
        public long timestamp;
        public double latitude;
        public double longitude;
        public double altitude;
        public float speed;
        public float bearing;
        public float accuracy;
        public float verticalAccuracy;
        public float speedAccuracy;
        public float bearingAccuracy;
        public long elapsedRealTimeNanos;
        public long elapsedRealTimeUncNanos;
        public PP_RTKEnums.LocationQuality locationQuality;

        /**
         * Each field stays at its Java default (0, 0.0, or null for locationQuality) until
         * something assigns it.
         */
        public Location() {
        }
    }
}
