package com.qualcomm.qti.qesdk.Performance;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

/**
 * Class to interact with the QAPE_enhanced SDK.
 *
 * <p> This is the main entry to QAPE_enhanced Apis. Call init() once to get sessionId for a subsystem, then
 * call any APIs you want to perform. When you no longer need the QAPE_enhanced SDK,
 * call deinit() to clear the session resources with QESDK.
 *
 */
public final class QAPE_enhancedManager {

    // subsystem id and its operation code are used by init and deinit
    private static final int SUBSYSTEM_ID = 2652;
    /**
     * init and deinit both pass this OPCODE and SUBSYSTEM_ID pair, so the two calls must keep
     * using the same values.
     */
    private static final int OPCODE = 19;

    // Objects for the instance of QESDK
    private IQesdk qesdkManager;
    // sessionId for QAPE_enhanced SDK
    private int sessionId;

    /**
     * This runs before the constructor body, so the callback's owner exists while qesdkManager is
     * still unassigned.
     */
    final private IQesdkWrapperCallBack wrapperCallback = new QAPE_enhancedManager.QAPE_enhancedWrapperCallBack(this);


    /**
     * Nested class to implement IQesdkWrapperCallBack. IQesdkWrapperCallBack allows client
     * to communicate status with QESDK.
     */
    class QAPE_enhancedWrapperCallBack implements IQesdkWrapperCallBack {
        final QAPE_enhancedManager owner;
        public QAPE_enhancedWrapperCallBack(QAPE_enhancedManager owner) {
            this.owner = owner;
        }

        /**
         * Session event callback; the event is ignored.
         * @param event The event that occurred.
         */
        @Override
        public void onSessionEvent(int event){
        }
    }

    /**
     * QAPE_enhancedManager constructor. Save qesdkManager to interact.
     *
     * @param qesdkManager qesdkManager associate with the QAPE_enhanced SDK
     */
    public QAPE_enhancedManager(IQesdk qesdkManager) {
        this.qesdkManager = qesdkManager;
        // 0 until init stores a session id; deinit resets it to 0.
        this.sessionId = 0;
    }


    /*
     * call deinit to destroy connection to QESDK
     *
     * @return The result of the QESDK deinit, or -1 without a handle
     */
    public int deinit() {
        if (qesdkManager == null) {
            return -1;
        }
        int rc = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        // Reset regardless of rc, matching QAPEManager.deinit.
        sessionId = 0;
        return rc;
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param tid The first value passed to the GPU headroom API.
     * @param asynchronous The second value passed to the GPU headroom API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int get_gpu_headroom(int tid, boolean asynchronous) throws QesdkStatusException {
        Bundle params = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // This local shadows the field. The id comes from qesdkManager on each call, and -1 stops
        // before the task runs.
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // tid goes as an int under "0" and the asynchronous flag as a boolean under "1".
        params.putInt("0", tid);
        params.putBoolean("1", asynchronous);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPE_enhancedApis.QAPE_ENHANCED_API_GET_GPU_HEADROOM, params);

        // getInt gives 0 for a missing "status", so such a result counts as success. Any nonzero
        // status is thrown.
        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param asynchronous The value passed to the thermal headroom API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int get_thermal_headroom(boolean asynchronous) throws QesdkStatusException {
        Bundle params = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // The only argument is the boolean flag under "0".
        params.putBoolean("0", asynchronous);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPE_enhancedApis.QAPE_ENHANCED_API_GET_THERMAL_HEADROOM, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * call init to establish a connection to QESDK
     *
     * @param clientName clientName associate with the QAPE_enhanced SDK
     * @param clientCallback clientCallback associate with the QAPE_enhanced SDK
     * @return The session id from QESDK, or -1 without a handle
     */
    public int init(String clientName, IQesdkEventCallBack clientCallback) {
        if (qesdkManager == null) {
            return -1;
        }
        // The returned id is stored as-is, even on failure. API calls don't read this field.
        sessionId = qesdkManager.init(clientName, OPCODE, SUBSYSTEM_ID, clientCallback);
        return sessionId;
    }
}
