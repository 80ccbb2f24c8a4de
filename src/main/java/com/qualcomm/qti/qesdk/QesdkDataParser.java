/*
 * Abstract base for reading fields out of one wrapped JSON object, with subclasses supplying args,
 * outputs, status and call type. Each accessor takes an optional JSONObject and falls back to the
 * wrapped data when it is null, reads one key, and on a JSON error logs and returns a default (-1,
 * null or false) instead of throwing. Parsing happens only in the String constructor, which also
 * sets isDataSafe.
 */
package com.qualcomm.qti.qesdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class QesdkDataParser {
    protected static final String LOG_TAG = QesdkDataParser.class.getName();
    private JSONObject data;
    /**
     * True only after the String constructor parsed successfully; the JSONObject and no-arg
     * constructors leave it false.
     */
    private boolean isDataSafe;

    public abstract JSONArray getArgs();

    public abstract String getCallType();

    public abstract int getNumberOfArgs();

    public abstract int getNumberOfOutputs();

    public abstract JSONArray getOutputs();

    public abstract int getStatus();

    /**
     * Leaves data null, so accessors must then be given an explicit object; with a null obj they
     * would call a method on null.
     */
    public QesdkDataParser() {
        this((JSONObject) null);
    }

    public QesdkDataParser(String data2) {
        initialize(data2);
    }

    public QesdkDataParser(JSONObject data2) {
        this.data = data2;
    }

    /**
     * Central fallback: a null argument means read from the wrapped data.
     */
    private JSONObject getObjectToUse(JSONObject obj) {
        return obj == null ? this.data : obj;
    }

    private void initialize(String strData) {
        if (strData != null) {
            this.data = parseData(strData);
        } else {
            this.data = null;
        }
        if (this.data != null) {
            this.isDataSafe = true;
        } else {
            this.isDataSafe = false;
        }
    }

    /**
     * Returns null on malformed input, which initialize turns into isDataSafe false.
     */
    private JSONObject parseData(String strData) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(strData);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to parse: " + err.getMessage());
        }
        return jObj;
    }

    public String getBlobValue() {
        return null;
    }

    /**
     * Defaults to false, so a stored false and a missing key look alike; org.json also accepts the
     * strings "true" and "false".
     */
    public boolean getBooleanFromJSONObject(String tag, JSONObject obj) {
        boolean value = false;
        JSONObject objToUse = getObjectToUse(obj);
        try {
            value = objToUse.getBoolean(tag);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get " + tag + " " + err.getMessage());
        }
        return value;
    }

    public boolean getBooleanValue(JSONObject obj) {
        return getBooleanFromJSONObject("value", obj);
    }

    public JSONObject getData() {
        return this.data;
    }

    public double getDoubleValue() {
        return 0.0d;
    }

    public int getEnumValue() {
        return -1;
    }

    public float getFloatValue() {
        return 0.0f;
    }

    public JSONObject getFunction() {
        return getJSONObjectFromJSONObject("func", null);
    }

    /**
     * Null when the wrapped data has no func object, otherwise the func's name or null if it has
     * none.
     */
    public String getFunctionName() {
        JSONObject func = getFunction();
        if (func == null) {
            return null;
        }
        return getStringFromJSONObject("name", func);
    }

    public int getId(JSONObject obj) {
        return getIntFromJSONObject("id", obj);
    }

    /**
     * Returns -1 when the key is missing, indistinguishable from a stored -1; numeric values are
     * truncated, so 3.7 gives 3.
     */
    public int getIntFromJSONObject(String tag, JSONObject obj) {
        int value = -1;
        JSONObject objToUse = getObjectToUse(obj);
        try {
            value = objToUse.getInt(tag);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get " + tag + " " + err.getMessage());
        }
        return value;
    }

    /**
     * Same read, but the caller picks the fallback, e.g. getIntFromJSONObject(0, "count", null)
     * gives 0 when count is absent.
     */
    public int getIntFromJSONObject(int value, String tag, JSONObject obj) {
        JSONObject objToUse = getObjectToUse(obj);
        try {
            value = objToUse.getInt(tag);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get " + tag + " " + err.getMessage());
        }
        return value;
    }

    /**
     * Reads obj directly without the wrapped-data fallback, so obj must be non-null.
     */
    public int getIntValue(int defValue, JSONObject obj) {
        try {
            defValue = obj.getInt("value");
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get value " + err.getMessage());
        }
        return defValue;
    }

    public JSONArray getJSONArrayFromJSONObject(String tag, JSONObject obj) {
        JSONObject objToUse = getObjectToUse(obj);
        JSONArray value = null;
        try {
            value = objToUse.getJSONArray(tag);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get " + tag + " " + err.getMessage());
        }
        return value;
    }

    public JSONObject getJSONObjectFromJSONObject(String tag, JSONObject obj) {
        JSONObject value = null;
        JSONObject objToUse = getObjectToUse(obj);
        try {
            value = objToUse.getJSONObject(tag);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get " + tag + " " + err.getMessage());
        }
        return value;
    }

    public String getName() {
        return getStringFromJSONObject("name", null);
    }

    public String getOpcode() {
        return getStringFromJSONObject("opcode", null);
    }

    public String getStringFromJSONObject(String tag, JSONObject obj) {
        String value = null;
        JSONObject objToUse = getObjectToUse(obj);
        try {
            value = objToUse.getString(tag);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(LOG_TAG, "Failed to get " + tag + " " + err.getMessage());
        }
        return value;
    }

    public String getStringValue(JSONObject obj) {
        return getStringFromJSONObject("value", obj);
    }

    /**
     * If subsystem is missing, the inner call yields null and the outer read falls back to the
     * wrapped data, returning its top-level id instead of -1.
     */
    public int getSubsystemId() {
        return getIntFromJSONObject("id", getJSONObjectFromJSONObject("subsystem", null));
    }

    public int getTransactionId() {
        return getIntFromJSONObject("transac_id", null);
    }

    public String getType(JSONObject obj) {
        return getStringFromJSONObject("type", obj);
    }

    public JSONArray getVectorValue() {
        return null;
    }

    public boolean isDataSafe() {
        return this.isDataSafe;
    }
}
