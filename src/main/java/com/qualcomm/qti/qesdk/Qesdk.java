/*
 * Client side of a HAL-backed task service. It opens a session on the EventService HAL, checks
 * each API call against the capability data the HAL returned, and sends the call as JSON task
 * data. Sync and async calls share one path: check the session id, the API and the argument count,
 * take a transaction id, register a latch-backed ack in mTaskMap, push the task on execTaskPool
 * with subscribe, then wait up to two seconds. HAL results come in through
 * QesdkTaskCallbackHandler, and QesdkTaskResultHandler writes them into the waiting caller's
 * bundle and releases its latch. Unexpected HAL events and HAL death become calls on the
 * registered event callback, while the static HAL handle and capability parser are shared by every
 * instance and reset by completeCleanUp.
 */
package com.qualcomm.qti.qesdk;

import app.hal.event.EventService;
import app.hal.event.EventServiceStub;
import app.hal.task.SessionInfo;
import app.hal.task.TaskServiceStub;

import android.content.Context;
import android.os.Bundle;
import android.os.IHwBinder;
import android.os.RemoteException;

import com.qualcomm.qti.qesdk.QesdkUtils.ArrayUtils;
import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates calls to the HAL and builds the JSON task data for them
 */
public final class Qesdk extends QesdkBase {
    private static final String LOG_TAG = "Qesdk Sdk";
    static final String LICENSE_FILE_NAME = "license.qti";

    /**
     * Source of per-call transaction ids; it starts at 0 and completeCleanUp sets it back to 0, so
     * ids repeat from one session to the next.
     */
    private final AtomicInteger transactionId;

    /**
     * Passed to openSession; the HAL reports unexpected events through this stub.
     */
    private final QesdkClientToken mQesdkClientToken;
    /**
     * Passed to openSession as the receiver of task results.
     */
    private final QesdkTaskCallbackHandler mResultHandler;
    /**
     * Linked to the HAL handle in getQesdHal and unlinked in cleanUpSvcHandle; each instance has
     * its own recipient.
     */
    private final QesdkHalDeathRecipient halSvcDeathRecipient;

    /**
     * Static, so shared by all instances; null until a HAL is found and linked, and set back to
     * null by cleanUpSvcHandle.
     */
    private static EventService halSvc;
    /**
     * Capability data parsed in initInternal; static and nulled by completeCleanUp, so getStruct,
     * getVectorType and the Perform methods depend on a successful init.
     */
    private static QesdkApiData apiDataParser;

    /**
     * Pairs a result bundle with the latch a waiting caller blocks on.
     */
    final class QesdkAsyncAck {
        private Bundle bundle;
        private final CountDownLatch cSignal;

        public QesdkAsyncAck(Bundle _bundle, CountDownLatch _cSignal) {
            bundle = _bundle;
            cSignal = _cSignal;
        }


        public Bundle getBundle() {
            return bundle;
        }

        public CountDownLatch getLatch() {
            return cSignal;
        }
    }

    /**
     * Wraps the JSON text of an unexpected HAL event, parsed once in the constructor. The
     * accessors read its "opcodes" array, where each entry holds an "opcode" int and a
     * "subsystems" array of objects with an "id".
     */
    class QesdkFwkEventResponse {
        public static final int OPCODE_NOT_FOUND = -1;
        private int event;
        private JSONObject parsedData;
        /**
         * True only when the event text parsed as a JSON object; length checks it, and
         * QesdkClientToken queues the event only when it is true, since the other accessors read
         * parsedData directly.
         */
        private boolean isDataSafe;

        public QesdkFwkEventResponse(int e, String unexpectedEventData) {
            event = e;
            isDataSafe = parseData(unexpectedEventData);
        }

        /**
         * Returns false and leaves parsedData null when the text is not a JSON object; the error
         * is logged, not thrown.
         */
        private boolean parseData(String unexpectedEventData) {
            boolean isDataValid = false;

            try {
                parsedData = new JSONObject(unexpectedEventData);
                isDataValid = true;
            } catch (JSONException e) {
                QesdkUtils.LOG.e(LOG_TAG, "Failed to parse unexpected event data: " + e.getMessage());
                parsedData = null;
            }

            return isDataValid;
        }

        /**
         * Returns null, after logging, when the key is missing or is not an array.
         */
        private JSONArray getOpcodes() {
            JSONArray opcodesArray = null;

            try {
                opcodesArray = parsedData.getJSONArray("opcodes");
            } catch (JSONException e) {
                QesdkUtils.LOG.e(LOG_TAG, "Failed to get opcodes: " + e.getMessage());
            }

            return opcodesArray;
        }

        /**
         * Null when there is no opcodes array or no object at the index.
         */
        private JSONObject getSingleOpcode(int index) {
            JSONObject opcode = null;
            JSONArray opcodesArray = getOpcodes();

            if (opcodesArray != null) {
                try {
                    opcode = opcodesArray.getJSONObject(index);
                } catch (JSONException e) {
                    QesdkUtils.LOG.e(LOG_TAG, "Failed to get opcode at " + index + " " + e.getMessage());
                }
            }

            return opcode;
        }

        private JSONArray getSubsystems(JSONObject jsonObject) {
            JSONArray subsystems = null;

            try {
                subsystems = jsonObject.getJSONArray("subsystems");
            } catch (JSONException e) {
                QesdkUtils.LOG.e(LOG_TAG, "Failed to get subsystems " + e.getMessage());
            }

            return subsystems;
        }

        /**
         * Number of opcode entries, or OPCODE_NOT_FOUND (-1) when the text did not parse or has no
         * opcodes array; a -1 makes the responder's loop run zero times.
         */
        public int length() {
            int length = OPCODE_NOT_FOUND;

            if (isDataSafe == true) {
                JSONArray opcodesArray = getOpcodes();

                if (opcodesArray != null) {
                    length = opcodesArray.length();
                }
            }

            return length;
        }

        /**
         * Returns the entry's "opcode" as an int, or OPCODE_NOT_FOUND when the entry or the key is
         * missing.
         */
        public int getOpcode(int index) {
            int returnValue = OPCODE_NOT_FOUND;

            JSONObject jsonObject = getSingleOpcode(index);

            if (jsonObject != null) {
                try {
                    returnValue = jsonObject.getInt("opcode");
                } catch (JSONException e) {
                    QesdkUtils.LOG.e(LOG_TAG, "Failed to get opcode value at " + index + " " + e.getMessage());
                }
            }

            return returnValue;
        }

        /**
         * Collects the "id" of each subsystem of the entry in order. One unreadable element
         * discards the whole result and returns null, so callers get either all ids or none.
         * Example: subsystems [{"id":2},{"id":9}] gives {2, 9}.
         */
        public int[] getSubsystemsByIndex(int index) {
            int[] allSubsystems = null;

            JSONObject jsonObject = getSingleOpcode(index);

            if (jsonObject != null) {
                JSONArray subsystems = getSubsystems(jsonObject);

                if (subsystems != null) {
                    int size = subsystems.length();
                    allSubsystems = new int[size];

                    for (int i = 0; i < size; i++) {
                        try {
                            allSubsystems[i] = subsystems.getJSONObject(i).getInt("id");
                        } catch (JSONException e) {
                            QesdkUtils.LOG.e(LOG_TAG, "Failed to get ss values at " + index + " " + e.getMessage());
                            allSubsystems = null;
                            break;
                        }
                    }

                }
            }

            return allSubsystems;
        }

        public boolean isDataSafe() {
            return isDataSafe;
        }
    }

    /**
     * Binder stub given to the HAL in openSession. Malformed event text is only logged; parsed
     * events are dispatched on execTaskPool, so onEvent runs outside the incoming call.
     */
    class QesdkClientToken extends EventServiceStub {
        @Override
        public void onUnExpectedEvents(int eventId, String unexpectedEventData) {
            QesdkUtils.LOG.i(LOG_TAG, "Event: " + eventId + " EventDetail: " + unexpectedEventData);

            // Handle the unexpected events
            QesdkFwkEventResponse handlerData = new QesdkFwkEventResponse(eventId, unexpectedEventData);

            if (handlerData.isDataSafe() == true) {
                execTaskPool.execute(new QesdkFwkEventResponseHandler(handlerData));
            } else {
                QesdkUtils.LOG.e(LOG_TAG, "incorrectly formatted data: " + unexpectedEventData);

            }
        }
    }

    // Sync Thread
    class QesdkSyncThread extends Thread {
        /**
         * Session the request is sent for; getStatus compares it with the id the HAL answers with.
         */
        private int sessionId;
        /**
         * Id reported by the onTask callback; it stays 0 until the callback fires.
         */
        private int retId;
        /**
         * Supplied by the caller, who waits on it before reading getData and getStatus.
         */
        private final CountDownLatch completeSignal;
        private String southBoundData = null;
        private String northBoundData = null;

        public QesdkSyncThread(String threadName, int _sessionId, String _southBoundData,
                               CountDownLatch threadCompleteSignal) {
            super(threadName);
            southBoundData = _southBoundData;
            sessionId = _sessionId;
            retId = 0;
            completeSignal = threadCompleteSignal;
        }

        public String getData() {
            return northBoundData;
        }

        public int getSessionId() {
            return retId;
        }

        /**
         * True only if the callback ran, answered for the same session id and delivered non-null
         * data; e.g. sessionId 5 with callback id 5 and data "{}" gives true, while a callback
         * that never came leaves id 0 and gives false.
         */
        public boolean getStatus() {
            return sessionId == retId && northBoundData != null;
        }

        @Override
        public void run() {
            try {
                // Unlike QesdkTaskHandler, passes an inline callback that records the answer in
                // this object.
                halSvc.subscribe(sessionId, southBoundData,
                        new TaskServiceStub() {
                            @Override
                            public void onTask(int id, String data) {
                                // Written on the callback's thread and read by the waiter; the
                                // countDown that follows gives the awaiting thread a view of these
                                // writes.
                                northBoundData = data;
                                retId = id;
                                completeSignal.countDown();
                            }
                        });
            } catch (RemoteException e) {
                QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
            }
            // Counted down again after subscribe returns or throws, so a waiter on a count-one
            // latch is released even when no callback arrives.
            completeSignal.countDown();
        }
    }

    // Receives task results from the HAL
    class QesdkTaskCallbackHandler extends TaskServiceStub {
        @Override
        public void onTask(int id, String data) {
            // Hands id and data unchanged to QesdkTaskResultHandler on execTaskPool, so the
            // incoming call returns without processing the result.
            execTaskPool.execute(new QesdkTaskResultHandler(id, data));
        }
    }

    // To handle Task
    class QesdkTaskHandler implements Runnable {
        private int sessionId;
        private String southBoundData;

        public QesdkTaskHandler(int _sessionId, String _southBoundData, QesdkAsyncAck asyncAck) {
            sessionId = _sessionId;
            southBoundData = _southBoundData;
        }

        @Override
        public void run() {
            boolean isSuccess = true;

            try {
                // Passes no callback, unlike QesdkSyncThread; the Perform methods then wait for
                // QesdkTaskResultHandler to release their latch.
                halSvc.subscribe(sessionId, southBoundData, null);
            } catch (RemoteException e) {
                QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
                isSuccess = false;
            }

            // When subscribe threw, the waiting caller is released at once with status -1 instead
            // of waiting out the two-second limit. The transaction id is read back from the task
            // JSON itself to find its mTaskMap entry.
            if (!isSuccess) {
                // Not able to push the task to HAL
                QesdkInputDataParser inputDataParser = new QesdkInputDataParser(southBoundData);
                int id = getTransactionIdFromData(inputDataParser);
                QesdkTaskAck taskAck =
                        mTaskMap.get(id).getTaskAck();
                Bundle bundle = taskAck.getBundle();
                CountDownLatch latch = taskAck.getLatch();
                bundle.putInt("status", -1);
                latch.countDown();
                // Removed here, so the waiting Perform method finds no entry and falls back to its
                // local ack.
                mTaskMap.remove(id);
            }
        }
    }

    /**
     * Delivers an unexpected event to the framework callback. It scans the opcode entries in
     * order, reports only the first one with a readable opcode and a complete subsystem list, then
     * stops. Example: entries [{opcode 4, no subsystems}, {opcode 7, ids 1 and 3}] give a single
     * onEvent(7, {1, 3}).
     */
    private class QesdkFwkEventResponseHandler implements Runnable {

        private QesdkFwkEventResponse handler;

        public QesdkFwkEventResponseHandler(QesdkFwkEventResponse eventResponseHandler) {
            handler = eventResponseHandler;
        }

        @Override
        public void run() {
            int length = handler.length();

            for (int i = 0; i < length; i++) {
                int opcode = handler.getOpcode(i);

                if (opcode != QesdkFwkEventResponse.OPCODE_NOT_FOUND) {
                    int[] ss = handler.getSubsystemsByIndex(i);

                    if (ss != null) {
                        mQesdkFwkEventCb.onEvent(opcode, ss);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on execTaskPool for each result that QesdkTaskCallbackHandler receives;
     * handleReturnResponse gets the matching wrapper and the parsed output and writes the outcome
     * into the caller's bundle.
     */
    class QesdkTaskResultHandler extends QesdkBaseTaskResultHandler {

        public QesdkTaskResultHandler(int id, String data) {
            super(id, data);
        }

        @Override
        public void handleReturnResponse(QesdkFunctionTypeCallbackWrapper functionalTypeCb,
                                         QesdkOutputDataParser outputDataParser,
                                         IQesdkFunctionType functionType) {
            QesdkTaskAck taskAck = functionalTypeCb.getTaskAck();
            Bundle bundle = taskAck.getBundle();
            CountDownLatch latch = taskAck.getLatch();
            int status = outputDataParser.getStatus();

            // A non-zero HAL status replaces anything already in the bundle, so the caller sees
            // only that status; e.g. status 3 leaves just status = 3.
            if (status != 0) {
                QesdkUtils.LOG.e(LOG_TAG, "transaction failed with status: " + status);
                bundle.clear();
                bundle.putInt("status", status);
            } else {
                // Copies the returned values into the bundle; on failure the partial values are
                // cleared and status becomes -1.
                boolean success = buildAsyncResponse(bundle, outputDataParser, functionType);

                if (!success) {
                    // Log error and return failure cause we couldn't process the data
                    QesdkUtils.LOG.e(LOG_TAG, "Couldn't build response, dropping response!");
                    bundle.clear();
                    bundle.putInt("status", -1);
                } else {
                    bundle.putInt("status", 0);
                }
            }

            // if we get to this point the operation hasn't timed out
            taskAck.setIsTimedOut(false);
            // Released only after the timed-out flag is cleared, so the waiter reads isTimedOut()
            // as false when it wakes.
            latch.countDown();
        }
    }

    // death handler
    class QesdkHalDeathRecipient implements IHwBinder.DeathRecipient {
        public QesdkHalDeathRecipient() {
            // Nothing to do!
        }

        @Override
        public void serviceDied(long cookie) {
            QesdkUtils.LOG.i(LOG_TAG, "HAL DIED! ");
            Map pairs = null;

            try {
                // Read before completeCleanUp, which clears isSessionInit and apiDataParser and
                // would make this return null.
                pairs = getRegisteredOpcodeSubsystemPairs();
            } catch (JSONException e) {
                QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
            }

            // Reset all static values, they'll be re-assigned during init call
            IQesdkEventCallBack tempCallback = mQesdkFwkEventCb;
            // mQesdkFwkEventCb was copied just above because this call sets it to null; the copy
            // receives the death event below.
            completeCleanUp();

            // Handle the hal death
            if (pairs != null && !pairs.isEmpty()) {
                // Reports one event for whichever opcode the HashMap yields first, with that
                // opcode's subsystem ids; with no session or no registered pairs nothing is
                // reported.
                Integer opcode = (Integer)pairs.keySet().toArray()[0];
                tempCallback.onEvent(opcode, ArrayUtils.toPrimitiveArray((Integer[])pairs.get(opcode)));
            }
        }
    }

    /**
     * Each construction looks up the HAL and overwrites the static halSvc, linking this instance's
     * death recipient.
     */
    private Qesdk(Context context) {
        super(context);

        mQesdkClientToken = new QesdkClientToken();
        mResultHandler = new QesdkTaskCallbackHandler();
        halSvcDeathRecipient = new QesdkHalDeathRecipient();
        transactionId = new AtomicInteger();

        // get the hal
        halSvc = getQesdHal();
    }

    /**
     * Returns a new instance on every call; all instances share the static HAL handle and
     * capability parser.
     */
    public static Qesdk getInstance(Context context) {
        return new Qesdk(context);
    }

    private void initDbgUtils() {
    }

    // transaction: Qesdk to Hal
    private SessionInfo initInternalHal(String configKey) {
        // Opens a session named by configKey and registers the client token and result handler;
        // returns null when there is no HAL or the call throws.
        SessionInfo sessionInfo = null;

        try {
            if (halSvc == null) {
                QesdkUtils.LOG.e(LOG_TAG, "No qesd HAL found.");
            } else {
                sessionInfo = halSvc.openSession(configKey, mQesdkClientToken, mResultHandler);
            }
        } catch (Exception e) {
            QesdkUtils.LOG.e(LOG_TAG, "Remote exception while direct access to hal: " + e.getMessage());
            sessionInfo = null;
        }
        return sessionInfo;
    }

    /**
     * Returns null when the service is absent or linkToDeath reports false, so a handle is kept
     * only when death notification is in place.
     */
    private EventService getQesdHal() {
        EventService qesSvc = null;

        try {
            qesSvc = EventService.getService();

            if (qesSvc == null) {
                QesdkUtils.LOG.e(LOG_TAG, "No qesd HAL found.");
            } else if (qesSvc.linkToDeath(halSvcDeathRecipient, 0) == false) {
                QesdkUtils.LOG.e(LOG_TAG, "Couldn't link hal to death..");
                qesSvc = null;
            }
        } catch (Exception e) {
            QesdkUtils.LOG.e(LOG_TAG, "Remote exception while direct access to hal " + e.getMessage());
        }

        return qesSvc;
    }

    /**
     * Ids run 0, 1, 2 and so on within a session; getAndIncrement already gives each call a
     * distinct value.
     */
    private synchronized int generateTransacId() {
        return transactionId.getAndIncrement();
    }

    /**
     * Unlinks before dropping the reference, so this recipient gets no death notice for a handle
     * no longer held; a failed unlink is logged and the handle is dropped anyway.
     */
    private void cleanUpSvcHandle() {
        if (halSvc != null) {
            try {
                halSvc.unlinkToDeath(halSvcDeathRecipient);
            } catch (RemoteException e) {
                QesdkUtils.LOG.e(LOG_TAG, "Failed to unlink to death: " + e.getMessage());
            }
            halSvc = null;
        }
    }

    /**
     * After shutdown the pool accepts no new tasks, so later Perform calls on this instance cannot
     * queue work.
     */
    private void cleanUpTaskPool() {
        // Clean up thread pool
        if (execTaskPool != null)
            execTaskPool.shutdown();
        if (mStats != null)
            mStats.terminate();
    }

    /**
     * Resets session state, forgets the capability data, empties mTaskMap, releases the HAL link
     * and shuts the pool down. deinitInternal calls it on every path past its session check, and
     * so does the death recipient.
     */
    @Override
    public synchronized void completeCleanUp() {
        isSessionInit = false;
        sessionId = 0;
        apiDataParser = null;
        mQesdkFwkEventCb = null;
        transactionId.set(0);
        mTaskMap.clear();
        cleanUpSvcHandle();
        cleanUpTaskPool();
    }

    // QESDK INTERFACE CALLS

    @Override
    public int initInternal(String testLicenseName, int permission, int event) {
        // Returns the HAL's session id on success, -3 when no HAL can be found, -2 when the HAL
        // answers status 2, and -4 for no session, any other status, or capability data that fails
        // to parse.
        synchronized (this) {
            if (halSvc == null) {
                // A HAL dropped by cleanup or death is looked up again here, which relinks the
                // death recipient.
                halSvc = getQesdHal();
                if (halSvc == null)
                    return -3;
            }

            SessionInfo sessionInfo = initInternalHal(testLicenseName);
            if (sessionInfo != null) {
                if (sessionInfo.status == 0) {
                    // apiDataParser is assigned before parsing and stays set even when
                    // parseApiData fails; only isSessionInit and sessionId depend on the parse.
                    apiDataParser = new QesdkApiData(sessionInfo.capabilityData);

                    // Save api data for future use
                    // Parse capability
                    if (apiDataParser.parseApiData()) {
                        isSessionInit = true;
                        sessionId = sessionInfo.sessionId;
                    } else {
                        QesdkUtils.LOG.e(LOG_TAG, "Bad data coming form server: " + sessionInfo.capabilityData);
                        return -4;
                    }
                } else if (sessionInfo.status == 2) {
                    return -2;
                } else {
                    return -4;
                }
            } else {
                QesdkUtils.LOG.e(LOG_TAG, "Transaction failed!");
                return -4;
            }
        }

        return sessionId;
    }

    @Override
    public int deinitInternal(int permission, int event) {
        // Calls query(sessionId) and maps its status: 0 stays 0, HAL status 1 or 2 becomes -1, any
        // other status is returned as is, a thrown call gives -3, and no session gives -2 without
        // cleanup.
        synchronized (this) {
            if (!isSessionInit) {
                QesdkUtils.LOG.e(LOG_TAG, "deinit: No initialized session");
                return -2;
            }
            QesdkUtils.LOG.i(LOG_TAG, "deinit session " + sessionId);
            int status;

            try {
                status = halSvc.query(sessionId);
            } catch (Exception e) {
                QesdkUtils.LOG.e(LOG_TAG, "deinit: " + e.getMessage());
                completeCleanUp();
                return -3;
            }

            if (status == 0) {
                QesdkUtils.LOG.i(LOG_TAG, "deinit: Success");
            } else {
                if (status == 2 ||
                        status == 1) {
                    QesdkUtils.LOG.e(LOG_TAG, "deinit: Failed with code: " + status);
                    status = -1;
                    completeCleanUp();
                    return status;
                } else {
                    QesdkUtils.LOG.e(LOG_TAG, "deinit: Failed with code: " + status);
                }
            }

            completeCleanUp();
            return status;
        }
    }

    @Override
    public Bundle PerformSingleTask(int sessionId, QesdkFunctionInfo functionInfo, Bundle bundle) {
        QesdkUtils.LOG.e(LOG_TAG, "Function Type: " + functionInfo.getFunctionName());

        // Bundle status codes: -4 wrong session id, -5 unknown API or argument count mismatch, -1
        // when the task data cannot be built, subscribe fails, the wait is interrupted or no
        // result arrives in time; otherwise the bundle holds what QesdkTaskResultHandler wrote.
        Bundle returnBundle = new Bundle();
        if (this.sessionId != sessionId) {
            QesdkUtils.LOG.e(LOG_TAG, "Invalid session id: " + sessionId);
            returnBundle.putInt("status", -4);
            return returnBundle;
        }

        JSONArray apiArgs;
        // Null when the capability data has no such function; otherwise the array is passed to
        // buildTaskInputData.
        apiArgs = apiDataParser.apiExists(functionInfo);

        if (apiArgs == null) {
            QesdkUtils.LOG.e(LOG_TAG, "Api: " + functionInfo.getFunctionName() + " doesn't exists.");
            returnBundle.putInt("status", -5);
            return returnBundle;
        }

        QesdkUtils.LOG.e(LOG_TAG, "Api: " + functionInfo.getFunctionName() + " exists.");

        // Let's make sure API args match callback args
        boolean valid = true;
        // Only the count is compared, not names or types; e.g. a 3-argument function called with a
        // 2-entry bundle gives -5.
        if (functionInfo.getNumberOfArgs() != bundle.size())
            valid = false;

        if (!valid) {
            QesdkUtils.LOG.e(LOG_TAG, "Api description and arguments don't match!");
            returnBundle.putInt("status", -5);
            return returnBundle;
        }

        // Taken only after validation, so rejected calls use up no id.
        int tid = generateTransacId();
        // Valid data
        String data = buildTaskInputData(functionInfo, bundle, apiArgs, CallType.SYNC, tid);
        if (data == null) {
            // TODO Log error for execution
            returnBundle.clear();
            returnBundle.putInt("status", -1);
            return returnBundle;
        }

        CountDownLatch latch = new CountDownLatch(1);
        QesdkTaskAck taskAck = new QesdkTaskAck(returnBundle, latch);
        // Registered before the task is queued, so QesdkTaskHandler's failure path and the result
        // path can find the entry even if the HAL answers at once.
        mTaskMap.put(tid, new QesdkFunctionTypeCallbackWrapper(functionInfo, taskAck, null));


        execTaskPool.execute(new QesdkTaskHandler(sessionId, data, null));

        try {
            // await's return value is not checked; a timeout is detected below through the ack's
            // timed-out flag, which QesdkTaskResultHandler clears before counting down.
            latch.await(2L, TimeUnit.SECONDS);
        } catch (Exception e) {
            QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
            returnBundle.putInt("status", -1);
            mTaskMap.remove(tid);
            return returnBundle;
        }

        // The entry is missing when QesdkTaskHandler's failure path removed it; the local ack is
        // used then.
        QesdkFunctionTypeCallbackWrapper wrapper = mTaskMap.get(tid);
        if (wrapper != null)
            taskAck = wrapper.getTaskAck();

        // check if operation timed out
        if (taskAck.isTimedOut()) {
            QesdkUtils.LOG.e(LOG_TAG, "transaction " + tid + " timed out");
            returnBundle.clear();
            returnBundle.putInt("status", -1);
        }

        mTaskMap.remove(tid);

        return returnBundle;
    }

    @Override
    public Bundle PerformSingleTaskAsync(int handle, QesdkFunctionInfo functionInfo, Bundle bundle, IQesdkCallBack aCallback) {
        QesdkUtils.LOG.e(LOG_TAG, "Function Type: " + functionInfo.getFunctionName());

        // Same checks and codes as PerformSingleTask, but the bundle starts at status 0, and a
        // build failure gives -2 and is also reported through aCallback.onValues.
        Bundle outBundle = new Bundle();
        outBundle.putInt("status", 0);

        if (sessionId != handle) {
            QesdkUtils.LOG.e(LOG_TAG, "Invalid session id: " + handle);
            outBundle.putInt("status", -4);
            return outBundle;
        }

        JSONArray apiArgs;
        apiArgs = apiDataParser.apiExists(functionInfo);

        if (apiArgs == null) {
            QesdkUtils.LOG.e(LOG_TAG, "Api: " + functionInfo.getFunctionName() + " doesn't exist.");
            outBundle.putInt("status", -5);
            return outBundle;
        }

        QesdkUtils.LOG.e(LOG_TAG, "Api: " + functionInfo.getFunctionName() + " exists.");

        // Let's make sure API args match callback args
        boolean valid = true;
        if (functionInfo.getNumberOfArgs() != bundle.size())
            valid = false;

        if (!valid) {
            QesdkUtils.LOG.e(LOG_TAG, "Api description and arguments don't match!");
            outBundle.putInt("status", -5);
            return outBundle;
        }

        // Valid data
        int id = generateTransacId();
        String data = buildTaskInputData(functionInfo, bundle, apiArgs, CallType.ASYNC, id);
        if (data == null) {
            // TODO Log error for execution
            outBundle.putInt("status", -2);
            aCallback.onValues(functionInfo, outBundle);
            return outBundle;
        }

        CountDownLatch latch = new CountDownLatch(1);
        QesdkTaskAck taskAck = new QesdkTaskAck(outBundle, latch);
        // The callback is stored with the ack; after the wait this entry is left in mTaskMap,
        // unlike in the sync calls.
        mTaskMap.put(id, new QesdkFunctionTypeCallbackWrapper(functionInfo, taskAck, aCallback));


        execTaskPool.execute(new QesdkTaskHandler(handle, data, null));

        try {
            // The caller is still blocked for up to two seconds, as in the sync calls.
            latch.await(2L, TimeUnit.SECONDS);
        } catch (Exception e) {
            QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
            outBundle.clear();
            outBundle.putInt("status", -1);
            return outBundle;
        }

        QesdkFunctionTypeCallbackWrapper wrapper = mTaskMap.get(id);
        if (wrapper != null)
            taskAck = wrapper.getTaskAck();

        // check if operation times out
        if (taskAck.isTimedOut()) {
            QesdkUtils.LOG.e(LOG_TAG, "transaction " + id + " timed out");
            outBundle.clear();
            outBundle.putInt("status", -1);
        }

        return outBundle;
    }

    @Override
    public Bundle PerformTask(int handle, IQesdkFunctionType aFunctionType, Bundle bundle) {
        QesdkUtils.LOG.e(LOG_TAG, "Function Type: " + aFunctionType.getFunctionName());

        // Same flow and status codes as PerformSingleTask, keyed by an IQesdkFunctionType.
        Bundle outBundle = new Bundle();
        if (sessionId != handle) {
            QesdkUtils.LOG.e(LOG_TAG, "Invalid session id: " + handle);
            outBundle.putInt("status", -4);
            return outBundle;
        }

        JSONArray apiArgs;
        apiArgs = apiDataParser.apiExists(aFunctionType);

        if (apiArgs == null) {
            QesdkUtils.LOG.e(LOG_TAG, "Api: " + aFunctionType.getFunctionName() + " doesn't exists.");
            outBundle.putInt("status", -5);
            return outBundle;
        }

        QesdkUtils.LOG.e(LOG_TAG, "Api: " + aFunctionType.getFunctionName() + " exists.");

        // Let's make sure API args match callback args
        boolean valid = true;
        if (aFunctionType.getNumberOfArgs() != bundle.size())
            valid = false;

        if (!valid) {
            QesdkUtils.LOG.e(LOG_TAG, "Api description and arguments don't match!");
            outBundle.putInt("status", -5);
            return outBundle;
        }

        int tid = generateTransacId();
        // Valid data
        String data = buildTaskInputData(aFunctionType, bundle, apiArgs, CallType.SYNC, tid);
        if (data == null) {
            // TODO Log error for execution
            outBundle.clear();
            outBundle.putInt("status", -1);
            return outBundle;
        }

        CountDownLatch latch = new CountDownLatch(1);
        QesdkTaskAck taskAck = new QesdkTaskAck(outBundle, latch);
        mTaskMap.put(tid, new QesdkFunctionTypeCallbackWrapper(aFunctionType, taskAck, null));


        execTaskPool.execute(new QesdkTaskHandler(handle, data, null));

        try {
            latch.await(2L, TimeUnit.SECONDS);
        } catch (Exception e) {
            QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
            outBundle.putInt("status", -1);
            mTaskMap.remove(tid);
            return outBundle;
        }

        QesdkFunctionTypeCallbackWrapper wrapper = mTaskMap.get(tid);
        if (wrapper != null)
            taskAck = wrapper.getTaskAck();

        // check if operation timed out
        if (taskAck.isTimedOut()) {
            QesdkUtils.LOG.e(LOG_TAG, "transaction " + tid + " timed out");
            outBundle.clear();
            outBundle.putInt("status", -1);
        }

        mTaskMap.remove(tid);
        return outBundle;
    }

    @Override
    public Bundle PerformTaskAsync(int handle, IQesdkFunctionType aFunctionType, Bundle bundle, IQesdkCallBack aCallback) {
        QesdkUtils.LOG.d(LOG_TAG, "Function Type: " + aFunctionType.getFunctionName());

        Bundle outBundle = new Bundle();
        outBundle.putInt("status", 0);

        if (sessionId != handle) {
            QesdkUtils.LOG.e(LOG_TAG, "Invalid session id: " + handle);
            outBundle.putInt("status", -4);
            return outBundle;
        }

        JSONArray apiArgs;
        apiArgs = apiDataParser.apiExists(aFunctionType);

        if (apiArgs == null) {
            QesdkUtils.LOG.e(LOG_TAG, "Api: " + aFunctionType.getFunctionName() + " doesn't exist.");
            outBundle.putInt("status", -5);
            return outBundle;
        }

        QesdkUtils.LOG.e(LOG_TAG, "Api: " + aFunctionType.getFunctionName() + " exists.");

        // Let's make sure API args match callback args
        boolean valid = false;
        // Accepts a bundle with exactly the declared argument count or two fewer; e.g. a
        // 5-argument type accepts 5 or 3 entries, while 4 gives -5.
        if (aFunctionType.getNumberOfArgs() == bundle.size())
            valid = true;
        else if ((aFunctionType.getNumberOfArgs() - 2) == bundle.size())
            valid = true;

        if (!valid) {
            QesdkUtils.LOG.e(LOG_TAG, "Api description and arguments don't match!");
            outBundle.putInt("status", -5);
            return outBundle;
        }

        // Valid data
        int id = generateTransacId();
        String data = buildTaskInputData(aFunctionType, bundle, apiArgs, CallType.ASYNC, id);
        // A build failure returns -2 without calling aCallback, unlike PerformSingleTaskAsync.
        if (data == null) {
            // TODO Log error for execution
            outBundle.putInt("status", -2);
            return outBundle;
        }

        CountDownLatch latch = new CountDownLatch(1);
        QesdkTaskAck taskAck = new QesdkTaskAck(outBundle, latch);
        mTaskMap.put(id, new QesdkFunctionTypeCallbackWrapper(aFunctionType, taskAck, aCallback));


        execTaskPool.execute(new QesdkTaskHandler(handle, data, null));

        try {
            latch.await(2L, TimeUnit.SECONDS);
        } catch (Exception e) {
            QesdkUtils.LOG.e(LOG_TAG, e.getMessage());
            outBundle.clear();
            outBundle.putInt("status", -1);
            return outBundle;
        }

        QesdkFunctionTypeCallbackWrapper wrapper = mTaskMap.get(id);
        if (wrapper != null)
            taskAck = wrapper.getTaskAck();

        // check if operation times out
        if (taskAck.isTimedOut()) {
            QesdkUtils.LOG.e(LOG_TAG, "transaction " + id + " timed out");
            outBundle.clear();
            outBundle.putInt("status", -1);
        }

        return outBundle;
    }

    @Override
    public JSONObject getStruct(IQesdkFunctionType aFunctionType, String structName) {
        return apiDataParser.findStruct(structName, aFunctionType);
    }

    @Override
    public String getVectorType(IQesdkFunctionType aFunctionType, String vectorName) {
        // Returns the vector description's "type" string, or null when no description is found or
        // it has no type.
        String vecType = null;

        JSONObject v =apiDataParser.findVector(vectorName, aFunctionType);

        if (v == null) {
            QesdkUtils.LOG.e(LOG_TAG, "Couldn't find a vector desc for " + vectorName);
        } else {
            try {
                vecType = v.getString("type");
            } catch (JSONException e) {
                QesdkUtils.LOG.e(LOG_TAG, "Failed to get vector type! " + e.getMessage());
            }
        }

        return vecType;
    }

    /**
     * Maps each opcode in the capability data to its subsystem ids, skipping opcodes without a
     * subsystems array; null when no session is initialized or there are no opcodes.
     * Integer.decode accepts decimal, 0x hex or leading-zero octal, so "0x10" and "16" both give
     * key 16. A malformed subsystem entry throws JSONException out of the method.
     */
    private synchronized Map getRegisteredOpcodeSubsystemPairs() throws JSONException {
        Map pairs = null;

        if (isSessionInit) {
            JSONArray opcodes = apiDataParser.getOpcodes();
            if (opcodes == null) {
                return pairs;
            }

            pairs = new HashMap<Integer, Integer[]>();

            for (int i = 0; i < opcodes.length(); i++) {
                JSONObject opcode = opcodes.getJSONObject(i);

                JSONArray subsystems = apiDataParser.getSubsystems(opcode);

                if (subsystems == null) {
                    continue;
                }

                int size = subsystems.length();
                int ids[] = new int[size];

                for (int j = 0; j < size; j++) {
                    JSONObject jObject = subsystems.getJSONObject(j);
                    int tmp = jObject.getInt("id");
                    ids[j] = tmp;
                }

                pairs.put(Integer.decode(opcode.getString("opcode")), ArrayUtils.toObjectArray(ids));
            }
        }

        return pairs;
    }

    @Override
    public String getSupportedApis() {
        // Raw capability JSON, or null before a successful init and after cleanup.
        String data = null;
        if(isSessionInit==true && apiDataParser!=null) {
            data=apiDataParser.getRawDataFromJson();
        }
        return data;
    }
}
