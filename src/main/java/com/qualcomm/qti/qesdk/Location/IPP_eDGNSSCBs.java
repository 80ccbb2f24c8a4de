/*
 * Declares three single-method eDGNSS callbacks: one receives a capabilities value, one receives
 * the correction streaming state, and one receives location reports of this module's own Location
 * type.
 */
package com.qualcomm.qti.qesdk.Location;

public interface IPP_eDGNSSCBs {
    public static interface ILocationCapabilitiesCallback
    {
        public void onValues(
                long capabilites
        );
    }
    public static interface ICorrectionStreamingControlCallback
    {
        public void onValues(
                com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.CorrectionStreamingState correctionStreamingStatus
        );
    }
    public static interface ILocationReportCallback
    {
        public void onValues(
                com.qualcomm.qti.qesdk.Location.PP_eDGNSSUDT.Location loc
        );
    }

}
