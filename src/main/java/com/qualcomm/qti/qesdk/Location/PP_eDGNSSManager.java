/*
 * Wraps a location-correction service reached through an IQesdk handle, turning each public call
 * into a numbered API request whose arguments travel in a Bundle under string keys "0", "1" and so
 * on. init opens a session with the handle; each request method then asks the handle for its
 * session id and returns null without calling the service when the handle is null or the id is -1.
 * Otherwise it sends the request with PerformTask or PerformTaskAsync and checks the reply's
 * "status": zero leads to mapping the int under "0" onto a LocationStatus constant, and anything
 * else throws QesdkStatusException. Async requests also register an anonymous IQesdkCallBack that
 * later decodes reply bundles and forwards them to the caller's callback. The private pack and
 * unpack helpers convert between Bundles or int lists and the Location record and enum types.
 */
package com.qualcomm.qti.qesdk.Location;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.Location.IPP_eDGNSSCBs.ICorrectionStreamingControlCallback;
import com.qualcomm.qti.qesdk.Location.IPP_eDGNSSCBs.ILocationCapabilitiesCallback;
import com.qualcomm.qti.qesdk.Location.IPP_eDGNSSCBs.ILocationReportCallback;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.CorrectionDataType;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.CorrectionStreamingState;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.LocationCapabilities;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.LocationFlagsBits;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.LocationQuality;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums.LocationStatus;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSUDT.Location;
import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;
import java.util.Iterator;

public final class PP_eDGNSSManager {

    /**
     * Handle to the service. It may be null; each public method checks for that and returns -1 or
     * null instead of calling through it.
     */
    private IQesdk qesdkManager;
    /**
     * Last id returned by init, reset to 0 by deinit. The request methods do not read this field;
     * they ask qesdkManager.getSessionId() each time.
     */
    private int sessionId;

    /**
     * Stores the handle without checking it, so a null handle is accepted here and only shows up
     * later as -1 or null results.
     */
    public PP_eDGNSSManager(IQesdk qesdkManager) {
        this.qesdkManager = qesdkManager;
        this.sessionId = 0;
    }

    /**
     * Opens a session for OPCODE and SUBSYSTEM_ID, passing dataDirectory and the event callback
     * straight to the handle. The id the handle returns is both stored and returned. Without a
     * handle the result is -1 and nothing is stored.
     */
    public int init(String dataDirectory, IQesdkEventCallBack callback) {
        if (qesdkManager != null) {
            int sessionId = qesdkManager.init(dataDirectory, OPCODE, SUBSYSTEM_ID, callback);
            this.sessionId = sessionId;
            return sessionId;
        }
        return -1;
    }

    /**
     * Closes the session using the same OPCODE and SUBSYSTEM_ID that init sends. sessionId is
     * cleared to 0 whatever status the handle reports. The handle's status is returned, or -1 when
     * there is no handle.
     */
    public int deinit() {
        if (qesdkManager != null) {
            int status = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
            sessionId = 0;
            return status;
        }
        return -1;
    }
	
    /**
     * Fixed identifiers sent by both init and deinit. Changing only one of them would make deinit
     * address a different session from the one init opened.
     */
    private static final int OPCODE = 24;
    private static final int SUBSYSTEM_ID = 2641;

    private final IQesdkWrapperCallBack wrapperCallback = new PP_eDGNSSWrapperCallBack();

    private class PP_eDGNSSWrapperCallBack implements IQesdkWrapperCallBack {

        /**
         * Session events that reach this wrapper are dropped, because the body is empty.
         */
        @Override
        public void onSessionEvent(int eventId) {
        }
    }

    /**
     * Registers the caller as a source of correction data of the given type, sent as its int value
     * under key "0" through PerformTaskAsync. Two results flow back: the immediate reply bundle,
     * decoded into the returned LocationStatus, and later replies carrying a
     * CorrectionStreamingState for the callback. Returns null with no handle or no session, and
     * throws QesdkStatusException when the immediate status is non-zero.
     */
    public LocationStatus registerAsCorrectionDataSource(CorrectionDataType dataType,
                                                             ICorrectionStreamingControlCallback callback) throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_REGISTERASCORRECTIONDATASOURCE;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        // The id comes from the handle, not from the sessionId field. A value of -1 means no
        // session, and the method logs and returns null.
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {
            {
                // dataType must not be null, since getValue is called on it here.
                inParam.putInt("0", dataType.getValue());
            }

            // The anonymous callback captures the caller's callback for later replies. The bundle
            // returned here is the immediate answer, decoded below.
            outParam = qesdkManager.PerformTaskAsync(sessionId, apiName, inParam, new IQesdkCallBack() {

                @Override
                public void onValues(IQesdkFunctionType type, Bundle bundle) {
                    // Bundle.getInt yields 0 for a missing key, so a reply without "status" is
                    // treated as success.
                    int retStatus = bundle.getInt("status");
                    if (retStatus == 0) {
                        CorrectionStreamingState streaming = null;
                        // The int is mapped back to a constant by scanning values(). If no
                        // constant's getValue returns it, streaming stays null and the caller's
                        // callback receives null.
                        int _streaming = bundle.getInt("0");
                        for (CorrectionStreamingState _value : CorrectionStreamingState.values()) {
                            if (_value.getValue() == _streaming) {
                                streaming = _value;
                                break;
                            }
                        }
                        callback.onValues(streaming);
                    } else {
                        // On a failed reply the caller's callback is not invoked; the failure is
                        // only logged.
                        Log.e("Qesdk", "response failed with status " + retStatus);
                    }
                }
            });
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        {
            // Status 0 means the request was carried out. The service's own result under "0" is
            // then mapped onto LocationStatus, and if no constant has that value the method
            // returns null without throwing.
            if (outParam.getInt("status") == 0) {
                int _status = outParam.getInt("0");
                for (LocationStatus _value : LocationStatus.values()) {
                    if (_value.getValue() == _status) {
                        status = _value;
                        break;
                    }
                }
            } else {
                // The non-zero status is carried in the exception. Callers therefore need to
                // handle both this exception and a null return.
                throw new QesdkStatusException(outParam.getInt("status"));
            }
        }

        return status;
    }

    /**
     * Synchronous call with no arguments. An empty bundle goes through PerformTask and the single
     * reply is decoded the same way as in the other calls, so no later callback is involved.
     */
    public LocationStatus deRegisterAsCorrectionDataSource() throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_DEREGISTERASCORRECTIONDATASOURCE;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {

            outParam = qesdkManager.PerformTask(sessionId, apiName, inParam);
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        {
            if (outParam.getInt("status") == 0) {
                int _status = outParam.getInt("0");
                for (LocationStatus _value : LocationStatus.values()) {
                    if (_value.getValue() == _status) {
                        status = _value;
                        break;
                    }
                }
            } else {
                throw new QesdkStatusException(outParam.getInt("status"));
            }
        }

        return status;
    }

    /**
     * Registers for capability reports. The immediate reply gives the returned LocationStatus.
     * Each later successful reply passes the long under "0" to the callback unchanged, with no
     * mapping onto LocationCapabilities here.
     */
    public LocationStatus registerLocationCapabilitiesCallback(
                                                                   ILocationCapabilitiesCallback callback) throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_REGISTERLOCATIONCAPABILITIESCALLBACK;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {

            outParam = qesdkManager.PerformTaskAsync(sessionId, apiName, inParam, new IQesdkCallBack() {

                @Override
                public void onValues(IQesdkFunctionType type, Bundle bundle) {
                    int retStatus = bundle.getInt("status");
                    if (retStatus == 0) {
                        // getLong returns 0 when "0" is absent, so a successful reply without a
                        // value reaches the callback as 0.
                        callback.onValues(bundle.getLong("0"));
                    } else {
                        Log.e("Qesdk", "response failed with status " + retStatus);
                    }
                }
            });
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        {
            if (outParam.getInt("status") == 0) {
                int _status = outParam.getInt("0");
                for (LocationStatus _value : LocationStatus.values()) {
                    if (_value.getValue() == _status) {
                        status = _value;
                        break;
                    }
                }
            } else {
                throw new QesdkStatusException(outParam.getInt("status"));
            }
        }

        return status;
    }

    /**
     * Starts location updates, sending intervalSummons as a long under key "0". Each later
     * successful reply carries a nested bundle under "0" that unpackLocation turns into a Location
     * before it reaches the callback.
     */
    public LocationStatus requestPreciseLocationUpdates(long intervalSummons,
                                                            ILocationReportCallback callback) throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_REQUESTPRECISELOCATIONUPDATES;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {
            {
                inParam.putLong("0", intervalSummons);
            }
            outParam = qesdkManager.PerformTaskAsync(sessionId, apiName, inParam, new IQesdkCallBack() {

                @Override
                public void onValues(IQesdkFunctionType type, Bundle bundle) {
                    int retStatus = bundle.getInt("status");
                    if (retStatus == 0) {
                        // Bundle.getBundle returns null for a missing key, and unpackLocation
                        // reads straight from its argument, so a successful reply must carry the
                        // nested bundle.
                        callback.onValues(unpackLocation(bundle.getBundle("0")));
                    } else {
                        Log.e("Qesdk", "response failed with status " + retStatus);
                    }
                }
            });
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }
        {
            if (outParam.getInt("status") == 0) {
                int _status = outParam.getInt("0");
                for (LocationStatus _value : LocationStatus.values()) {
                    if (_value.getValue() == _status) {
                        status = _value;
                        break;
                    }
                }
            } else {
                throw new QesdkStatusException(outParam.getInt("status"));
            }
        }
        return status;
    }

    /**
     * Stops location updates by sending an empty bundle. The callback argument is not put into the
     * request; it is only captured by the async handler, which forwards any later successful
     * reply's Location to it as requestPreciseLocationUpdates does.
     */
    public LocationStatus removePreciseLocationUpdates(ILocationReportCallback callback) throws QesdkStatusException {
        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_REMOVEPRECISELOCATIONUPDATES;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {
            
            outParam = qesdkManager.PerformTaskAsync(sessionId, apiName, inParam, new IQesdkCallBack() {

                @Override
                public void onValues(IQesdkFunctionType type, Bundle bundle) {
                    int retStatus = bundle.getInt("status");
                    if (retStatus == 0) {
                    	callback.onValues(unpackLocation(bundle.getBundle("0")));

                    } else {
                        Log.e("Qesdk", "response failed with status " + retStatus);
                    }
                }
            });
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }
        {
            if (outParam.getInt("status") == 0) {
                int _status = outParam.getInt("0");
                for (LocationStatus _value : LocationStatus.values()) {
                    if (_value.getValue() == _status) {
                        status = _value;
                        break;
                    }
                }
            } else {
                throw new QesdkStatusException(outParam.getInt("status"));
            }
        }
        return status;
    }

    /**
     * Sends the correction bytes under "0" in a synchronous request. The array is handed to the
     * Bundle as given, and no length check is made here, so an empty array is sent as is. The
     * reply is decoded into a LocationStatus or an exception.
     */
    public LocationStatus injectCorrectionData(byte[] correction) throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_INJECTCORRECTIONDATA;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {
            inParam.putByteArray("0", correction);
            outParam = qesdkManager.PerformTask(sessionId, apiName, inParam);
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        if (outParam.getInt("status") == 0) {
            int _status = outParam.getInt("0");
            for (LocationStatus _value : LocationStatus.values()) {
                if (_value.getValue() == _status) {
                    status = _value;
                    break;
                }
            }
        } else {
            throw new QesdkStatusException(outParam.getInt("status"));
        }

        return status;
    }

    /**
     * Sends the stream settings as eight positional entries, keys "0" to "7" in parameter order:
     * four strings, the duration as a long, then three booleans. The service reads them by key, so
     * reordering the parameters or keys changes what each value means. Null strings are stored as
     * null.
     */
    public LocationStatus enablePPENtripStream(String hostName, String mountPoint,
                                                   String userName, String password, long durationSecs, boolean isSecured,
                                                   boolean useSourceTable, boolean lookUpPpeDataHostMountPoint) throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_ENABLEPPENTRIPSTREAM;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {
            inParam.putString("0", hostName);
            inParam.putString("1", mountPoint);
            inParam.putString("2", userName);
            inParam.putString("3", password);
            inParam.putLong("4", durationSecs);
            inParam.putBoolean("5", isSecured);
            inParam.putBoolean("6", useSourceTable);
            inParam.putBoolean("7", lookUpPpeDataHostMountPoint);
            outParam = qesdkManager.PerformTask(sessionId, apiName, inParam);
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        {
            if (outParam.getInt("status") == 0) {
                int _status = outParam.getInt("0");
                for (LocationStatus _value : LocationStatus.values()) {
                    if (_value.getValue() == _status) {
                        status = _value;
                        break;
                    }
                }
            } else {
                throw new QesdkStatusException(outParam.getInt("status"));
            }
        }

        return status;
    }

    /**
     * Synchronous request with an empty bundle. Result handling matches the other synchronous
     * calls: a LocationStatus, null, or QesdkStatusException.
     */
    public LocationStatus disablePPENtripStream() throws QesdkStatusException {
        // create API name
        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_DISABLEPPENTRIPSTREAM;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {

            outParam = qesdkManager.PerformTask(sessionId, apiName, inParam);
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        if (outParam.getInt("status") == 0) {
            int _status = outParam.getInt("0");
            for (LocationStatus _value : LocationStatus.values()) {
                if (_value.getValue() == _status) {
                    status = _value;
                    break;
                }
            }
        } else {
            throw new QesdkStatusException(outParam.getInt("status"));
        }

        return status;
    }

    /**
     * Sends the consent flag as a boolean under "0" in a synchronous request, and decodes the
     * reply like the other calls.
     */
    public LocationStatus updateNTRIPGGAConsent(boolean gGGAControl) throws QesdkStatusException {

        IQesdkFunctionType apiName = PP_eDGNSSApis.PP_EDGNSS_API_UPDATENTRIPGGACONSENT;
        Bundle inParam = new Bundle();
        Bundle outParam = null;
        LocationStatus status = null;
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return status;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId != -1) {
            {
                inParam.putBoolean("0", gGGAControl);
            }
            outParam = qesdkManager.PerformTask(sessionId, apiName, inParam);
        } else {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return status;
        }

        if (outParam.getInt("status") == 0) {
            int _status = outParam.getInt("0");
            for (LocationStatus _value : LocationStatus.values()) {
                if (_value.getValue() == _status) {
                    status = _value;
                    break;
                }
            }
        } else {
            throw new QesdkStatusException(outParam.getInt("status"));
        }

        return status;
    }

    /**
     * Flattens a Location into a bundle with fields under keys "0" to "13", in the same order
     * unpackLocation reads them. locationQuality is stored as its int value, so it must not be
     * null.
     */
    private Bundle packLocation(Location param) {
        Bundle outParam = new Bundle();
        {
            outParam.putInt("0", param.locationFlags);
            outParam.putLong("1", param.timestamp);
            outParam.putDouble("2", param.latitude);
            outParam.putDouble("3", param.longitude);
            outParam.putDouble("4", param.altitude);
            outParam.putFloat("5", param.speed);
            outParam.putFloat("6", param.bearing);
            outParam.putFloat("7", param.accuracy);
            outParam.putFloat("8", param.verticalAccuracy);
            outParam.putFloat("9", param.speedAccuracy);
            outParam.putFloat("10", param.bearingAccuracy);
            outParam.putLong("11", param.elapsedRealTimeNanos);
            outParam.putLong("12", param.elapsedRealTimeUncNanos);
            outParam.putInt("13", param.locationQuality.getValue());
        }
        return outParam;
    }

    /**
     * Rebuilds a Location from keys "0" to "13" in the order packLocation writes them. Missing
     * keys read as zero values. If the quality int matches no LocationQuality constant, the field
     * keeps whatever value the new Location object holds.
     */
    private Location unpackLocation(Bundle inParam) {
        Location param = new Location();
        {
            param.locationFlags = inParam.getInt("0");
            param.timestamp = inParam.getLong("1");
            param.latitude = inParam.getDouble("2");
            param.longitude = inParam.getDouble("3");
            param.altitude = inParam.getDouble("4");
            param.speed = inParam.getFloat("5");
            param.bearing = inParam.getFloat("6");
            param.accuracy = inParam.getFloat("7");
            param.verticalAccuracy = inParam.getFloat("8");
            param.speedAccuracy = inParam.getFloat("9");
            param.bearingAccuracy = inParam.getFloat("10");
            param.elapsedRealTimeNanos = inParam.getLong("11");
            param.elapsedRealTimeUncNanos = inParam.getLong("12");
            int _locationQuality = inParam.getInt("13");
            for (LocationQuality _value : LocationQuality.values()) {
                if (_value.getValue() == _locationQuality) {
                    param.locationQuality = _value;
                    break;
                }
            }
        }
        return param;
    }

    /**
     * Stores each byte array under its index as a string key, so a list of three arrays becomes
     * keys "0", "1" and "2". An element that is not a byte[] fails the cast with
     * ClassCastException.
     */
    private Bundle packBnryBlb(ArrayList param) {
        Bundle outParam = new Bundle();
        for (int i = 0, count = param.size(); i < count; i++) {
            outParam.putByteArray("" + i, (byte[]) param.get(i));
        }
        return outParam;
    }

    /**
     * Reads keys "0" up to size minus one, so it recovers only bundles laid out as packBnryBlb
     * writes them. For example, a bundle with keys "0" and "2" has size 2 and yields the array at
     * "0" followed by null for "1".
     */
    private ArrayList unpackBnryBlb(Bundle inParam) {
        ArrayList param = new ArrayList();
        for (int i = 0, count = inParam.size(); i < count; i++) {
            param.add(inParam.getByteArray("" + i));
        }
        return param;
    }

    /**
     * Converts each LocationStatus to its int value and keeps the list order. An element of any
     * other type fails the cast.
     */
    private ArrayList packLocationStatus(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            LocationStatus i = (LocationStatus) iterator.next();
            outParam.add(i.getValue());
        }
        return outParam;
    }

    /**
     * Reverses packLocationStatus by scanning every constant for each int. The scan has no break,
     * so an int shared by two constants would add both. An int with no match adds nothing, which
     * makes the output shorter than the input.
     */
    private ArrayList unpackLocationStatus(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            int _locationStatus = (Integer) iterator.next();
            for (LocationStatus _value : LocationStatus.values()) {
                if (_value.getValue() == _locationStatus) {
                    outParam.add(_value);
                }
            }
        }
        return outParam;
    }

    /**
     * Converts each LocationCapabilities constant to its int value in list order. A null element
     * fails on getValue.
     */
    private ArrayList packLocationCapabilities(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            LocationCapabilities i = (LocationCapabilities) iterator.next();
            outParam.add(i.getValue());
        }
        return outParam;
    }

    /**
     * Maps each Integer back to every LocationCapabilities constant with that value. Unmatched
     * ints are skipped, and a non-Integer element fails the cast.
     */
    private ArrayList unpackLocationCapabilities(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            int _locationCapabilities = (Integer) iterator.next();
            for (LocationCapabilities _value : LocationCapabilities.values()) {
                if (_value.getValue() == _locationCapabilities) {
                    outParam.add(_value);
                }
            }
        }
        return outParam;
    }

    /**
     * Same int conversion for LocationFlagsBits, keeping the input order.
     */
    private ArrayList packLocationFlagsBits(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            LocationFlagsBits i = (LocationFlagsBits) iterator.next();
            outParam.add(i.getValue());
        }
        return outParam;
    }

    /**
     * Inverse of packLocationFlagsBits. The output gains one entry per matching constant, which is
     * zero for unknown ints.
     */
    private ArrayList unpackLocationFlagsBits(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            int _locationFlagsBits = (Integer) iterator.next();
            for (LocationFlagsBits _value : LocationFlagsBits.values()) {
                if (_value.getValue() == _locationFlagsBits) {
                    outParam.add(_value);
                }
            }
        }
        return outParam;
    }

    /**
     * Converts LocationQuality constants to ints in order. The single-value path in packLocation
     * does the same for one field.
     */
    private ArrayList packLocationQuality(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            LocationQuality i = (LocationQuality) iterator.next();
            outParam.add(i.getValue());
        }
        return outParam;
    }

    /**
     * Inverse of packLocationQuality. Unlike the lookup in unpackLocation, the scan does not stop
     * at the first match and unknown ints are dropped instead of leaving a default.
     */
    private ArrayList unpackLocationQuality(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            int _locationQuality = (Integer) iterator.next();
            for (LocationQuality _value : LocationQuality.values()) {
                if (_value.getValue() == _locationQuality) {
                    outParam.add(_value);
                }
            }
        }
        return outParam;
    }

    /**
     * Converts CorrectionStreamingState constants to ints in list order.
     */
    private ArrayList packCorrectionStreamingState(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            CorrectionStreamingState i = (CorrectionStreamingState) iterator.next();
            outParam.add(i.getValue());
        }
        return outParam;
    }

    /**
     * Inverse of packCorrectionStreamingState. Unknown ints add nothing, whereas the callback in
     * registerAsCorrectionDataSource turns an unknown value into null.
     */
    private ArrayList unpackCorrectionStreamingState(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            int _correctionStreamingState = (Integer) iterator.next();
            for (CorrectionStreamingState _value : CorrectionStreamingState.values()) {
                if (_value.getValue() == _correctionStreamingState) {
                    outParam.add(_value);
                }
            }
        }
        return outParam;
    }

    /**
     * Converts CorrectionDataType constants to ints in order, the same value
     * registerAsCorrectionDataSource sends for a single type.
     */
    private ArrayList packCorrectionDataType(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            CorrectionDataType i = (CorrectionDataType) iterator.next();
            outParam.add(i.getValue());
        }
        return outParam;
    }

    /**
     * Inverse of packCorrectionDataType. Each int adds every constant with that value, and none if
     * no constant matches.
     */
    private ArrayList unpackCorrectionDataType(ArrayList param) {
        ArrayList outParam = new ArrayList();
        for (Iterator iterator = param.iterator(); iterator.hasNext(); ) {
            int _correctionDataType = (Integer) iterator.next();
            for (CorrectionDataType _value : CorrectionDataType.values()) {
                if (_value.getValue() == _correctionDataType) {
                    outParam.add(_value);
                }
            }
        }
        return outParam;
    }
}
