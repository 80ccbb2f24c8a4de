/*
 * Holds the shared state of a QESDK client session and converts task calls and results between
 * Android bundles and JSON. Subclasses supply the session setup and teardown; init stores the
 * framework event callback before it calls initInternal. Outgoing calls are built by
 * buildTaskInputData, which uses encodeValue for each argument. Each incoming result runs on
 * execTaskPool inside a QesdkBaseTaskResultHandler. The handler finds the pending task in mTaskMap
 * by its transaction id and then passes a direct answer to the subclass, or decodes the outputs
 * into a bundle with decodeValue for the task's callback.
 */
package com.qualcomm.qti.qesdk;

import android.content.Context;
import android.os.Bundle;

import com.qualcomm.qti.qesdkIntf.IQesdk;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state, task bookkeeping and the JSON both ends of a task exchange.
 *
 * Task input (southbound): {"transac_id":t,"call_type":"sync"|"async","opcode":"0x14",
 * "subsystem":{"name":..,"id":..},"func":{"name":..,"num_of_args":n,"args":[{"name":"0",
 * "type":..,"value":..},..]}}.
 * Task result (northbound): {"transac_id":t,"status":s,"return":r,"func":{"num_of_outputs":n,
 * "outputs":[{"type":..,"value":..},..]}}; output i goes to bundle key "i". "return" 0 marks a
 * later value of an asynchronous call (an event for its callback); anything else, or no
 * "return", is the answer the caller waits for.
 * Types: int32, int64, bool, float, double, string, blob (base64), int64_array, int32_list,
 * string_list and struct (an object of named typed values, carried as a nested bundle).
 */
public abstract class QesdkBase implements IQesdk {
    private static final String LOG_TAG = "QesdkBase";

    /**
     * With SYNC a missing argument makes buildTaskInputData fail, while with ASYNC it is skipped;
     * the value is also sent as "sync" or "async".
     */
    enum CallType {
        SYNC,
        ASYNC
    }

    interface QesdkStats {
        void terminate();
    }

    /**
     * Only reported by getSessionId while isSessionInit is true.
     */
    protected int sessionId;
    protected boolean isSessionInit;
    protected IQesdkEventCallBack mQesdkFwkEventCb;
    /**
     * Keyed by transaction id; a ConcurrentHashMap because result handlers read it from pool
     * threads.
     */
    protected final Map<Integer, QesdkFunctionTypeCallbackWrapper> mTaskMap = new ConcurrentHashMap<>();
    protected final ThreadPoolExecutor execTaskPool;
    protected QesdkStats mStats;

    protected QesdkBase(Context context) {
        // Two threads at most, with an unbounded queue, so extra results wait in order instead of
        // being rejected.
        execTaskPool = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even the core threads exit after 30 seconds idle, so an unused session holds no
        // threads.
        execTaskPool.allowCoreThreadTimeOut(true);
    }

    public abstract int initInternal(String name, int opcode, int ssId);

    public abstract int deinitInternal(int opcode, int ssId);

    public abstract void completeCleanUp();

    @Override
    public int init(IQesdkEventCallBack callback) {
        // The short form uses the license file name and passes 0 for both opcode and subsystem id.
        return init(Qesdk.LICENSE_FILE_NAME, 0, 0, callback);
    }

    @Override
    public int init(String name, int opcode, int ssId, IQesdkEventCallBack callback) {
        mQesdkFwkEventCb = callback;
        return initInternal(name, opcode, ssId);
    }

    @Override
    public int deinit() {
        // Passes 0 for both opcode and subsystem id, matching the short init.
        return deinit(0, 0);
    }

    @Override
    public int deinit(int opcode, int ssId) {
        return deinitInternal(opcode, ssId);
    }

    @Override
    public int getSessionId() {
        // Without an open session this gives -1 even if sessionId still holds an old value.
        return isSessionInit ? sessionId : -1;
    }

    int getTransactionIdFromData(QesdkInputDataParser inputDataParser) {
        return inputDataParser.getTransactionId();
    }

    /**
     * Returns null when an argument named by the function is missing from a synchronous call or
     * holds a type with no wire form. Asynchronous calls may leave out trailing arguments.
     */
    String buildTaskInputData(IQesdkFunctionType functionType, Bundle bundle, JSONArray apiArgs,
                              CallType callType, int transactionId) {
        try {
            JSONArray args = new JSONArray();
            // Arguments are sent in getArgNames order; an async call whose bundle holds only "0"
            // and "2" of three names sends those two.
            for (String name : functionType.getArgNames()) {
                if (!bundle.containsKey(name)) {
                    if (callType == CallType.SYNC) {
                        QesdkUtils.LOG.e(LOG_TAG, "missing argument " + name);
                        return null;
                    }
                    continue;
                }
                // Null here means the value's class has no branch in encodeValue, and that
                // includes a null value.
                JSONObject arg = encodeValue(bundle.get(name));
                if (arg == null) {
                    QesdkUtils.LOG.e(LOG_TAG, "argument " + name + " has no wire type");
                    return null;
                }
                arg.put("name", name);
                args.put(arg);
            }
            JSONObject func = new JSONObject();
            func.put("name", functionType.getFunctionName());
            // Counts the arguments actually sent, so a skipped async argument lowers it below
            // getNumberOfArgs.
            func.put("num_of_args", args.length());
            func.put("args", args);
            JSONObject subsystem = new JSONObject();
            subsystem.put("name", functionType.getSSName());
            subsystem.put("id", functionType.getSSId());
            JSONObject data = new JSONObject();
            data.put("transac_id", transactionId);
            data.put("call_type", callType == CallType.SYNC ? "sync" : "async");
            data.put("opcode", functionType.getOpCode());
            data.put("subsystem", subsystem);
            data.put("func", func);
            return data.toString();
        } catch (JSONException e) {
            QesdkUtils.LOG.e(LOG_TAG, "buildTaskInputData: " + e.getMessage());
            return null;
        }
    }

    /**
     * Puts output i under key "i". False when there are no outputs, their count differs from
     * num_of_outputs or one of them cannot be read.
     */
    boolean buildAsyncResponse(Bundle bundle, QesdkOutputDataParser outputDataParser, IQesdkFunctionType functionType) {
        JSONArray outputs = outputDataParser.getOutputs();
        // Fails when the parser gives no array or the array length differs from the declared
        // count, e.g. two entries with num_of_outputs 3.
        if (outputs == null || outputs.length() != outputDataParser.getNumberOfOutputs()) {
            QesdkUtils.LOG.e(LOG_TAG, "bad outputs for " + functionType.getFunctionName());
            return false;
        }
        try {
            for (int i = 0; i < outputs.length(); i++) {
                // Outputs are decoded in order and stop at the first failure, so the bundle may
                // already hold earlier outputs; the result handler clears it in that case.
                if (!decodeValue(bundle, String.valueOf(i), outputs.getJSONObject(i))) {
                    return false;
                }
            }
        } catch (JSONException e) {
            QesdkUtils.LOG.e(LOG_TAG, "buildAsyncResponse: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The type is chosen by the first instanceof that matches, and null is returned for any other
     * class, so callers must treat null as failure.
     */
    static JSONObject encodeValue(Object value) throws JSONException {
        JSONObject out = new JSONObject();
        if (value instanceof Integer) {
            out.put("type", "int32");
            out.put("value", value);
        } else if (value instanceof Long) {
            out.put("type", "int64");
            out.put("value", value);
        } else if (value instanceof Boolean) {
            out.put("type", "bool");
            out.put("value", value);
        } else if (value instanceof Float) {
            out.put("type", "float");
            // Sent as a double; decodeValue casts it back to float.
            out.put("value", ((Float) value).doubleValue());
        } else if (value instanceof Double) {
            out.put("type", "double");
            out.put("value", value);
        } else if (value instanceof String) {
            out.put("type", "string");
            out.put("value", value);
        } else if (value instanceof byte[]) {
            out.put("type", "blob");
            // Uses the standard Base64 alphabet, which matches the decoder in decodeValue.
            out.put("value", Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value instanceof long[]) {
            JSONArray array = new JSONArray();
            for (long l : (long[]) value) {
                array.put(l);
            }
            out.put("type", "int64_array");
            out.put("value", array);
        } else if (value instanceof ArrayList) {
            ArrayList list = (ArrayList) value;
            // The list type comes from the first element alone: ["a","b"] is a string_list, while
            // an empty list or [1,"a"] is labelled int32_list.
            boolean strings = !list.isEmpty() && list.get(0) instanceof String;
            JSONArray array = new JSONArray();
            for (Object o : list) {
                array.put(o);
            }
            out.put("type", strings ? "string_list" : "int32_list");
            out.put("value", array);
        } else if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            JSONObject struct = new JSONObject();
            for (String key : bundle.keySet()) {
                // Members are encoded recursively, and one member with no wire type makes the
                // whole struct null.
                JSONObject member = encodeValue(bundle.get(key));
                if (member == null) {
                    return null;
                }
                struct.put(key, member);
            }
            out.put("type", "struct");
            out.put("value", struct);
        } else {
            return null;
        }
        return out;
    }

    static boolean decodeValue(Bundle bundle, String key, JSONObject typed) throws JSONException {
        // The getters throw JSONException when "type" or "value" is missing or cannot be read as
        // the needed kind; the exception reaches the caller.
        String type = typed.getString("type");
        switch (type) {
            case "int32":
                bundle.putInt(key, typed.getInt("value"));
                break;
            case "int64":
                bundle.putLong(key, typed.getLong("value"));
                break;
            case "bool":
                bundle.putBoolean(key, typed.getBoolean("value"));
                break;
            case "float":
                // Narrowing to float can lose precision for values a float cannot represent
                // exactly.
                bundle.putFloat(key, (float) typed.getDouble("value"));
                break;
            case "double":
                bundle.putDouble(key, typed.getDouble("value"));
                break;
            case "string":
                bundle.putString(key, typed.getString("value"));
                break;
            case "blob":
                bundle.putByteArray(key, Base64.getDecoder().decode(typed.getString("value")));
                break;
            case "int64_array": {
                JSONArray array = typed.getJSONArray("value");
                long[] values = new long[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.getLong(i);
                }
                bundle.putLongArray(key, values);
                break;
            }
            case "int32_list": {
                JSONArray array = typed.getJSONArray("value");
                ArrayList<Integer> values = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getInt(i));
                }
                bundle.putIntegerArrayList(key, values);
                break;
            }
            case "string_list": {
                JSONArray array = typed.getJSONArray("value");
                ArrayList<String> values = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getString(i));
                }
                bundle.putStringArrayList(key, values);
                break;
            }
            case "struct": {
                JSONObject struct = typed.getJSONObject("value");
                Bundle members = new Bundle();
                Iterator<String> names = struct.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    // A failed member returns false before putBundle, so the outer bundle never
                    // gets a partly decoded struct.
                    if (!decodeValue(members, name, struct.getJSONObject(name))) {
                        return false;
                    }
                }
                bundle.putBundle(key, members);
                break;
            }
            default:
                // An unrecognised type name fails the whole decode instead of skipping that value.
                QesdkUtils.LOG.e(LOG_TAG, "unknown output type " + type);
                return false;
        }
        return true;
    }

    /**
     * Runs one HAL result on execTaskPool. The answer to a waiting call goes to
     * handleReturnResponse; a later value of an asynchronous call goes to its callback with
     * "status" and the outputs.
     */
    abstract class QesdkBaseTaskResultHandler implements Runnable {
        /**
         * The session id, which run uses only in log messages.
         */
        private final int id;
        private final String data;

        QesdkBaseTaskResultHandler(int id, String data) {
            this.id = id;
            this.data = data;
        }

        public abstract void handleReturnResponse(QesdkFunctionTypeCallbackWrapper functionalTypeCb,
                                                  QesdkOutputDataParser outputDataParser,
                                                  IQesdkFunctionType functionType);

        @Override
        public void run() {
            QesdkOutputDataParser outputDataParser = new QesdkOutputDataParser(data);
            // Results the parser rejects are logged and dropped, and no caller or callback hears
            // about them.
            if (!outputDataParser.isDataSafe()) {
                QesdkUtils.LOG.e(LOG_TAG, "session " + id + ": unreadable result " + data);
                return;
            }
            int tid = outputDataParser.getTransactionId();
            // run never removes the entry, so later results with the same transaction id still
            // find this task.
            QesdkFunctionTypeCallbackWrapper wrapper = mTaskMap.get(tid);
            if (wrapper == null) {
                QesdkUtils.LOG.e(LOG_TAG, "session " + id + ": no task " + tid);
                return;
            }
            IQesdkFunctionType functionType = wrapper.getFunctionType();
            // A direct answer goes to the subclass, which owns the waiting caller's ack; only
            // later values of asynchronous calls continue below.
            if (outputDataParser.isRetCb()) {
                handleReturnResponse(wrapper, outputDataParser, functionType);
                return;
            }
            IQesdkCallBack callback = wrapper.getCallback();
            if (callback == null) {
                QesdkUtils.LOG.e(LOG_TAG, "no callback for task " + tid);
                return;
            }
            Bundle values = new Bundle();
            int status = outputDataParser.getStatus();
            // Outputs are decoded only when status is 0. For example, status 0 with a second
            // output of unknown type gives an empty bundle and status -1, while status 5 is passed
            // on with no outputs.
            if (status == 0 && !buildAsyncResponse(values, outputDataParser, functionType)) {
                values.clear();
                status = -1;
            }
            // "status" is added last, after any clear, so the callback always receives it.
            values.putInt("status", status);
            callback.onValues(functionType, values);
        }
    }
}
