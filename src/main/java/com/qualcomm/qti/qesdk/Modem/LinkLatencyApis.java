/*
 * Lists each remote call of one QESDK subsystem as an enum constant behind IQesdkFunctionType.
 * Each constant holds a function id, a wire name, an argument count, a subsystem id and name, and
 * an opcode, which a request builder reads through the getters. No argument names are stored: they
 * are generated from the count as decimal strings.
 */
package com.qualcomm.qti.qesdk.Modem;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls LinkLatencyManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum LinkLatencyApis implements IQesdkFunctionType {
    /**
     * The ids run 0 to 12 in declaration order and are passed explicitly, not taken from
     * ordinal(). A new constant needs an id not already used here.
     */
    LINKLATENCY_API_ADDFILTER(0, "addFilter", 12, 2502, "LinkLatency"),
    LINKLATENCY_API_GETFILTERS(1, "getFilters", 2, 2502, "LinkLatency"),
    LINKLATENCY_API_DELETEALLFILTER(2, "deleteAllFilter", 0, 2502, "LinkLatency"),
    LINKLATENCY_API_DELETEFILTER(3, "deleteFilter", 1, 2502, "LinkLatency"),
    LINKLATENCY_API_ENABLEHIGHPERFORMANCEGAMING(4, "enableHighPerformanceGaming", 1, 2502, "LinkLatency"),
    LINKLATENCY_API_PRIORITIZEDEFAULTDATASUBSCRIPTION(5, "prioritizeDefaultDataSubscription", 1, 2502, "LinkLatency"),
    LINKLATENCY_API_REGISTERFILTERSTATUSUPDATES(6, "registerFilterStatusUpdates", 2, 2502, "LinkLatency"),
    LINKLATENCY_API_SETLEVEL(7, "setLevel", 6, 2502, "LinkLatency"),
    LINKLATENCY_API_UPDATELATENCYLEVEL(8, "updateLatencyLevel", 3, 2502, "LinkLatency"),
    LINKLATENCY_API_UPDATEOOD(9, "updateOod", 2, 2502, "LinkLatency"),
    LINKLATENCY_API_UPDATEOODFORDDS(10, "updateOodForDds", 1, 2502, "LinkLatency"),
    LINKLATENCY_API_UPDATEPDCPTIMER(11, "updatePdcpTimer", 2, 2502, "LinkLatency"),
    LINKLATENCY_API_UPDATEPDCPTIMERFORDDS(12, "updatePdcpTimerForDds", 1, 2502, "LinkLatency");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    LinkLatencyApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // The opcode is not a constructor argument, so all thirteen calls report "0x0B". The ssId
        // and ssName arguments are also identical across every constant.
        this.opCode = "0x0B";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * addFilter, with 12 arguments, gets names "0" through "11". setLevel, with 6, gets "0"
     * through "5". deleteAllFilter, with 0, returns an empty array.
     */
    private String[] getArgNamesInternal() {
        int numArgs = getNumberOfArgs();
        if (numArgs == 0) {
            return new String[0];
        }
        String[] argNames = new String[numArgs];
        for (int i = 0; i < numArgs; i++) {
            argNames[i] = Integer.toString(i);
        }
        return argNames;
    }

    public String getOpCode() {
        return this.opCode;
    }

    public int getSSId() {
        return this.ssId;
    }

    public String getSSName() {
        return this.ssName;
    }

    public String getFunctionName() {
        return this.functionName;
    }

    public int getNumberOfArgs() {
        return this.numOfArgs;
    }

    /**
     * A new array is returned each time, so the enum's state cannot be changed through the result.
     */
    public String[] getArgNames() {
        return getArgNamesInternal();
    }

    public int getFunctionId() {
        return this.functionId;
    }
}
