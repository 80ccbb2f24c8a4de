package com.qualcomm.qti.qesdk.Performance;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;

/**
 * Class to interact with the QAPE SDK.
 *
 * <p> This is the main entry to QAPE Apis. Call init() once to get sessionId for a subsystem, then
 * call any APIs you want to perform. When you no longer need the QAPE SDK,
 * call deinit() to clear the session resources with QESDK.
 *
 */
public final class QAPEManager {

    // subsystem id and its operation code are used by init and deinit
    private static final int SUBSYSTEM_ID = 2651;
    /**
     * init and deinit both pass this OPCODE and SUBSYSTEM_ID pair, so the two calls must keep
     * using the same values.
     */
    private static final int OPCODE = 19;

    // Objects for the instance of QESDK
    private IQesdk qesdkManager;
    // sessionId for QAPE SDK
    private int sessionId;

    /**
     * Field initializers run before the constructor body, so this callback's owner is set while
     * qesdkManager is still unassigned.
     */
    final private IQesdkWrapperCallBack wrapperCallback = new QAPEManager.QAPEWrapperCallBack(this);


    /**
     * Nested class to implement IQesdkWrapperCallBack. IQesdkWrapperCallBack allows client
     * to communicate status with QESDK.
     */
    class QAPEWrapperCallBack implements IQesdkWrapperCallBack {
        final QAPEManager owner;
        public QAPEWrapperCallBack(QAPEManager owner) {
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
     * QAPEManager constructor. Save qesdkManager to interact.
     *
     * @param qesdkManager qesdkManager associate with the QAPE SDK
     */
    public QAPEManager(IQesdk qesdkManager) {
        this.qesdkManager = qesdkManager;
        // 0 means no session from init yet; deinit puts it back to 0.
        this.sessionId = 0;
    }


    /**
     * Turns a list of threadHintEnum into their int values, keeping order. For example,
     * [THREAD_PIPELINE, LOW_LAT] gives [3, 0], and an empty list gives an empty list.
     */
    private ArrayList packthreadHintEnum(ArrayList ArrayList) {
        
        ArrayList packedArrayList = new ArrayList();
        // The cast is unchecked. An element that isn't a threadHintEnum throws ClassCastException
        // here, and a null element throws NullPointerException at getValue.
        for (QAPEEnums.threadHintEnum i : (ArrayList<QAPEEnums.threadHintEnum>)ArrayList) {
            packedArrayList.add(i.getValue());
        }

        return packedArrayList;
    }
    /**
     * Reverse of packthreadHintEnum. For example, [3, 0, 7] gives [THREAD_PIPELINE, LOW_LAT]: ints
     * with no matching constant are dropped without error.
     */
    private ArrayList unpackthreadHintEnum(ArrayList ArrayList) {
        
        ArrayList unpackedArrayList = new ArrayList();
        QAPEEnums.threadHintEnum arr[] = QAPEEnums.threadHintEnum.values();
        for (Integer i : (ArrayList<Integer>)ArrayList) {
            for (QAPEEnums.threadHintEnum item : arr) {
                // i is unboxed for the comparison, so a null element throws NullPointerException.
                // Because the values are distinct, each int adds at most one constant.
                if (item.getValue() == i) {
                    unpackedArrayList.add(item);
                }
            }
        }
        return unpackedArrayList;
    }


    /*
     * Perform an API call to QESDK with taskId
     *
     * @param perfId The value passed to the boost cpu API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int boost_cpu(int perfId) throws QesdkStatusException {
        // Every API method follows the same order. A null handle returns -1, then a session id of
        // -1 returns -1, and only after both checks is the task performed. Both guards log under
        // the "Qesdk" tag.
        Bundle params = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // This local shadows the sessionId field. The id is asked from qesdkManager on every call,
        // not taken from the value init stored.
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // Arguments travel under positional string keys "0", "1" and so on, and the API's answer
        // comes back under "0".
        params.putInt("0", perfId);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_BOOST_CPU, params);

        // Bundle.getInt returns 0 for a missing key. A result without "status" therefore counts as
        // success, and a missing "0" is returned as 0.
        int status = result.getInt("status");
        if (status != 0) {
            // A nonzero status is thrown with its code rather than returned. Only the local guards
            // above report by returning -1.
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param perfId The value passed to the boost gpu API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int boost_gpu(int perfId) throws QesdkStatusException {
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
        params.putInt("0", perfId);
        // Same flow as boost_cpu, with perfId sent as an int to the GPU boost task.
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_BOOST_GPU, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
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
        // Uses the same OPCODE and SUBSYSTEM_ID pair that init passed.
        int rc = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        // The field is reset whatever rc reports, so after deinit this object holds no session id
        // even if the remote deinit failed.
        sessionId = 0;
        return rc;
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param perfId The value passed to the get scenario support API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int get_scenario_support(String perfId) throws QesdkStatusException {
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
        // The scenario id is sent as a string under "0". start_scenario and stop_scenario use the
        // same key.
        params.putString("0", perfId);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_GET_SCENARIO_SUPPORT, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param hintduration The value passed to the high CPU utilization hint API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int hint_high_cpuutil(long hintduration) throws QesdkStatusException {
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
        // Durations go out with putLong, so an int argument is widened before sending.
        params.putLong("0", hintduration);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_HINT_HIGH_CPUUTIL, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param hintduration The value passed to the low CPU utilization hint API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int hint_low_cpuutil(long hintduration) throws QesdkStatusException {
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
        params.putLong("0", hintduration);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_HINT_LOW_CPUUTIL, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param hintduration The value passed to the low latency hint API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int hint_low_latency(long hintduration) throws QesdkStatusException {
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
        params.putLong("0", hintduration);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_HINT_LOW_LATENCY, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param threadhints The Long values passed to the thread pipeline hint API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int hint_thread_pipeline(ArrayList threadhints) throws QesdkStatusException {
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
        // toArray takes a snapshot, so later changes to threadhints don't affect this call.
        Object[] objArray= threadhints.toArray();
        
        long[] longArray = new long[objArray.length];
        int c = 0;
        for (Object i : objArray) {
            // Each element must be a Long: the cast checks for Long and then unboxes. An Integer
            // element throws ClassCastException and a null throws NullPointerException. For
            // example, [5L, 9L] becomes {5, 9}, and an empty list sends an empty array.
            longArray[c++] = (long) i;
        }
        params.putLongArray("0", longArray);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_HINT_THREAD_PIPELINE, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * call init to establish a connection to QESDK
     *
     * @param clientName clientName associate with the QAPE SDK
     * @param clientCallback clientCallback associate with the QAPE SDK
     * @return The session id from QESDK, or -1 without a handle
     */
    public int init(String clientName, IQesdkEventCallBack clientCallback) {
        if (qesdkManager == null) {
            return -1;
        }
        // The returned id is stored as-is, even when it signals failure. The API methods read the
        // id from qesdkManager, not from this field.
        sessionId = qesdkManager.init(clientName, OPCODE, SUBSYSTEM_ID, clientCallback);
        return sessionId;
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param tid The first value passed to the release thread hints API.
     * @param duration The second value passed to the release thread hints API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int release_thread_hints(int tid, long duration) throws QesdkStatusException {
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
        // tid goes as an int under "0" and duration as a long under "1". Swapping the keys or the
        // put types changes what the task reads.
        params.putInt("0", tid);
        params.putLong("1", duration);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_RELEASE_THREAD_HINTS, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param pkg The value passed to the set package API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int set_pkg(String pkg) throws QesdkStatusException {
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
        // The package name is sent as a string under "0".
        params.putString("0", pkg);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_SET_PKG, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param perfId The value passed to the start scenario API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int start_scenario(String perfId) throws QesdkStatusException {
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
        // Starts the scenario named by perfId. stop_scenario takes the same string under the same
        // key.
        params.putString("0", perfId);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_START_SCENARIO, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }

    /*
     * Perform an API call to QESDK with taskId
     *
     * @param perfId The value passed to the stop scenario API.
     * @return The value returned by the API, or -1 without a handle or session
     */
    public int stop_scenario(String perfId) throws QesdkStatusException {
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
        params.putString("0", perfId);
        Bundle result = qesdkManager.PerformTask(sessionId, QAPEApis.QAPE_API_STOP_SCENARIO, params);

        int status = result.getInt("status");
        if (status != 0) {
            throw new QesdkStatusException(status);
        }
        return result.getInt("0");
    }
}
