/*
 * Wraps an IQesdk handle to call the precise RTK location service. init and deinit open and close
 * a session using fixed opcode and subsystem numbers. Each request method packs its arguments into
 * a Bundle, sends it through PerformTaskAsync and decodes the status that comes back at once. The
 * same call registers an IQesdkCallBack that decodes each later location Bundle with
 * unpackLocation and forwards it to the client's ILocationReportCallback. Values cross the
 * boundary as Bundles keyed "0", "1" and so on, so the pack and unpack helpers must keep the same
 * key-to-field order, and enums travel as their getValue integers.
 */
package com.qualcomm.qti.qesdk.Location;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;

public final class PP_RTKManager {
    /**
     * Passed together with OPCODE to both init and deinit of the handle, so the two calls address
     * the same target.
     */
    private static final int SUBSYSTEM_ID = 2642;
    private static final int OPCODE = 24;
    /**
     * init sets this field and deinit clears it to 0; the request methods do not read it and
     * instead ask qesdkManager.getSessionId().
     */
    private int sessionId;
    private IQesdk qesdkManager;
    private final IQesdkWrapperCallBack wrapperCallback = new PP_RTKWrapperCallBack(this);

    class PP_RTKWrapperCallBack implements IQesdkWrapperCallBack {
        final PP_RTKManager manager;
        public PP_RTKWrapperCallBack(PP_RTKManager manager) {
            this.manager = manager;
        }
        @Override
        public void onSessionEvent(int event) {
        }
    }

    /**
     * Returns -1 when there is no handle; otherwise it stores and returns whatever id
     * qesdkManager.init gives.
     */
    public int init(String sessionName, IQesdkEventCallBack eventCb) {
        if (qesdkManager == null) {
            return -1;
        }
        int sessionId = qesdkManager.init(sessionName, OPCODE, SUBSYSTEM_ID, eventCb);
        this.sessionId = sessionId;
        return sessionId;
    }

    /**
     * Returns -1 when there is no handle; otherwise it resets the stored id to 0 whatever
     * qesdkManager.deinit returns, and passes that result on.
     */
    public int deinit() {
        if (qesdkManager == null) {
            return -1;
        }
        int result = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        sessionId = 0;
        return result;
    }

    public PP_RTKManager(IQesdk qesdkManager) {
        this.qesdkManager = qesdkManager;
        this.sessionId = 0;
    }

    /**
     * Writes each field under its own numeric string key, the layout that unpackLocation reads
     * back. Quality is sent as its integer, so a null locationQuality throws NullPointerException
     * here.
     */
    private Bundle packLocation(PP_RTKUDT.Location location)
    {
        Bundle bundle_of_location = new Bundle();
        bundle_of_location.putInt("0", location.locationFlags);
        bundle_of_location.putLong("1", location.timestamp);
        bundle_of_location.putDouble("2", location.latitude);
        bundle_of_location.putDouble("3", location.longitude);
        bundle_of_location.putDouble("4", location.altitude);
        bundle_of_location.putFloat("5", location.speed);
        bundle_of_location.putFloat("6", location.bearing);
        bundle_of_location.putFloat("7", location.accuracy);
        bundle_of_location.putFloat("8", location.verticalAccuracy);
        bundle_of_location.putFloat("9", location.speedAccuracy);
        bundle_of_location.putFloat("10", location.bearingAccuracy);
        bundle_of_location.putLong("11", location.elapsedRealTimeNanos);
        bundle_of_location.putLong("12", location.elapsedRealTimeUncNanos);
        bundle_of_location.putInt("13", location.locationQuality.getValue());
        return bundle_of_location;
    }

    /**
     * Converts quality constants to their integers, keeping their order; any element that is not a
     * PP_RTKEnums.LocationQuality throws ClassCastException.
     */
    private ArrayList packLocationQuality(ArrayList locationQuality)
    {
        ArrayList arrlist_of_locationQuality = new ArrayList();
        for (Object o_locationQuality : locationQuality)
        {
            PP_RTKEnums.LocationQuality enum_locationQuality = (PP_RTKEnums.LocationQuality)o_locationQuality;
            arrlist_of_locationQuality.add(enum_locationQuality.getValue());
        }
        return arrlist_of_locationQuality;
    }

    private ArrayList packLocationStatus(ArrayList locationStatus)
    {
        ArrayList arrlist_of_locationStatus = new ArrayList();
        for (Object o_locationStatus : locationStatus)
        {
            PP_RTKEnums.LocationStatus enum_locationStatus = (PP_RTKEnums.LocationStatus)o_locationStatus;
            arrlist_of_locationStatus.add(enum_locationStatus.getValue());
        }
        return arrlist_of_locationStatus;
    }

    /**
     * Reads the keys written by packLocation, and any key missing from the Bundle reads as the
     * Bundle default of 0. Quality is matched by value: a received 4 yields
     * RTK_LOCATION_QUALITY_FIXED, while 0 or 7 match nothing, and the loop then leaves
     * locationQuality unassigned.
     */
    private PP_RTKUDT.Location unpackLocation(Bundle bundle)
    {
        PP_RTKUDT.Location location = new PP_RTKUDT.Location();
        location.locationFlags = bundle.getInt("0");
        location.timestamp = bundle.getLong("1");
        location.latitude = bundle.getDouble("2");
        location.longitude = bundle.getDouble("3");
        location.altitude = bundle.getDouble("4");
        location.speed = bundle.getFloat("5");
        location.bearing = bundle.getFloat("6");
        location.accuracy = bundle.getFloat("7");
        location.verticalAccuracy = bundle.getFloat("8");
        location.speedAccuracy = bundle.getFloat("9");
        location.bearingAccuracy = bundle.getFloat("10");
        location.elapsedRealTimeNanos = bundle.getLong("11");
        location.elapsedRealTimeUncNanos = bundle.getLong("12");
        int tempInt = bundle.getInt("13");
        for (PP_RTKEnums.LocationQuality e : PP_RTKEnums.LocationQuality.values())
        {
            if (e.getValue() == tempInt)
            {
                location.locationQuality = e;
                break;
            }
        }
        return location;
    }

    /**
     * Unboxes each element as an int and keeps the constant with that value. The values are
     * unique, so each element adds at most one entry, and unknown values are dropped: [4, 9, 1]
     * becomes [FIXED, STANDALONE].
     */
    private ArrayList unpackLocationQuality(ArrayList bundle_of_locationQuality)
    {
        ArrayList arrlst_pp_location_quality = new ArrayList();
        for (Object o_locationQuality : bundle_of_locationQuality)
        {
            int temp_location_quality = (int)o_locationQuality;
            for (PP_RTKEnums.LocationQuality e : PP_RTKEnums.LocationQuality.values())
            {
                if (e.getValue() == temp_location_quality)
                {
                    arrlst_pp_location_quality.add(e);
                }
            }
        }
        return arrlst_pp_location_quality;
    }

    /**
     * Decodes the same way as unpackLocationQuality, for status values 0 to 6: [0, 6] becomes
     * [SUCCESS, FAILURE_MISSING_PERMISSION], and an 8 is dropped.
     */
    private ArrayList unpackLocationStatus(ArrayList bundle_of_locationStatus)
    {
        ArrayList arrlst_pp_location_status = new ArrayList();
        for (Object o_locationStatus : bundle_of_locationStatus)
        {
            int temp_location_status = (int)o_locationStatus;
            for (PP_RTKEnums.LocationStatus e : PP_RTKEnums.LocationStatus.values())
            {
                if (e.getValue() == temp_location_status)
                {
                    arrlst_pp_location_status.add(e);
                }
            }
        }
        return arrlst_pp_location_status;
    }

    /**
     * Sends an empty request to the remove API. Logs and returns null when there is no handle or
     * when getSessionId() reports -1. Throws QesdkStatusException when the immediate response has
     * a nonzero "status"; otherwise returns the LocationStatus whose value is stored under key
     * "0".
     */
    public PP_RTKEnums.LocationStatus removePreciseLocationUpdates(
            IPP_RTKCBs.ILocationReportCallback callback) throws QesdkStatusException
    {
        PP_RTKEnums.LocationStatus locationStatus = null;
        Bundle b_request = new Bundle();
        Bundle b_response = null;
        if (qesdkManager == null)
        {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return locationStatus;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1)
        {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return locationStatus;
        }
        // The anonymous callback captures the client's callback and this manager. For each
        // response with status 0 it decodes the Bundle under "0" into a Location and passes it on;
        // for any other status it only logs.
        b_response = qesdkManager.PerformTaskAsync(sessionId, PP_RTKApis.PP_RTK_API_REMOVEPRECISELOCATIONUPDATES, b_request, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apiParam, Bundle bResponse) {
                int status = bResponse.getInt("status");
                if (status == 0)
                {
                    callback.onValues(
                            unpackLocation(
                                    bResponse.getBundle("0")
                            )
                    );
                }
                else
                {
                    Log.e("Qesdk", "response failed with status " + status);
                }
            }
        });
        // With a transport status of 0 and a 5 under key "0", the method returns
        // RTK_LOCATION_STATUS_FAILURE_NO_CORRECTION_DATA rather than throwing, so callers must
        // check both the exception and the returned value.
        int status = b_response.getInt("status");
        if (status != 0)
        {
            throw new QesdkStatusException(status);
        }
        else
        {
            int tempInt = b_response.getInt("0");
            // If the integer matches no constant, locationStatus stays null and null is returned.
            for (PP_RTKEnums.LocationStatus e : PP_RTKEnums.LocationStatus.values())
            {
                if (e.getValue() == tempInt)
                {
                    locationStatus = e;
                    break;
                }
            }
        }
        return locationStatus;
    }

    /**
     * Follows the same flow as removePreciseLocationUpdates, except that the request carries
     * ulInterval under key "0".
     */
    public PP_RTKEnums.LocationStatus requestPreciseLocationUpdates(
            long ulInterval, IPP_RTKCBs.ILocationReportCallback callback) throws QesdkStatusException
    {
        PP_RTKEnums.LocationStatus locationStatus = null;
        Bundle b_request = new Bundle();
        Bundle b_response = null;
        if (qesdkManager == null)
        {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return locationStatus;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1)
        {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return locationStatus;
        }
        b_request.putLong("0", ulInterval);
        b_response = qesdkManager.PerformTaskAsync(sessionId, PP_RTKApis.PP_RTK_API_REQUESTPRECISELOCATIONUPDATES, b_request, new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apiParam, Bundle bResponse) {
                int status = bResponse.getInt("status");
                if (status == 0)
                {
                    callback.onValues(
                            unpackLocation(
                                    bResponse.getBundle("0")
                            )
                    );
                }
                else
                {
                    Log.e("Qesdk", "response failed with status " + status);
                }
            }
        });
        // A missing "status" key reads as 0 and so counts as success.
        int status = b_response.getInt("status");
        if (status != 0)
        {
            throw new QesdkStatusException(status);
        }
        else
        {
            int tempInt = b_response.getInt("0");
            for (PP_RTKEnums.LocationStatus e : PP_RTKEnums.LocationStatus.values())
            {
                if (e.getValue() == tempInt)
                {
                    locationStatus = e;
                    break;
                }
            }
        }
        return locationStatus;
    }
}
