/*
 * Lists each remote call of one QESDK subsystem as an enum constant, exposed through
 * IQesdkFunctionType. Each constant carries a function id, a wire name, an argument count, a
 * subsystem id and name, and an opcode. A caller reads these through the getters to build a
 * request. Argument names are not stored: they are made on demand from the count.
 */
package com.qualcomm.qti.qesdk.Location;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * The calls PP_eDGNSSManager makes, shaped like DcfApis: wire name = manager method name, argument
 * count = keys sent (two more for the calls that also take a callback, as in DcfApis), opcode =
 * the manager's OPCODE as a string.
 */
public enum PP_eDGNSSApis implements IQesdkFunctionType {
    /**
     * The function ids run 0 to 8 in declaration order, but they are passed in explicitly and are
     * not taken from ordinal(). Reordering the constants keeps each id, and a new constant needs
     * an id that no other constant uses.
     */
    PP_EDGNSS_API_REGISTERASCORRECTIONDATASOURCE(0, "registerAsCorrectionDataSource", 3, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_DEREGISTERASCORRECTIONDATASOURCE(1, "deRegisterAsCorrectionDataSource", 0, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_REGISTERLOCATIONCAPABILITIESCALLBACK(2, "registerLocationCapabilitiesCallback", 2, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_REQUESTPRECISELOCATIONUPDATES(3, "requestPreciseLocationUpdates", 3, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_REMOVEPRECISELOCATIONUPDATES(4, "removePreciseLocationUpdates", 2, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_INJECTCORRECTIONDATA(5, "injectCorrectionData", 1, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_ENABLEPPENTRIPSTREAM(6, "enablePPENtripStream", 8, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_DISABLEPPENTRIPSTREAM(7, "disablePPENtripStream", 0, 2641, "PP_eDGNSS"),
    PP_EDGNSS_API_UPDATENTRIPGGACONSENT(8, "updateNTRIPGGAConsent", 1, 2641, "PP_eDGNSS");

    private int functionId;
    private String functionName;
    private int numOfArgs;
    private String opCode;
    private int ssId;
    private String ssName;

    PP_eDGNSSApis(int functionId, String functionName, int numOfArgs, int ssId, String ssName) {
        this.functionId = functionId;
        this.ssId = ssId;
        // The opcode is fixed here rather than passed in, so all nine constants report "0x18". The
        // ssId and ssName arguments are also identical across them.
        this.opCode = "0x18";
        this.functionName = functionName;
        this.ssName = ssName;
        this.numOfArgs = numOfArgs;
    }

    /**
     * enablePPENtripStream, with 8 arguments, gets names "0" through "7".
     * deRegisterAsCorrectionDataSource and disablePPENtripStream, with 0 each, get an empty array.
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
     * A new array is built on every call, so a caller can change the result without touching the
     * enum.
     */
    public String[] getArgNames() {
        return getArgNamesInternal();
    }

    public int getFunctionId() {
        return this.functionId;
    }
}
