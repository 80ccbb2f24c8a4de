package com.qualcomm.qti.qesdk.Performance;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls QAPE_enhancedManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum QAPE_enhancedApis implements IQesdkFunctionType {
    QAPE_ENHANCED_API_GET_GPU_HEADROOM(0, "get_gpu_headroom", 2, 2652, "QAPE_enhanced"),
    QAPE_ENHANCED_API_GET_THERMAL_HEADROOM(1, "get_thermal_headroom", 1, 2652, "QAPE_enhanced");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    QAPE_enhancedApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        this.opCode = "0x13";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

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
