/*
 * Parses a JSON description of available API calls and answers lookups against it. The raw string
 * is kept from construction, parseApiData() turns it into a JSONObject and sets isGoodData, and
 * only after that do the lookups have a tree to walk. The find methods follow the same path,
 * capability, then opcodes, then the subsystem whose name and id match, then that subsystem's
 * funcs, structs or vectors list, and return the first entry that matches or null. JSON errors
 * along the way are logged and treated as a miss rather than thrown.
 */
package com.qualcomm.qti.qesdk;

import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QesdkApiData {
    private static final String TAG = QesdkApiData.class.getName();
    /**
     * Becomes true only when parseApiData succeeds; apiExists, getFullData, getRawDataFromJson and
     * getVector return null while it is false.
     */
    private boolean isGoodData;
    /**
     * Stays null until parseApiData succeeds; getCapabilities reads it without a null check, so
     * find calls require a prior successful parse.
     */
    private JSONObject jsnApiData;
    private String rawApiData;

    /**
     * Stores the string without parsing; call parseApiData before any lookup.
     */
    public QesdkApiData(String rawApiData) {
        this.rawApiData = rawApiData;
        this.jsnApiData = null;
        this.isGoodData = false;
    }

    private int getSubsystemIdFromName(JSONObject obj, String name) {
        return -1;
    }

    private String getSubsystemNameFromId(JSONObject obj, int id) {
        return null;
    }

    /**
     * Returns the matching function's args array, e.g. for
     * {"name":"f","num_of_args":1,"args":[...]} the args list, or null when data wasn't parsed, no
     * function matches, or args is missing or not an array.
     */
    public JSONArray apiExists(IQesdkFunctionType iqif) {
        if (!this.isGoodData) {
            return null;
        }
        JSONObject function = findApi(iqif);
        if (function != null) {
            try {
                return function.getJSONArray("args");
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "apiExists: " + err.getMessage());
            }
        }
        return null;
    }

    /**
     * Only the first entry whose opcode equals the requested one is searched; if its subsystems
     * lack the function, the result is null and later entries with the same opcode are never
     * tried.
     */
    public JSONObject findApi(IQesdkFunctionType iqif) {
        JSONArray oparray = getOpcodes();
        if (oparray == null) {
            return null;
        }
        for (int index = 0; index < oparray.length(); index++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = oparray.getJSONObject(index);
                if (jsonObject == null) {
                    continue;
                }
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "Failed to get opcode at index " + index);
                continue;
            }
            String opcode = null;
            // An entry without an opcode key is logged and skipped via the null check below.
            try {
                opcode = jsonObject.getString("opcode");
            } catch (JSONException err2) {
                QesdkUtils.LOG.e(TAG, "findAPI: " + err2.getMessage());
            }
            if (opcode != null && opcode.equals(iqif.getOpCode())) {
                JSONArray ssarray = getSubsystems(jsonObject);
                return ssarray == null ? null : findApiFromSubsystems(ssarray, iqif);
            }
        }
        return null;
    }

    /**
     * Matches on both name and argument count, so entries that differ only in arity are told
     * apart: asking for f with 2 args skips {f, 1} and returns {f, 2}.
     */
    public JSONObject findApiFromFunctions(JSONArray flist, IQesdkFunctionType iqif) {
        JSONObject funcObj = null;
        for (int index = 0; index < flist.length(); index++) {
            try {
                funcObj = flist.getJSONObject(index);
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "findApiFromFunctions: " + err.getMessage());
            }
            if (funcObj != null) {
                int numArgs = -1;
                String str = null;
                // num_of_args is read first, so if it is missing the name is never read and the
                // entry can't match; -1 serves as the not-found marker, so an entry declaring -1
                // args never matches either.
                try {
                    numArgs = funcObj.getInt("num_of_args");
                    str = funcObj.getString("name");
                } catch (JSONException err2) {
                    QesdkUtils.LOG.e(TAG, "findApiFromFunctions: " + err2.getMessage());
                }
                if (!(numArgs == -1 || str == null || !str.equals(iqif.getFunctionName()) || numArgs != iqif.getNumberOfArgs())) {
                    return funcObj;
                }
            }
        }
        return null;
    }

    /**
     * The first subsystem matching both name and id and holding a funcs array decides the result;
     * a subsystem that matches but lacks funcs is passed over and the scan continues.
     */
    public JSONObject findApiFromSubsystems(JSONArray ssarray, IQesdkFunctionType iqif) {
        JSONObject funcObj = null;
        for (int index = 0; index < ssarray.length(); index++) {
            try {
                funcObj = ssarray.getJSONObject(index);
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "findApiFromSubsystems: " + err.getMessage());
            }
            if (funcObj != null) {
                String name = null;
                int id = -1;
                try {
                    name = funcObj.getString("name");
                    id = funcObj.getInt("id");
                } catch (JSONException err2) {
                    QesdkUtils.LOG.e(TAG, "findApiFromSubsystems: " + err2.getMessage());
                }
                // Matches only when name and id both equal the requested subsystem's; a subsystem
                // id of -1 can never match because -1 marks a failed read.
                if (!(name == null || id == -1 || !name.equals(iqif.getSSName()) || id != iqif.getSSId())) {
                    JSONArray flist = null;
                    try {
                        flist = funcObj.getJSONArray("funcs");
                    } catch (JSONException err3) {
                        QesdkUtils.LOG.e(TAG, "findApiFromSubsystems: " + err3.getMessage());
                    }
                    if (flist != null) {
                        return findApiFromFunctions(flist, iqif);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first element whose name equals the given one exactly (case-sensitive), or null.
     */
    public JSONObject findElementFromLstOfElements(String struct, JSONArray vlist) {
        JSONObject vectObj = null;
        for (int index = 0; index < vlist.length(); index++) {
            try {
                vectObj = vlist.getJSONObject(index);
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "findVectorFromVectors: " + err.getMessage());
            }
            if (vectObj != null) {
                String vectorName = null;
                try {
                    vectorName = vectObj.getString("name");
                } catch (JSONException err2) {
                    QesdkUtils.LOG.e(TAG, "findVectorFromVectors: " + err2.getMessage());
                }
                if (vectorName != null && struct.equals(vectorName)) {
                    return vectObj;
                }
            }
        }
        return null;
    }

    /**
     * Same subsystem match as findApiFromSubsystems, but reads the list under the caller's tag and
     * searches it by name only; the first matching subsystem with that list decides the result.
     */
    public JSONObject findJSONObjectFromSubsystems(String element, JSONArray ssarray, IQesdkFunctionType iqif, String tag) {
        JSONObject vectObj = null;
        for (int index = 0; index < ssarray.length(); index++) {
            try {
                vectObj = ssarray.getJSONObject(index);
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "findApiVectorSubsystems: " + err.getMessage());
            }
            if (vectObj != null) {
                String name = null;
                int id = -1;
                try {
                    name = vectObj.getString("name");
                    id = vectObj.getInt("id");
                } catch (JSONException err2) {
                    QesdkUtils.LOG.e(TAG, "findVectorFromSubsystems: " + err2.getMessage());
                }
                if (!(name == null || id == -1 || !name.equals(iqif.getSSName()) || id != iqif.getSSId())) {
                    JSONArray vlist = null;
                    try {
                        vlist = vectObj.getJSONArray(tag);
                    } catch (JSONException err3) {
                        QesdkUtils.LOG.e(TAG, "findApiFromSubsystems: " + err3.getMessage());
                    }
                    if (vlist != null) {
                        return findElementFromLstOfElements(element, vlist);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opcode scan as in findApi, generalised to any per-subsystem list named by tag; structs and
     * vectors are looked up through it.
     */
    public JSONObject findJSONObjectWithTag(String element, IQesdkFunctionType iqif, String tag) {
        JSONArray oparray = getOpcodes();
        if (oparray == null) {
            return null;
        }
        for (int opindex = 0; opindex < oparray.length(); opindex++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = oparray.getJSONObject(opindex);
                if (jsonObject == null) {
                    continue;
                }
            } catch (JSONException err) {
                QesdkUtils.LOG.e(TAG, "Failed to get opcode at index " + opindex);
                continue;
            }
            String opcode = null;
            try {
                opcode = jsonObject.getString("opcode");
            } catch (JSONException err2) {
                QesdkUtils.LOG.e(TAG, "findJSONObjectFromTag: " + err2.getMessage());
            }
            if (opcode != null && opcode.equals(iqif.getOpCode())) {
                JSONArray ssarray = getSubsystems(jsonObject);
                return ssarray == null ? null : findJSONObjectFromSubsystems(element, ssarray, iqif, tag);
            }
        }
        return null;
    }

    public JSONObject findStruct(String struct, IQesdkFunctionType iqif) {
        return findJSONObjectWithTag(struct, iqif, "structs");
    }

    public JSONObject findVector(String vector, IQesdkFunctionType iqif) {
        return findJSONObjectWithTag(vector, iqif, "vectors");
    }

    public JSONObject getAPIFromName(String name) {
        return null;
    }

    /**
     * Reads the top-level capability object, logging and returning null when it is missing or not
     * an object.
     */
    public JSONObject getCapabilities() {
        JSONObject jsnCapabilities;
        try {
            jsnCapabilities = this.jsnApiData.getJSONObject("capability");
        } catch (JSONException err) {
            QesdkUtils.LOG.e(TAG, "getCapabilities: " + err.getMessage());
            jsnCapabilities = null;
        }
        return jsnCapabilities;
    }

    public JSONObject getFullData() {
        if (this.isGoodData) {
            return this.jsnApiData;
        }
        return null;
    }

    public JSONObject getFunctionalArea(String name) {
        return null;
    }

    /**
     * Unlike the other readers this one throws: JSONException when groups is absent, and
     * ClassCastException if it is not an array.
     */
    public JSONArray getGroups() throws JSONException {
        return (JSONArray) this.jsnApiData.get("groups");
    }

    /**
     * Casts rather than using getInt, so a count stored as a string or non-integer number throws
     * ClassCastException instead of being converted.
     */
    public int getNumOfArgsFromApi(JSONObject jsonApi) throws JSONException {
        return ((Integer) jsonApi.get("num_of_args")).intValue();
    }

    public JSONArray getOpcodes() {
        JSONArray oparray;
        JSONObject jsnCapabilities = getCapabilities();
        if (jsnCapabilities == null) {
            return null;
        }
        try {
            oparray = jsnCapabilities.getJSONArray("opcodes");
        } catch (JSONException err) {
            QesdkUtils.LOG.e(TAG, "getOpcodes: " + err.getMessage());
            oparray = null;
        }
        return oparray;
    }

    public String getRawData() {
        return this.rawApiData;
    }

    /**
     * Re-serialises the parsed tree, so whitespace and key order may differ from getRawData, which
     * returns the string exactly as passed in.
     */
    public String getRawDataFromJson() {
        if (this.isGoodData) {
            return this.jsnApiData.toString();
        }
        return null;
    }

    public JSONArray getSubsystems(JSONObject opobject) {
        JSONArray ssobject;
        try {
            ssobject = opobject.getJSONArray("subsystems");
        } catch (JSONException err) {
            QesdkUtils.LOG.e(TAG, "getSubsystems: " + err.getMessage());
            ssobject = null;
        }
        return ssobject;
    }

    /**
     * Guards on isGoodData first, unlike calling findVector directly.
     */
    public JSONObject getVector(String element, IQesdkFunctionType iqif) {
        if (!this.isGoodData) {
            return null;
        }
        return findVector(element, iqif);
    }

    public boolean isGoodData() {
        return this.isGoodData;
    }

    /**
     * A parse failure leaves isGoodData and jsnApiData as they were and returns false on a first
     * attempt; success also logs the whole document at error level.
     */
    public boolean parseApiData() {
        try {
            this.jsnApiData = new JSONObject(this.rawApiData);
        } catch (JSONException err) {
            QesdkUtils.LOG.e(TAG, err.getMessage());
            return this.isGoodData;
        }
        this.isGoodData = true;
        QesdkUtils.LOG.e(TAG, "full api data: " + this.jsnApiData.toString());
        return this.isGoodData;
    }
}
