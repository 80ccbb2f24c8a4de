/*
 * Describes each remote voice UI function: its function id, name, argument count, subsystem id,
 * subsystem name and opcode, all read through the IQesdkFunctionType getters. voiceuiManager
 * passes one of these constants to PerformTask to choose the function to run. Argument names are
 * the decimal positions "0" to "n-1", which are the same keys voiceuiManager fills in its input
 * Bundle.
 */
package com.qualcomm.qti.qesdk.audio;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

@SuppressWarnings("UnusedDeclaration")
public enum voiceuiApis implements  IQesdkFunctionType{
    /**
     * Arguments are the function id, the remote function name, the argument count, the subsystem
     * id and the subsystem name.
     */
    VOICEUI_API_GET_API_VERSION(0, "get_api_version", 0, 0x0A65, "voiceui"),
    VOICEUI_API_INIT_SESSION(1, "init_session", 0, 0x0A65, "voiceui"),
    VOICEUI_API_DEINIT_SESSION(2, "deinit_session", 1, 0x0A65, "voiceui"),
    VOICEUI_API_UPDATE_LIB_INFO(3, "update_lib_info", 5, 0x0A65, "voiceui"),
    VOICEUI_API_UPDATE_LIB(4, "update_lib", 3, 0x0A65, "voiceui"),
    VOICEUI_API_START_DOWNLOAD(5, "start_download", 1, 0x0A65, "voiceui");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    /**
     * The opcode is not a constructor parameter, so every constant gets the same "0x14" string.
     */
    private voiceuiApis(int functionId, String functionName, int numberOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        this.opCode = "0x14";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numberOfArgs;
    }

    /**
     * A count of 3 yields {"0","1","2"}, and a count of 0 yields an empty array.
     */
    private String[] getArgNamesInternal() {
        int numOfArgs = getNumberOfArgs();
        if (numOfArgs == 0) {
            return new String[0];
        }
        String[] argNames = new String[numOfArgs];
        for(int argIdx = 0; argIdx < numOfArgs; argIdx++) {
            argNames[argIdx] = Integer.toString(argIdx);
        }
        return argNames;
    }

    public String[] getArgNames() {
        return this.getArgNamesInternal();
    }

    public int getFunctionId() {
        return this.functionId;
    }

    public String getFunctionName() {
        return this.functionName;
    }

    public int getNumberOfArgs() {
        return this.numOfArgs;
    }

    public int getSSId() {
        return this.ssId;
    }

    public String getOpCode() {
        return this.opCode;
    }

    public String getSSName() {
        return this.ssName;
    }
}
