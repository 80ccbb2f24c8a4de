/*
 * Lists each remote call of one QESDK subsystem as an enum constant behind IQesdkFunctionType.
 * Each constant carries an id, a wire name, an argument count, a subsystem id and name, and an
 * opcode, and a request builder reads these through the getters. Argument names come from the
 * count alone.
 */
package com.qualcomm.qti.qesdk.Modem;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls DataPathPriorityManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum DataPathPriorityApis implements IQesdkFunctionType {
    /**
     * addFlow has the largest count here, 11, so its argument names run from "0" to "10".
     * deleteAllFlows has 0 and gets an empty array.
     */
    DATAPATHPRIORITY_API_ADDFLOW(0, "addFlow", 11, 2504, "DataPathPriority"),
    DATAPATHPRIORITY_API_DELETEFLOW(1, "deleteFlow", 1, 2504, "DataPathPriority"),
    DATAPATHPRIORITY_API_DELETEALLFLOWS(2, "deleteAllFlows", 0, 2504, "DataPathPriority"),
    DATAPATHPRIORITY_API_GETFLOWS(3, "getFlows", 2, 2504, "DataPathPriority"),
    DATAPATHPRIORITY_API_REGISTERFLOWSTATUSUPDATES(4, "registerFlowStatusUpdates", 2, 2504, "DataPathPriority");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    DataPathPriorityApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // The opcode is set here rather than passed in, so all five calls report "0x0B".
        this.opCode = "0x0B";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * The zero check is only a short cut, because the loop would also leave an empty array. A
     * fresh array is returned on every call.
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

    public String[] getArgNames() {
        return getArgNamesInternal();
    }

    public int getFunctionId() {
        return this.functionId;
    }
}
