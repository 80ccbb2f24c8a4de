/*
 * Describes each remote DCF call as an enum constant that holds a function id, a call name, an
 * argument count, a subsystem id and a subsystem name. Generic call code reads these through the
 * IQesdkFunctionType getters, so it can route a request without knowing the DCF API. The
 * constructor sets the opcode to "0x0F" for every constant. All constants share subsystem id 2621
 * and the name "Dcf". getArgNames derives positional argument names from the stored count instead
 * of storing them.
 */
package com.qualcomm.qti.qesdk.Dcf;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

public enum DcfApis implements IQesdkFunctionType {
/********************************
DCF Api definitions
********************************/
     DCF_API_GETVERSION(0, "getVersion",0, 2621, "Dcf"),

     DCF_API_REGISTERCLIENT(1, "registerClient",3, 2621, "Dcf"),

     DCF_API_DEREGISTERCLIENT(2, "deregisterClient",1, 2621, "Dcf"),

     DCF_API_SETPLATFORMSTATUSCALLBACK(3, "setPlatformStatusCallback",3, 2621, "Dcf"),

     DCF_API_SETDATAREADYCALLBACK(4, "setDataReadyCallback",3, 2621, "Dcf"),

     DCF_API_SETTRIGGERSTATUSCALLBACK(5, "setTriggerStatusCallback",3, 2621, "Dcf"),

     DCF_API_SETBLESCANSTATUSCALLBACK(6, "setBleScanStatusCallback",3, 2621, "Dcf"),

     DCF_API_SETBLEADVERTISESTATUSCALLBACK(7, "setBleAdvertiseStatusCallback",3, 2621, "Dcf"),

     DCF_API_SETTRIGGER(8, "setTrigger",3, 2621, "Dcf"),

     DCF_API_CANCELTRIGGER(9, "cancelTrigger",2, 2621, "Dcf"),

     DCF_API_STARTBLESCAN(10, "startBleScan",3, 2621, "Dcf"),

     DCF_API_STOPBLESCAN(11, "stopBleScan",1, 2621, "Dcf"),

     DCF_API_STARTBLEADVERTISING(12, "startBleAdvertising",4, 2621, "Dcf"),

     DCF_API_STOPBLEADVERTISING(13, "stopBleAdvertising",1, 2621, "Dcf");

/********************************
Private data for DCF Api enums
********************************/

private int functionId;
private int SSId;
private String functionName;
private int numOfArgs;
private String opCode;
private String SSName;

/********************************
Methods for DCF Api enums
********************************/

DcfApis(int functionId, String functionName, int numOfArgs, int SSId, 
      String SSName) {
   this.functionId = functionId;
   this.SSId = SSId;
   this.opCode = "0x0F";
   this.functionName = functionName;
   this.SSName = SSName;
   this.numOfArgs = numOfArgs;
}

/**
 * Builds the names "0", "1", and so on up to the count minus one. For startBleAdvertising, with 4
 * arguments, this gives {"0","1","2","3"}. A zero count, as for getVersion, returns a new empty
 * array.
 */
private String[] getArgNamesInternal() {
   String[] argNames;
   int numArgs;
   int i;

   numArgs = this.getNumberOfArgs();
   argNames = new String[numArgs];
   if (numArgs == 0) {
      return new String[0];
   }
   for (i = 0; i < numArgs; i++) {
      argNames[i] = Integer.toString(i);
   }
   return argNames;
}


public String getOpCode() {
	    return this.opCode;
}

public int getSSId() {
	    return this.SSId;
}

public String getSSName() {
	    return this.SSName;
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
