/*
 * Reads a call response through the QesdkDataParser base class. It reads the status and a return
 * flag, plus the output count and output array from the function object. getCallType and the
 * argument accessors return fixed values (null and -1).
 */
package com.qualcomm.qti.qesdk;

import org.json.JSONArray;
import org.json.JSONObject;

final class QesdkOutputDataParser extends QesdkDataParser {
    private JSONObject data = null;

    public QesdkOutputDataParser() {
        super((JSONObject)null);
        this.data = null;
    }

    /**
     * Assigned after super(...) so that it reflects what the base class parsed. The empty
     * constructor leaves it null.
     */
    public QesdkOutputDataParser(String requestString) {
        super(requestString);
        this.data = this.getData();
    }

    public QesdkOutputDataParser(JSONObject data) {
        super(data);
        this.data = this.getData();
    }

    public String getCallType() {
        return null;
    }

    /**
     * Any nonzero integer read for "return" counts as true; only 0 gives false.
     */
    public boolean isRetCb() {
        boolean result = false;
        int tmp = this.getIntFromJSONObject(-1, "return", (JSONObject)null);
        if(tmp != 0) {
            result = true;
        }

        return result;
    }

    /**
     * Returns -1 when there is no function object, before any field is looked up.
     */
    public int getNumberOfOutputs() {
        JSONObject file = this.getFunction();
        if(file == null) {
            return -1;
        } else {
            int numberOfOutputs = this.getIntFromJSONObject("num_of_outputs", file);
            return numberOfOutputs;
        }
    }

    public JSONArray getArgs() {
        return null;
    }

    public int getNumberOfArgs() {
        return -1;
    }

    public int getStatus() {
        int status = this.getIntFromJSONObject("status", (JSONObject)null);
        return status;
    }

    /**
     * Returns null when there is no function object; otherwise it reads the "outputs" array from
     * that object.
     */
    public JSONArray getOutputs() {
        JSONObject fxn = this.getFunction();
        if(fxn == null) {
            return null;
        } else {
            JSONArray outputs = this.getJSONArrayFromJSONObject("outputs", fxn);
            return outputs;
        }
    }
}
