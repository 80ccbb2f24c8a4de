/*
 * Wraps an IQesdk handle to manage prioritized data flows. init opens a session with a fixed
 * opcode and subsystem id. Each API method packs its arguments into a Bundle under positional keys
 * "0", "1" and so on, and sends it with PerformTask or PerformTaskAsync. It throws
 * QesdkStatusException on a nonzero immediate "status" and otherwise returns the int under "0".
 * The asynchronous calls also install an IQesdkCallBack that decodes flow id, status code and
 * reason from later responses and passes them to the caller's IflowStatus.
 */
package com.qualcomm.qti.qesdk.Modem;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;
import com.qualcomm.qti.qesdkIntf.IQesdkWrapperCallBack;

import java.util.ArrayList;

public final class DataPathPriorityManager {

    /**
     * Passed unchanged, together with OPCODE, to both qesdkManager.init and qesdkManager.deinit.
     */
    private static final int SUBSYSTEM_ID = 2504;
    private static final int OPCODE = 0xb;

    /**
     * Holds the id returned by the last init and is reset to 0 by deinit; the API methods do not
     * read it and ask qesdkManager.getSessionId() instead.
     */
    private int sessionId;
    private IQesdk qesdkManager;
    private final IQesdkWrapperCallBack wrapperCallback = new DataPathPriorityWrapperCallBack(this);

    public DataPathPriorityManager(IQesdk qesdkManager) {
        this.qesdkManager = qesdkManager;
        this.sessionId = 0;
    }

    /**
     * Returns -1 without a handle. Otherwise it returns whatever the handle's init yields and
     * stores it in sessionId, so a failure code from the handle is stored as well.
     */
    public int init(String ipAddr, IQesdkEventCallBack iQesdkEventCallBack) {
        if (this.qesdkManager == null) {
            return -1;
        }
        this.sessionId = qesdkManager.init(ipAddr, OPCODE, SUBSYSTEM_ID, iQesdkEventCallBack);
        return sessionId;
    }

    /**
     * Returns -1 without a handle; otherwise it passes on the handle's deinit result and clears
     * sessionId to 0 whatever that result is.
     */
    public int deinit() {
        if (this.qesdkManager == null) {
            return -1;
        } else {
            int res = this.qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
            this.sessionId = 0;
            return res;
        }
    }

    /**
     * Adds a flow and returns the handle's immediate int, while status reports for it arrive later
     * through flowstatusCb. Returns -1 when the handle is null or getSessionId() gives -1, and
     * throws QesdkStatusException on a nonzero immediate status. flowstatusCb is invoked without a
     * null check, so it must not be null.
     */
    public int addFlow(
        final DataPathPriorityEnums.directionEnum direction,
        final String source,
        final int sport,
        final String destination,
        final int dport,
        final DataPathPriorityEnums.protocolEnum protocol,
        final DataPathPriorityEnums.appTypeEnum app,
        final long timeout,
        final int cookie,
        final IDataPathPriorityCBs.IflowStatus flowstatusCb
    ) throws QesdkStatusException {
        Bundle outValues = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // if session isn't initialized, return -1
        int sessionId;
        // The session check uses the handle's getSessionId(), so it reflects the handle's state
        // rather than this.sessionId.
        if ((sessionId = qesdkManager.getSessionId()) == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // Keys "0" to "8" carry the arguments by position, with enums sent as their int codes:
        // direction BOTH goes as 2 and app APP_GAMING as 3. timeout is put as a long and the rest
        // as int or String.
        outValues.putInt("0", direction.getValue());
        outValues.putString("1", source);
        outValues.putInt("2", sport);
        outValues.putString("3", destination);
        outValues.putInt("4", dport);
        outValues.putInt("5", protocol.getValue());
        outValues.putInt("6", app.getValue());
        outValues.putLong("7", timeout);
        outValues.putInt("8", cookie);

        IQesdkCallBack cb = new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apiData, Bundle inValues) {
                // Bundle.getInt returns 0 for a missing key, so a response without "status" counts
                // as success here.
                int resp = inValues.getInt("status");
                // if no error
                if (resp == 0) {
                    /***** Event callback mapping starts *****/

                    // copy primitive types directly
                    long flowId = inValues.getLong("0");
                    // The raw code is compared with each flowStatusEnum value: 5 selects
                    // ERROR_FLOW_LIMIT_REACHED, while a code outside 0 to 7 leaves flowStatus null
                    // and null reaches the callback.
                    int flowStatus_iterator = inValues.getInt("1");
                    // find which enum is it a matching value for
                    DataPathPriorityEnums.flowStatusEnum flowStatus = null;
                    for (DataPathPriorityEnums.flowStatusEnum enumVals : DataPathPriorityEnums.flowStatusEnum.values()) {
                        if (enumVals.getValue() == flowStatus_iterator) {
                            flowStatus = enumVals;
                            break;
                        }
                    }

                    // copy primitive types directly
                    String reason = inValues.getString("2");

                    /***** Event callback mapping ends *****/

                    // make the call to the registered callback
                    flowstatusCb.onValues(flowId, flowStatus, reason);
                } else {
                    // Failed responses are only logged; flowstatusCb is not called for them.
                    Log.e("Qesdk", "response failed with status " + resp);
                }
            }
        };

        // The Bundle returned here is the immediate reply and is checked below, apart from
        // whatever cb later receives.
        Bundle inBundle = this.qesdkManager.PerformTaskAsync(sessionId,
                DataPathPriorityApis.DATAPATHPRIORITY_API_ADDFLOW, outValues, cb);

        // A nonzero immediate status becomes an exception, unlike the -1 returns above for a
        // missing handle or session.
        int resp = inBundle.getInt("status");
        if (resp != 0) {
            throw new QesdkStatusException(resp);
        }
        /**** do the mapping for return argument ****/

        // copy primitive types directly
        int Anon_0_Value = inBundle.getInt("0");

        /**** return argument mapping ends ****/

        return Anon_0_Value;
    }

    /**
     * Deletes one flow by id through the synchronous PerformTask, so no callback is installed.
     * Returns -1 for a missing handle or session, throws on a nonzero status, and otherwise
     * returns the int under "0".
     */
    public int deleteFlow(
        final long flowId
    ) throws QesdkStatusException {
        Bundle outValues = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // if session isn't initialized, return -1
        int sessionId;
        if ((sessionId = qesdkManager.getSessionId()) == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }
        // The id goes as a long under "0", the same type as the flow ids handed to IflowStatus.
        outValues.putLong("0", flowId);

        Bundle inBundle = this.qesdkManager.PerformTask(sessionId,
                DataPathPriorityApis.DATAPATHPRIORITY_API_DELETEFLOW, outValues);

        int resp = inBundle.getInt("status");
        if (resp != 0) {
            throw new QesdkStatusException(resp);
        }
        /**** do the mapping for return argument ****/

        // copy primitive types directly
        int Anon_0_Value = inBundle.getInt("0");

        /**** return argument mapping ends ****/

        return Anon_0_Value;
    }

    /**
     * Follows the same steps as deleteFlow but sends an empty argument Bundle, since the request
     * takes no parameters.
     */
    public int deleteAllFlows(
    ) throws QesdkStatusException {
        Bundle outValues = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // if session isn't initialized, return -1
        int sessionId;
        if ((sessionId = qesdkManager.getSessionId()) == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        Bundle inBundle = this.qesdkManager.PerformTask(sessionId,
                DataPathPriorityApis.DATAPATHPRIORITY_API_DELETEALLFLOWS, outValues);

        int resp = inBundle.getInt("status");
        if (resp != 0) {
            throw new QesdkStatusException(resp);
        }
        /**** do the mapping for return argument ****/

        // copy primitive types directly
        int Anon_0_Value = inBundle.getInt("0");

        /**** return argument mapping ends ****/

        return Anon_0_Value;
    }

    /**
     * Sends an argument-less asynchronous request and returns the immediate int under "0". Flow
     * reports arrive through statusCb with the same decoding as in addFlow, and statusCb must not
     * be null.
     */
    public int getFlows(
        final IDataPathPriorityCBs.IflowStatus statusCb
    ) throws QesdkStatusException {
        Bundle outValues = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // if session isn't initialized, return -1
        int sessionId;
        if ((sessionId = qesdkManager.getSessionId()) == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        IQesdkCallBack cb = new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apiData, Bundle inValues) {
                int resp = inValues.getInt("status");
                // if no error
                if (resp == 0) {
                    /***** Event callback mapping starts *****/

                    // copy primitive types directly
                    long flowId = inValues.getLong("0");
                    // Same lookup as in addFlow: a code with no matching constant reaches statusCb
                    // as null.
                    int flowStatus_iterator = inValues.getInt("1");
                    // find which enum is it a matching value for
                    DataPathPriorityEnums.flowStatusEnum flowStatus = null;
                    for (DataPathPriorityEnums.flowStatusEnum enumVals : DataPathPriorityEnums.flowStatusEnum.values()) {
                        if (enumVals.getValue() == flowStatus_iterator) {
                            flowStatus = enumVals;
                            break;
                        }
                    }

                    // copy primitive types directly
                    String reason = inValues.getString("2");

                    /***** Event callback mapping ends *****/

                    // make the call to the registered callback
                    statusCb.onValues(flowId, flowStatus, reason);
                } else {
                    Log.e("Qesdk", "response failed with status " + resp);
                }
            }
        };

        Bundle inBundle = this.qesdkManager.PerformTaskAsync(sessionId,
                DataPathPriorityApis.DATAPATHPRIORITY_API_GETFLOWS, outValues, cb);

        int resp = inBundle.getInt("status");
        if (resp != 0) {
            throw new QesdkStatusException(resp);
        }
        /**** do the mapping for return argument ****/

        // copy primitive types directly
        int Anon_0_Value = inBundle.getInt("0");

        /**** return argument mapping ends ****/

        return Anon_0_Value;
    }

    /**
     * Uses the same request shape, checks and decoding as getFlows; only the API id differs.
     */
    public int registerFlowStatusUpdates(
        final IDataPathPriorityCBs.IflowStatus statusCb
    ) throws QesdkStatusException {
        Bundle outValues = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // if session isn't initialized, return -1
        int sessionId;
        if ((sessionId = qesdkManager.getSessionId()) == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        IQesdkCallBack cb = new IQesdkCallBack() {
            @Override
            public void onValues(IQesdkFunctionType apiData, Bundle inValues) {
                int resp = inValues.getInt("status");
                // if no error
                if (resp == 0) {
                    /***** Event callback mapping starts *****/

                    // copy primitive types directly
                    long flowId = inValues.getLong("0");
                    // Each successful update is decoded the same way, so an unknown status code is
                    // again delivered as null.
                    int flowStatus_iterator = inValues.getInt("1");
                    // find which enum is it a matching value for
                    DataPathPriorityEnums.flowStatusEnum flowStatus = null;
                    for (DataPathPriorityEnums.flowStatusEnum enumVals : DataPathPriorityEnums.flowStatusEnum.values()) {
                        if (enumVals.getValue() == flowStatus_iterator) {
                            flowStatus = enumVals;
                            break;
                        }
                    }

                    // copy primitive types directly
                    String reason = inValues.getString("2");

                    /***** Event callback mapping ends *****/

                    // make the call to the registered callback
                    statusCb.onValues(flowId, flowStatus, reason);
                } else {
                    Log.e("Qesdk", "response failed with status " + resp);
                }
            }
        };

        Bundle inBundle = this.qesdkManager.PerformTaskAsync(sessionId,
                DataPathPriorityApis.DATAPATHPRIORITY_API_REGISTERFLOWSTATUSUPDATES, outValues, cb);

        int resp = inBundle.getInt("status");
        if (resp != 0) {
            throw new QesdkStatusException(resp);
        }
        /**** do the mapping for return argument ****/

        // copy primitive types directly
        int Anon_0_Value = inBundle.getInt("0");

        /**** return argument mapping ends ****/

        return Anon_0_Value;
    }



    // helper functions to handle parsing of bundle
    
    private ArrayList packprotocolEnum(ArrayList<DataPathPriorityEnums.protocolEnum> x) {
        // Maps each constant to its int code in list order, so [UDP_FLOW, TCP_FLOW] becomes [1,
        // 0]; a null list throws NullPointerException.
        ArrayList out = new ArrayList<Integer>();
        for (DataPathPriorityEnums.protocolEnum y : x) {
            out.add(y.getValue());
        }
        return out;
    }
    /**
     * Same mapping for directions: [BOTH, UPLINK] becomes [2, 0].
     */
    private ArrayList packdirectionEnum(ArrayList<DataPathPriorityEnums.directionEnum> x) {
        ArrayList out = new ArrayList<Integer>();
        for (DataPathPriorityEnums.directionEnum y : x) {
            out.add(y.getValue());
        }
        return out;
    }
    /**
     * Same mapping for app types: [APP_VIDEO] becomes [4].
     */
    private ArrayList packappTypeEnum(ArrayList<DataPathPriorityEnums.appTypeEnum> x) {
        ArrayList out = new ArrayList<Integer>();
        for (DataPathPriorityEnums.appTypeEnum y : x) {
            out.add(y.getValue());
        }
        return out;
    }
    /**
     * Same mapping for flow statuses: [FLOW_DELETED] becomes [3].
     */
    private ArrayList packflowStatusEnum(ArrayList<DataPathPriorityEnums.flowStatusEnum> x) {
        ArrayList out = new ArrayList<Integer>();
        for (DataPathPriorityEnums.flowStatusEnum y : x) {
            out.add(y.getValue());
        }
        return out;
    }

    /**
     * For each int, scans all constants and adds every match, so ints with no match are dropped
     * and the result can be shorter than x: [2, 9] yields [TCPUDP_FLOW]. A null Integer in x
     * throws NullPointerException when unboxed for the comparison.
     */
    private ArrayList unpackprotocolEnum(ArrayList<Integer> x) {
        ArrayList<DataPathPriorityEnums.protocolEnum> out = new ArrayList<DataPathPriorityEnums.protocolEnum>();
        for (Integer y : x) {
            for (DataPathPriorityEnums.protocolEnum ele : DataPathPriorityEnums.protocolEnum.values()) {
                if (ele.getValue() == y)
                    out.add(ele);
            }
        }
        return out;
    }
    /**
     * Same scan for directions; any code other than 0, 1 or 2 is dropped.
     */
    private ArrayList unpackdirectionEnum(ArrayList<Integer> x) {
        ArrayList<DataPathPriorityEnums.directionEnum> out = new ArrayList<DataPathPriorityEnums.directionEnum>();
        for (Integer y : x) {
            for (DataPathPriorityEnums.directionEnum ele : DataPathPriorityEnums.directionEnum.values()) {
                if (ele.getValue() == y)
                    out.add(ele);
            }
        }
        return out;
    }
    /**
     * Same scan for app types; any code outside 0 to 4 is dropped.
     */
    private ArrayList unpackappTypeEnum(ArrayList<Integer> x) {
        ArrayList<DataPathPriorityEnums.appTypeEnum> out = new ArrayList<DataPathPriorityEnums.appTypeEnum>();
        for (Integer y : x) {
            for (DataPathPriorityEnums.appTypeEnum ele : DataPathPriorityEnums.appTypeEnum.values()) {
                if (ele.getValue() == y)
                    out.add(ele);
            }
        }
        return out;
    }
    /**
     * Same scan for flow statuses; any code outside 0 to 7 is dropped.
     */
    private ArrayList unpackflowStatusEnum(ArrayList<Integer> x) {
        ArrayList<DataPathPriorityEnums.flowStatusEnum> out = new ArrayList<DataPathPriorityEnums.flowStatusEnum>();
        for (Integer y : x) {
            for (DataPathPriorityEnums.flowStatusEnum ele : DataPathPriorityEnums.flowStatusEnum.values()) {
                if (ele.getValue() == y)
                    out.add(ele);
            }
        }
        return out;
    }

    /**
     * Keeps the manager passed at construction in owner, and onSessionEvent takes no action on the
     * id it receives.
     */
    private class DataPathPriorityWrapperCallBack implements IQesdkWrapperCallBack {

        final DataPathPriorityManager owner;

        public DataPathPriorityWrapperCallBack (DataPathPriorityManager owner) {
            this.owner = owner;
        }

        @Override
        public void onSessionEvent(int id) {

        }
    }
}
