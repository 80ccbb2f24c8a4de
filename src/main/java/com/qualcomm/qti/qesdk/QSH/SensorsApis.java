/*
 * Describes the six Sensors functions that the QESDK task layer can call, as enum constants
 * holding what the IQesdkFunctionType getters return. Every constant uses the same opcode string,
 * subsystem id 2601 and subsystem name "Sensors". Only the function id, wire name and argument
 * count differ between them. The argument names come from the count, so they line up with the
 * bundle keys that QesdkBase reads when it builds a task.
 */
package com.qualcomm.qti.qesdk.QSH;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls SensorsManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum SensorsApis implements IQesdkFunctionType {
    SENSORS_API_CREATE_SESSION(0, "create_session", 0, 2601, "Sensors"),
    SENSORS_API_DELETE_SESSION(1, "delete_session", 1, 2601, "Sensors"),
    SENSORS_API_GET_SENSORS_LIST(2, "get_sensors_list", 0, 2601, "Sensors"),
    SENSORS_API_REGISTER_ERROR_CALLBACK(3, "register_error_callback", 3, 2601, "Sensors"),
    SENSORS_API_REGISTER_EVENT_CALLBACK(4, "register_event_callback", 3, 2601, "Sensors"),
    SENSORS_API_SEND_REQUEST(5, "send_request", 2, 2601, "Sensors");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    SensorsApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // Every constant gets this one opcode string; the constructor takes no opcode parameter.
        this.opCode = "0x11";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * Names are the argument positions as strings, so a count of 3 gives {"0","1","2"} and a count
     * of 0 gives an empty array. QesdkBase.buildTaskInputData looks up each name as a key in the
     * caller's bundle.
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
