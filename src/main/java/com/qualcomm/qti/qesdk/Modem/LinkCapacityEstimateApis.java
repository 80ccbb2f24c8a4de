/*
 * Lists each remote call of one QESDK subsystem as an enum constant behind IQesdkFunctionType.
 * Each constant holds an id, a wire name, an argument count, a subsystem id and name, and an
 * opcode for whoever builds the request. Argument names are derived from the count on each call.
 */
package com.qualcomm.qti.qesdk.Modem;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls LinkCapacityEstimateManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum LinkCapacityEstimateApis implements IQesdkFunctionType {
    /**
     * The ids run 0 to 3 in declaration order. getFunctionId returns the id passed in, not
     * ordinal(), so the two match only through these literals.
     */
    LINKCAPACITYESTIMATE_API_GETLASTESTIMATIONREPORT(0, "getLastEstimationReport", 2, 2503, "LinkCapacityEstimate"),
    LINKCAPACITYESTIMATE_API_PERFORMREPORTINGACTION(1, "performReportingAction", 1, 2503, "LinkCapacityEstimate"),
    LINKCAPACITYESTIMATE_API_REGISTERFORESTIMATIONREPORTS(2, "registerForEstimationReports", 2, 2503, "LinkCapacityEstimate"),
    LINKCAPACITYESTIMATE_API_SETREPORTINGCRITERIA(3, "setReportingCriteria", 7, 2503, "LinkCapacityEstimate");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    LinkCapacityEstimateApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // The opcode is fixed in the constructor, so all four constants share "0x0B", the same as
        // the other Modem enums.
        this.opCode = "0x0B";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * setReportingCriteria, with 7 arguments, gets names "0" through "6". performReportingAction,
     * with 1, gets only "0".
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
     * The array is rebuilt on each call, so changing it does not affect later calls.
     */
    public String[] getArgNames() {
        return getArgNamesInternal();
    }

    public int getFunctionId() {
        return this.functionId;
    }
}
