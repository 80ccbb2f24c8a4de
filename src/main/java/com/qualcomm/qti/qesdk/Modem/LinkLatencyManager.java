/*
 * Sends link latency requests to a Qesdk handle and turns its replies into return values,
 * exceptions and listener calls. Each API method first checks the handle and its session, then
 * puts its arguments into a Bundle under positional string keys "0", "1" and so on, with enums
 * sent as their getValue() ints. It sends that Bundle with a LinkLatencyApis code through
 * PerformTask, or through PerformTaskAsync when the method takes a listener. Every immediate reply
 * carries an int "status" and a result under "0". In the async paths, anonymous IQesdkCallBack
 * objects map reply codes back to LinkLatencyEnums constants before calling the caller's
 * ILinkLatencyCBs listener.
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

public final class LinkLatencyManager {
    /**
     * OPCODE and SUBSYSTEM_ID are always passed as a pair, to both init and deinit, so the handle
     * can tell which module the session belongs to; the API methods do not send them.
     */
    private static final int OPCODE = 11;
    private static final int SUBSYSTEM_ID = 2502;

    /**
     * Holds what init last returned, and deinit resets it to 0. The API methods do not read this
     * field; each one asks the handle for the session id at call time.
     */
    private int sessionId;
    private IQesdk qesdkManager = null;
    private final IQesdkWrapperCallBack wrapperCallback =
            new LinkLatencyWrapperCallBack();

    /**
     * Wraps the LinkLatency module APIs that would be called from a user application,
     * using the given qesdk handle.
     */
    public LinkLatencyManager(IQesdk manager) {
        // The handle may be null. In that case init, deinit and every API method return -1 without
        // throwing, and only the API methods log the reason.
        qesdkManager = manager;
        sessionId = 0;
    }

    public int deinit() {
       if (qesdkManager == null){
            return -1;
        }
        // The handle's result is passed back unchanged, whatever its value.
        int ret = qesdkManager.deinit(OPCODE, SUBSYSTEM_ID);
        // The field is cleared even when the handle's deinit returns a nonzero value, so it never
        // keeps a session id once deinit has run.
        sessionId = 0;
        return ret;
    }

    public int init(String clientName, final IQesdkEventCallBack callback) {
        if (qesdkManager == null){
            return -1;
        }

        // Whatever the handle returns is stored and returned with no check here, so any error
        // value from the handle reaches both the field and the caller.
        sessionId = qesdkManager.init(clientName, OPCODE, SUBSYSTEM_ID, callback);
        return sessionId;
    }

    private ArrayList packfilterStatusEnum(ArrayList values){
        ArrayList out = new ArrayList();
        for(LinkLatencyEnums.filterStatusEnum v : (ArrayList< LinkLatencyEnums.filterStatusEnum >) values){
            out.add(v.getValue());
        }
        return out;
    }

    private ArrayList packlevel(ArrayList values){
        ArrayList out = new ArrayList();
        for(LinkLatencyEnums.level v : (ArrayList< LinkLatencyEnums.level >) values){
            out.add(v.getValue());
        }
        return out;
    }

    private ArrayList packoodEnum(ArrayList values){
        ArrayList out = new ArrayList();
        for(LinkLatencyEnums.oodEnum v : (ArrayList< LinkLatencyEnums.oodEnum >) values){
            out.add(v.getValue());
        }
        return out;
    }

    private ArrayList packprotocolEnum(ArrayList values){
        ArrayList out = new ArrayList();
        for(LinkLatencyEnums.protocolEnum v : (ArrayList< LinkLatencyEnums.protocolEnum >) values){
            out.add(v.getValue());
        }
        return out;
    }

    private ArrayList packslotId(ArrayList values){
        ArrayList out = new ArrayList();
        for(LinkLatencyEnums.slotId v : (ArrayList< LinkLatencyEnums.slotId >) values){
            out.add(v.getValue());
        }
        return out;
    }

    private ArrayList unpackfilterStatusEnum(ArrayList values) {
        ArrayList<LinkLatencyEnums.filterStatusEnum> out = new ArrayList<LinkLatencyEnums.filterStatusEnum>();
        LinkLatencyEnums.filterStatusEnum[] arr = LinkLatencyEnums.filterStatusEnum.values();

        for (Integer i : (ArrayList<Integer>) values) {
            for (LinkLatencyEnums.filterStatusEnum s : arr) {
                if (s.getValue() == i) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private ArrayList unpacklevel(ArrayList values) {
        ArrayList<LinkLatencyEnums.level> out = new ArrayList<LinkLatencyEnums.level>();
        LinkLatencyEnums.level[] arr = LinkLatencyEnums.level.values();

        for (Integer i : (ArrayList<Integer>) values) {
            for (LinkLatencyEnums.level s : arr) {
                if (s.getValue() == i) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private ArrayList unpackoodEnum(ArrayList values) {
        ArrayList<LinkLatencyEnums.oodEnum> out = new ArrayList<LinkLatencyEnums.oodEnum>();
        LinkLatencyEnums.oodEnum[] arr = LinkLatencyEnums.oodEnum.values();

        for (Integer i : (ArrayList<Integer>) values) {
            for (LinkLatencyEnums.oodEnum s : arr) {
                if (s.getValue() == i) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private ArrayList unpackprotocolEnum(ArrayList values) {
        ArrayList<LinkLatencyEnums.protocolEnum> out = new ArrayList<LinkLatencyEnums.protocolEnum>();
        LinkLatencyEnums.protocolEnum[] arr = LinkLatencyEnums.protocolEnum.values();

        for (Integer i : (ArrayList<Integer>) values) {
            for (LinkLatencyEnums.protocolEnum s : arr) {
                if (s.getValue() == i) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private ArrayList unpackslotId(ArrayList values) {
        ArrayList<LinkLatencyEnums.slotId> out = new ArrayList<LinkLatencyEnums.slotId>();
        LinkLatencyEnums.slotId[] arr = LinkLatencyEnums.slotId.values();

        for (Integer i : (ArrayList<Integer>) values) {
            for (LinkLatencyEnums.slotId s : arr) {
                if (s.getValue() == i) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /**
     * Adds a filter; status updates for it are delivered to the given callback.
     **/
    public int addFilter(
        String appName, String appInstance, int ipVersion, int port, LinkLatencyEnums.protocolEnum protocol,
        int instanceId, LinkLatencyEnums.level uplinkQosdesired, LinkLatencyEnums.level downlinkQosDesired,
        long packetFilterWaittime, LinkLatencyEnums.oodEnum ood, final ILinkLatencyCBs.IfilterStatus callback)
            throws QesdkStatusException
    {
        // The Bundle is built before the checks, but nothing is sent if either check returns -1
        // early.
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        // This local shadows the field, so the check uses the handle's current session id. A value
        // of -1 means there is no session; the method then returns -1 and sends nothing.
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // Each key is the argument's position as a string, from "0" for appName to "9" for ood, so
        // this numbering is the request layout. packetFilterWaittime goes in as a long under "8"
        // and the enums as ints. A null enum argument throws NullPointerException at getValue()
        // before anything is sent.
        data.putString("0", appName);
        data.putString("1", appInstance);
        data.putInt("2", ipVersion);
        data.putInt("3", port);
        data.putInt("4", protocol.getValue());
        data.putInt("5", instanceId);
        data.putInt("6", uplinkQosdesired.getValue());
        data.putInt("7", downlinkQosDesired.getValue());
        data.putLong("8", packetFilterWaittime);
        data.putInt("9", ood.getValue());

        // rsp is the immediate reply and is checked below. The anonymous callback receives its own
        // Bundle and checks its own "status", independent of rsp.
        Bundle rsp = qesdkManager.PerformTaskAsync(sessionId, LinkLatencyApis.LINKLATENCY_API_ADDFILTER, data, new IQesdkCallBack() {
            public void onValues(IQesdkFunctionType type, Bundle data) {
                // Bundle.getInt returns 0 when the key is absent, so a reply with no "status"
                // entry takes the success branch.
                int status = data.getInt("status");
                if (status == 0) {
                    // The code under "1" is matched by a linear scan over
                    // filterStatusEnum.values(), stopping at the first constant whose getValue()
                    // equals it. If no constant matches, out stays null and the listener receives
                    // null for the status.
                    int k = data.getInt("1");
                    LinkLatencyEnums.filterStatusEnum[] arr = LinkLatencyEnums.filterStatusEnum.values();
                    LinkLatencyEnums.filterStatusEnum out=null;
                    for (LinkLatencyEnums.filterStatusEnum v : arr) {
                        if (v.getValue() == k) {
                            out = v;
                            break;
                        }
                    }
                    // The listener gets, in this order, the long under "0", the decoded status and
                    // the string under "2". A missing long reads as 0 and a missing string as
                    // null, following Bundle's defaults.
                    callback.onValues(data.getLong("0"), out, data.getString("2"));
                } else {
                    // A failed reply is only logged; the listener is not called, so the caller
                    // gets no notice of it.
                    Log.e("Qesdk", "response failed with status " + status);
                }
            }
        });

        // A nonzero immediate status is thrown as QesdkStatusException. Callers therefore see a
        // failure reported by the handle as an exception, and -1 only from the local checks above.
        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        // The return value is the int under "0" of the immediate reply, or 0 if the reply has no
        // such key. It is read from rsp, not from the Bundle later passed to the callback.
        return rsp.getInt("0");
    }

    /**
     * Get all installed filters on the modem
     **/
    public int getFilters(final ILinkLatencyCBs.IfilterInfo callback) throws QesdkStatusException {
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // No arguments are sent, so the request Bundle stays empty; all filter details come back
        // through the callback.
        Bundle rsp = qesdkManager.PerformTaskAsync(sessionId, LinkLatencyApis.LINKLATENCY_API_GETFILTERS, data, new IQesdkCallBack() {
            public void onValues(IQesdkFunctionType type, Bundle data) {
                int status = data.getInt("status");
                if (status == 0) {
                    // Four codes are decoded on their own: "1" as a filterStatusEnum, "3" and "4"
                    // as level, and "6" as oodEnum. A code with no matching constant makes only
                    // that one argument null.
                    int k = data.getInt("1");
                    LinkLatencyEnums.filterStatusEnum[] arr = LinkLatencyEnums.filterStatusEnum.values();
                    LinkLatencyEnums.filterStatusEnum out1=null;
                    for (LinkLatencyEnums.filterStatusEnum v : arr) {
                        if (v.getValue() == k) {
                            out1 = v;
                            break;
                        }
                    }
                    k = data.getInt("3");
                    LinkLatencyEnums.level[] arr1 = LinkLatencyEnums.level.values();
                    LinkLatencyEnums.level out3=null;
                    for (LinkLatencyEnums.level v : arr1) {
                        if (v.getValue() == k) {
                            out3 = v;
                            break;
                        }
                    }
                    k = data.getInt("4");
                    // level.values() is fetched again here, and "4" is scanned exactly like "3",
                    // so the two levels are looked up independently even when their codes are
                    // equal.
                    arr1 = LinkLatencyEnums.level.values();
                    LinkLatencyEnums.level out4=null;
                    for (LinkLatencyEnums.level v : arr1) {
                        if (v.getValue() == k) {
                            out4 = v;
                            break;
                        }
                    }
                    k = data.getInt("6");
                    LinkLatencyEnums.oodEnum[] arr2 = LinkLatencyEnums.oodEnum.values();
                    LinkLatencyEnums.oodEnum out6=null;
                    for (LinkLatencyEnums.oodEnum v : arr2) {
                        if (v.getValue() == k) {
                            out6 = v;
                            break;
                        }
                    }
                    // The argument order mixes raw and decoded values: long "0", status, string
                    // "2", level from "3", level from "4", long "5", then the ood value.
                    // Reordering keys or arguments changes what the listener receives.
                    callback.onValues(data.getLong("0"), out1, data.getString("2"), out3, out4, data.getLong("5"), out6);
                } else {
                    // As in addFilter, a failed reply is only logged and the listener gets no
                    // call.
                    Log.e("Qesdk", "response failed with status " + status);
                }
            }
        });

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    public int deleteAllFilter() throws QesdkStatusException {
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        // PerformTask is used because there is no listener; this one reply carries both the status
        // checked below and the result returned. The request Bundle is empty.
        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_DELETEALLFILTER, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    public int deleteFilter(long filterInstanceId) throws QesdkStatusException {
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        // The only argument travels as a long under "0", the same key and type used for the filter
        // id in the other per-filter update calls.
        data.putLong("0", filterInstanceId);

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_DELETEFILTER, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * Enables or disables high performance gaming.
     **/
    public int enableHighPerformanceGaming(boolean enable) throws QesdkStatusException {
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        // The flag is the whole request, sent as a boolean under "0".
        data.putBoolean("0", enable);

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_ENABLEHIGHPERFORMANCEGAMING, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * Asks the modem to prioritise the default data subscription.
     **/
    public int prioritizeDefaultDataSubscription(boolean afterCallEnd) throws QesdkStatusException {
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        // afterCallEnd is sent as a boolean under "0". How it is applied is up to the receiver of
        // this request.
        data.putBoolean("0", afterCallEnd);

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_PRIORITIZEDEFAULTDATASUBSCRIPTION, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * Registers for filter status updates
     **/
    public int registerFilterStatusUpdates(final ILinkLatencyCBs.IfilterStatus callback) throws QesdkStatusException {

        // The request is empty; the listener is handed to PerformTaskAsync and is then called for
        // each successful reply delivered to that callback.
        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        Bundle rsp = qesdkManager.PerformTaskAsync(sessionId, LinkLatencyApis.LINKLATENCY_API_REGISTERFILTERSTATUSUPDATES, data, new IQesdkCallBack() {
            public void onValues(IQesdkFunctionType type, Bundle data) {
                int status = data.getInt("status");
                if (status == 0) {
                    // Replies here share addFilter's layout: long "0", filterStatusEnum code "1",
                    // string "2". An unmatched code gives null, and failed replies are only
                    // logged.
                    int k = data.getInt("1");
                    LinkLatencyEnums.filterStatusEnum[] arr = LinkLatencyEnums.filterStatusEnum.values();
                    LinkLatencyEnums.filterStatusEnum out1=null;
                    for (LinkLatencyEnums.filterStatusEnum v : arr) {
                        if (v.getValue() == k) {
                            out1 = v;
                            break;
                        }
                    }
                    // The same listener type as addFilter is used, so one implementation can serve
                    // both.
                    callback.onValues(data.getLong("0"), out1, data.getString("2"));
                } else {
                    Log.e("Qesdk", "response failed with status " + status);
                }
            }
        });

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * Sets the LinkLatency levels for UL and DL for the given slot
     *
     * @param slotId - slot id
     * @param uplinkQosdesired - uplink priority level
     * @param downlinkQosDesired - downlink priority level
     * @param desired - Enable or Disable.
     * @param levels - receives the effective uplink and downlink levels
     **/
    public int setLevel(LinkLatencyEnums.slotId slotId, LinkLatencyEnums.level uplinkQosdesired, LinkLatencyEnums.level downlinkQosDesired, boolean desired,
                        final ILinkLatencyCBs.IeffectiveLevels levels) throws QesdkStatusException {

        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // Keys "0" to "3" hold the slot code, uplink level code, downlink level code and the
        // desired flag, in the same order as the parameters. A null enum argument throws before
        // anything is sent.
        data.putInt("0", slotId.getValue());
        data.putInt("1", uplinkQosdesired.getValue());
        data.putInt("2", downlinkQosDesired.getValue());
        data.putBoolean("3", desired);

        Bundle rsp = qesdkManager.PerformTaskAsync(sessionId, LinkLatencyApis.LINKLATENCY_API_SETLEVEL, data, new IQesdkCallBack() {
            public void onValues(IQesdkFunctionType type, Bundle data) {
                int status = data.getInt("status");
                if (status == 0) {
                    // In the callback's Bundle, "0" and "1" are level codes, decoded in turn and
                    // passed to levels as its first and second arguments. That "0" belongs to the
                    // callback's Bundle and is unrelated to the "0" returned from rsp below.
                    int k = data.getInt("0");
                    LinkLatencyEnums.level[] arr = LinkLatencyEnums.level.values();
                    LinkLatencyEnums.level out0=null;
                    for (LinkLatencyEnums.level v : arr) {
                        if (v.getValue() == k) {
                            out0 = v;
                            break;
                        }
                    }
                    k = data.getInt("1");
                    // The second lookup scans a fresh values() array with the same first-match
                    // rule. If a code has no constant, that argument is null and the other is
                    // unaffected.
                    arr = LinkLatencyEnums.level.values();
                    LinkLatencyEnums.level out=null;
                    for (LinkLatencyEnums.level v : arr) {
                        if (v.getValue() == k) {
                            out = v;
                            break;
                        }
                    }
                    levels.onValues(out0, out);
                } else {
                    // On a nonzero status in the callback, levels is never called and the status
                    // is only logged.
                    Log.e("Qesdk", "response failed with status " + status);
                }
            }
        });

        // This checks only the immediate reply; the outcome reported through levels can differ and
        // arrives separately.
        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * update latency level of requested QOS
     *
     * @param filterInstanceId - same filter instance used while adding filter
     * @param uplinkLevel - uplink priority level
     * @param downlinkLevel - downlink priority level
     **/
    public int updateLatencyLevel(long filterInstanceId, LinkLatencyEnums.level uplinkLevel, LinkLatencyEnums.level downlinkLevel) throws QesdkStatusException {

        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // The filter id is sent as a long under "0", then the uplink and downlink level codes
        // under "1" and "2". Both levels must be non-null, or getValue() throws before any
        // request.
        data.putLong("0", filterInstanceId);
        data.putInt("1", uplinkLevel.getValue());
        data.putInt("2", downlinkLevel.getValue());

        // This call has no listener, so the caller's only results are the returned int and any
        // QesdkStatusException.
        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_UPDATELATENCYLEVEL, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * Set OOD rule for filter with given filterInstanceId value
     *
     * @param filterInstanceId - same filter instance used for adding filter
     * @param oodenable - Enable or Disable.
     **/
    public int updateOod(long filterInstanceId, LinkLatencyEnums.oodEnum oodenable) throws QesdkStatusException {

        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // The filter id goes under "0" as a long and the oodEnum code under "1" as an int.
        data.putLong("0", filterInstanceId);
        data.putInt("1", oodenable.getValue());

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_UPDATEOOD, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * Set OOD rule for all filters installed using default DDS
     *
     * @param oodenable - Enable or Disable
     **/
    public int updateOodForDds(LinkLatencyEnums.oodEnum oodenable) throws QesdkStatusException {

        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // Unlike updateOod, no filter id is sent; the single oodEnum code under "0" is the whole
        // request.
        data.putInt("0", oodenable.getValue());

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_UPDATEOODFORDDS, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * update PDCP Timer for filter with given filterinstanceid
     *
     * @param filterInstanceId - same filter instance id used while adding filter.
     * @param pdcpilterWaittime - PDCP timer value
     **/
    public int updatePdcpTimer(long filterInstanceId, long pdcpilterWaittime) throws QesdkStatusException {

        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }


        // Both values are longs: the filter id under "0" and the timer value under "1". The value
        // is passed as given, with no range check here.
        data.putLong("0", filterInstanceId);
        data.putLong("1", pdcpilterWaittime);

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_UPDATEPDCPTIMER, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * update PDCP Timer for all filters installed using default DDS
     *
     * @param pdcpilterWaittime - PDCP timer value
     **/
    public int updatePdcpTimerForDds( long pdcpilterWaittime) throws QesdkStatusException {

        Bundle data = new Bundle();
        if (qesdkManager == null) {
            Log.e("Qesdk", "the handle to qesdk is null. Consider IQesdk.createInstance(..)");
            return -1;
        }
        int sessionId = qesdkManager.getSessionId();
        if (sessionId == -1) {
            Log.e("Qesdk", "session isn't initialized. Consider initializing a session!");
            return -1;
        }

        // The timer value alone is sent, as a long under "0", with no filter id, matching the
        // updateOodForDds pattern.
        data.putLong("0", pdcpilterWaittime);

        Bundle rsp = qesdkManager.PerformTask(sessionId, LinkLatencyApis.LINKLATENCY_API_UPDATEPDCPTIMERFORDDS, data);

        int status = rsp.getInt("status");
        if (status != 0)
            throw new QesdkStatusException(status);

        return rsp.getInt("0");
    }

    /**
     * The empty onSessionEvent body means every session event delivered to this wrapper is
     * ignored.
     */
    class LinkLatencyWrapperCallBack implements IQesdkWrapperCallBack {
        @Override
        public void onSessionEvent(int event) { }
    }
}
