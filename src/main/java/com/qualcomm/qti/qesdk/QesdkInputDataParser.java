/*
 * Reads a call request through the QesdkDataParser base class. Only the argument count comes from
 * the JSON; the other accessors return fixed values such as null, -1 and status 1.
 */
package com.qualcomm.qti.qesdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QesdkInputDataParser extends QesdkDataParser {
    /**
     * Field initializers run after the super constructor returns, so this picks up whatever data
     * the base class parsed.
     */
    private JSONObject data = this.getData();

    public QesdkInputDataParser() {
        super((JSONObject)null);
    }
    public QesdkInputDataParser(String requestString) {
        super(requestString);
    }

    public QesdkInputDataParser(JSONObject data) {
        super(data);
    }

    public String getCallType() {
        return null;
    }

    public int getNumberOfArgs() {
        int numberOfArgs = -1;
        JSONObject file = this.getFunction();

        // A missing or non-integer num_of_args is logged, and the result stays -1.
        try {
            numberOfArgs = file.getInt("num_of_args");
        } catch (JSONException e) {
            QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
        }

        return numberOfArgs;
    }

    public JSONArray getArgs() {
        return null;
    }

    public int getNumberOfOutputs() {
        return -1;
    }

    public int getStatus() {
        return 1;
    }

    public JSONArray getOutputs() {
        return null;
    }
}
