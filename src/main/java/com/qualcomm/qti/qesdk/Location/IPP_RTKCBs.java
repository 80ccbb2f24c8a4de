/*
 * Declares the single-method callback through which RTK precise location reports reach the client.
 */
package com.qualcomm.qti.qesdk.Location;

public interface IPP_RTKCBs {
    public static interface ILocationReportCallback
    {
        public void onValues(
                com.qualcomm.qti.qesdk.Location.PP_RTKUDT.Location loc
        );
    }

}
