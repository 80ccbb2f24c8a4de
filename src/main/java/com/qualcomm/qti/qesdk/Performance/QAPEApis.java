/*
 * Lists each remote call of one QESDK subsystem as an enum constant behind IQesdkFunctionType.
 * Each constant carries a function id, a wire name, an argument count, a subsystem id and name,
 * and an opcode, which a request builder reads through the getters. Argument names are generated
 * from the count on each request.
 */
package com.qualcomm.qti.qesdk.Performance;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls QAPEManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum QAPEApis implements IQesdkFunctionType {
    /**
     * Every call here takes 1 argument except release_thread_hints, which takes 2. Since none
     * takes 0, every getArgNames result contains at least "0".
     */
    QAPE_API_BOOST_CPU(0, "boost_cpu", 1, 2651, "QAPE"),
    QAPE_API_BOOST_GPU(1, "boost_gpu", 1, 2651, "QAPE"),
    QAPE_API_GET_SCENARIO_SUPPORT(2, "get_scenario_support", 1, 2651, "QAPE"),
    QAPE_API_HINT_HIGH_CPUUTIL(3, "hint_high_cpuutil", 1, 2651, "QAPE"),
    QAPE_API_HINT_LOW_CPUUTIL(4, "hint_low_cpuutil", 1, 2651, "QAPE"),
    QAPE_API_HINT_LOW_LATENCY(5, "hint_low_latency", 1, 2651, "QAPE"),
    QAPE_API_HINT_THREAD_PIPELINE(6, "hint_thread_pipeline", 1, 2651, "QAPE"),
    QAPE_API_RELEASE_THREAD_HINTS(7, "release_thread_hints", 2, 2651, "QAPE"),
    QAPE_API_SET_PKG(8, "set_pkg", 1, 2651, "QAPE"),
    QAPE_API_START_SCENARIO(9, "start_scenario", 1, 2651, "QAPE"),
    QAPE_API_STOP_SCENARIO(10, "stop_scenario", 1, 2651, "QAPE");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    QAPEApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // The opcode is fixed here, so all eleven constants report "0x13", as QAPE_enhancedApis
        // does.
        this.opCode = "0x13";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * release_thread_hints gets {"0", "1"}, and every other constant gets {"0"}.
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

    /**
     * Returns the id passed in, which runs 0 to 10 in declaration order here, not ordinal().
     */
    public int getFunctionId() {
        return this.functionId;
    }
}
