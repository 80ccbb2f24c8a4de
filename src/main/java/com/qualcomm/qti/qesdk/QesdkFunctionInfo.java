/*
 * Mutable IQesdkFunctionType that describes one call by opcode, name, subsystem id, subsystem name
 * and argument count. Each setter returns the same instance, so a description can be built by
 * chaining calls. getFunctionId always reports 0.
 */
package com.qualcomm.qti.qesdk;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

public final class QesdkFunctionInfo implements IQesdkFunctionType {
    private String opcode;
    private String functionName;
    private String ssName;
    private int ssId;
    private int numOfArgs;

    public QesdkFunctionInfo() {
        // Defaults are an empty name, -1 arguments, subsystem id -1, and an empty subsystem name
        // and opcode. Set a non-negative count before calling getArgNames, because a count of -1
        // reaches new String[-1], which throws NegativeArraySizeException.
        this("", -1, -1, "", "");
    }

    @Override
    public String getOpCode() {
        return opcode;
    }

    @Override
    public int getSSId() {
        return ssId;
    }

    @Override
    public String getSSName() {
        return ssName;
    }

    @Override
    public String getFunctionName() {
        return functionName;
    }

    @Override
    public int getNumberOfArgs() {
        return numOfArgs;
    }

    /**
     * Uses the same positional naming as DcfApis: a count of 2 gives {"0","1"}.
     */
    private String[] getArgNamesInternal() {
        String[] aResult;
        int nArgNr;
        int nArgCount;

        nArgCount = getNumberOfArgs();
        aResult = new String[nArgCount];
        if (nArgCount == 0) {
            return new String[0];
        }
        for (nArgNr = 0; nArgNr < nArgCount; nArgNr++) {
            aResult[nArgNr] = Integer.toString(nArgNr);
        }
        return aResult;
    }

    @Override
    public String[] getArgNames() {
        return getArgNamesInternal();
    }

    public QesdkFunctionInfo setOpCode(String opCode) {
        this.opcode = opCode;
        return this;
    }

    public QesdkFunctionInfo setFunctionName(String functionName) {
        this.functionName = functionName;
        return this;
    }

    public QesdkFunctionInfo setSSId(int ssid) {
        this.ssId = ssid;
        return this;
    }

    public QesdkFunctionInfo setSSName(String ssName) {
        this.ssName = ssName;
        return this;
    }

    public QesdkFunctionInfo setNumberOfArgs(int numOfArgs) {
        this.numOfArgs = numOfArgs;
        return this;
    }

    /**
     * Argument order (name, count, subsystem id, subsystem name, opcode) differs from the field
     * order. The empty constructor depends on this order.
     */
    public QesdkFunctionInfo(String functionName, int numArgs, int ssId, String ssName, String opcode) {
        this.opcode = opcode;
        this.functionName = functionName;
        this.ssName = ssName;
        this.ssId = ssId;
        this.numOfArgs = numArgs;
    }

    @Override
    public int getFunctionId() {
        return 0;
    }
}
