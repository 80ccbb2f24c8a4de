/*
 * Lists each remote call of one QESDK subsystem as an enum constant behind IQesdkFunctionType.
 * Each constant holds a function id, a wire name, an argument count, a subsystem id and name, and
 * an opcode for the request builder. Argument names are derived from the count.
 */
package com.qualcomm.qti.qesdk.PerformanceInt;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls QAPE_restrictedManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum QAPE_restrictedApis implements IQesdkFunctionType {
    /**
     * boost_ddr, with 2 arguments, gets names "0" and "1". hint_end, with 0, gets an empty array.
     * The other four get only "0".
     */
    QAPE_RESTRICTED_API_BOOST_CPU(0, "boost_cpu", 1, 2681, "QAPE_restricted"),
    QAPE_RESTRICTED_API_BOOST_DDR(1, "boost_ddr", 2, 2681, "QAPE_restricted"),
    QAPE_RESTRICTED_API_HINT_END(2, "hint_end", 0, 2681, "QAPE_restricted"),
    QAPE_RESTRICTED_API_HINT_HIGH_CPUUTIL(3, "hint_high_cpuutil", 1, 2681, "QAPE_restricted"),
    QAPE_RESTRICTED_API_HINT_LOW_CPUUTIL(4, "hint_low_cpuutil", 1, 2681, "QAPE_restricted"),
    QAPE_RESTRICTED_API_HINT_LOW_LATENCY(5, "hint_low_latency", 1, 2681, "QAPE_restricted");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    QAPE_restrictedApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // Several wire names here also appear in QAPEApis, but this fixed opcode "0x63" and the
        // ssId 2681 still differ from theirs. Calls with the same name therefore go out with a
        // different opcode and subsystem id.
        this.opCode = "0x63";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * A fresh array is built on every call. The zero branch gives the same empty result that the
     * loop would.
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
