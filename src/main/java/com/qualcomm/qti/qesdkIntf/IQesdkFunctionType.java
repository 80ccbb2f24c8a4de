package com.qualcomm.qti.qesdkIntf;

/**
 * One callable function of a QESDK subsystem: the opcode and subsystem it belongs to, its wire
 * name and the number and names of its arguments.
 */
public interface IQesdkFunctionType {
    String getOpCode();

    int getSSId();

    String getSSName();

    String getFunctionName();

    int getNumberOfArgs();

    String[] getArgNames();

    int getFunctionId();
}
