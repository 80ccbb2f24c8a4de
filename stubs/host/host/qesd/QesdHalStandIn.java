/*
 * Answers the app's EventService calls in the test's own process rather than across hwbinder.
 * Every call is a plain Java call on this one object, and no parcel ever crosses it.
 */
package host.qesd;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import app.hal.event.EventCallback;
import app.hal.event.EventService;
import app.hal.task.SessionInfo;
import app.hal.task.TaskCallback;

import com.qualcomm.qti.qesdk.Dcf.DcfApis;
import com.qualcomm.qti.qesdk.Location.PP_RTKApis;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSApis;
import com.qualcomm.qti.qesdk.Modem.DataPathPriorityApis;
import com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateApis;
import com.qualcomm.qti.qesdk.Modem.LinkLatencyApis;
import com.qualcomm.qti.qesdk.Performance.QAPEApis;
import com.qualcomm.qti.qesdk.Performance.QAPE_enhancedApis;
import com.qualcomm.qti.qesdk.PerformanceInt.QAPE_restrictedApis;
import com.qualcomm.qti.qesdk.QSH.SensorsApis;
import com.qualcomm.qti.qesdk.audio.voiceuiApis;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the QESDK HAL, the vendor daemon the app reaches over HIDL through
 * app.hal.event.EventService (see ShadowQesdHwBinder). It speaks the JSON of QesdkBase:
 * openSession answers with the capability of every subsystem the SDK's managers name; subscribe
 * takes a task and answers it through the session's TaskCallback with values computed from the
 * task's arguments; query closes the session.
 * voiceui: init_session gives a new handle; update_lib_info announces a library and its size;
 * update_lib appends a chunk to an announced library; start_download gives 0 only when every
 * announced library arrived whole (else the number that did not, plus an unexpected event on the
 * session's EventCallback); deinit_session drops the handle.
 * Other subsystems: a synchronous call answers with its first numeric argument (0 without one);
 * an asynchronous call answers 0 and then sends one event to its callback whose values echo the
 * call (ids, the call's name, status 0).
 */
public final class QesdHalStandIn implements EventService, IHwBinder {
    private static final IQesdkFunctionType[][] SUBSYSTEMS = {
            voiceuiApis.values(), DcfApis.values(), PP_RTKApis.values(), PP_eDGNSSApis.values(),
            DataPathPriorityApis.values(), LinkCapacityEstimateApis.values(), LinkLatencyApis.values(),
            QAPEApis.values(), QAPE_enhancedApis.values(), QAPE_restrictedApis.values(), SensorsApis.values(),
    };

    /** Value types of the events an asynchronous call sends, by call name. */
    private static final Map<String, String[]> EVENTS = new HashMap<>();

    static {
        String[] location = {"location"};
        EVENTS.put("registerClient", new String[]{"int64", "int32", "int64"});
        EVENTS.put("setPlatformStatusCallback", new String[]{"int64", "int32"});
        EVENTS.put("setDataReadyCallback", new String[]{"int64", "int32_list", "struct", "struct"});
        EVENTS.put("setTriggerStatusCallback", new String[]{"int64", "int32", "int32", "int32"});
        EVENTS.put("setBleScanStatusCallback", new String[]{"int64", "int64", "int32"});
        EVENTS.put("setBleAdvertiseStatusCallback", new String[]{"int64", "int64", "int32"});
        EVENTS.put("requestPreciseLocationUpdates", location);
        EVENTS.put("removePreciseLocationUpdates", location);
        EVENTS.put("registerAsCorrectionDataSource", new String[]{"int32"});
        EVENTS.put("registerLocationCapabilitiesCallback", new String[]{"int64"});
        EVENTS.put("addFlow", new String[]{"int64", "int32", "string"});
        EVENTS.put("getFlows", new String[]{"int64", "int32", "string"});
        EVENTS.put("registerFlowStatusUpdates", new String[]{"int64", "int32", "string"});
        EVENTS.put("getLastEstimationReport", new String[]{"int64", "int32", "int32", "int64", "string"});
        EVENTS.put("registerForEstimationReports", new String[]{"int64", "int32", "int32", "int64", "string"});
        EVENTS.put("setReportingCriteria", new String[]{"bool", "string"});
        EVENTS.put("addFilter", new String[]{"int64", "int32", "string"});
        EVENTS.put("getFilters", new String[]{"int64", "int32", "string", "int32", "int32", "int64", "int32"});
        EVENTS.put("registerFilterStatusUpdates", new String[]{"int64", "int32", "string"});
        EVENTS.put("setLevel", new String[]{"int32", "int32"});
        EVENTS.put("register_error_callback", new String[]{"int32", "int32"});
        EVENTS.put("register_event_callback", new String[]{"blob", "int32"});
    }

    private static volatile boolean present = true;
    private static QesdHalStandIn instance;

    private final AtomicInteger nextSession = new AtomicInteger(1);
    private final AtomicInteger nextHandle = new AtomicInteger(1);
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, Library>> downloads = new ConcurrentHashMap<>();
    private final List<IHwBinder.DeathRecipient> recipients = new CopyOnWriteArrayList<>();
    /** Chunk sizes each library arrived in, by name, for the last download of that name. */
    private final Map<String, List<Integer>> chunks = new ConcurrentHashMap<>();

    private static final class Session {
        final String name;
        final EventCallback events;
        final TaskCallback tasks;

        Session(String name, EventCallback events, TaskCallback tasks) {
            this.name = name;
            this.events = events;
            this.tasks = tasks;
        }
    }

    private static final class Library {
        final int size;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Library(int size) {
            this.size = size;
        }
    }

    static synchronized IHwBinder lookup() {
        // When absent, this gives null, and ShadowQesdHwBinder.getService returns that as is. A
        // real HwBinder.getService instead throws NoSuchElementException when no such service is
        // registered.
        if (!present) {
            return null;
        }
        if (instance == null) {
            instance = new QesdHalStandIn();
        }
        return instance;
    }

    /** Makes the HAL absent (false) or present (true) for the next lookups. */
    public static void setPresent(boolean isPresent) {
        present = isPresent;
    }

    /** Sizes of the chunks the named library arrived in during its last download, or null. */
    public static List<Integer> chunkSizes(String libName) {
        QesdHalStandIn hal = instance;
        return hal == null ? null : hal.chunks.get(libName);
    }

    // IHwBinder

    @Override
    public void transact(int code, HwParcel request, HwParcel reply, int flags) throws RemoteException {
        throw new RemoteException("local HAL stand-in takes no parcels");
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return this;
    }

    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        // Recipients are kept, but nothing here ever reports a death to them. A real HAL process
        // that exits notifies every linked recipient.
        recipients.add(recipient);
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return recipients.remove(recipient);
    }

    // EventService

    @Override
    public IHwBinder asBinder() {
        return this;
    }

    @Override
    public ArrayList interfaceChain() {
        return new ArrayList<>(Arrays.asList(""));
    }

    @Override
    public SessionInfo openSession(String name, EventCallback events, TaskCallback tasks) {
        SessionInfo info = new SessionInfo();
        if (name == null || tasks == null) {
            info.status = 1;
            return info;
        }
        int id = nextSession.getAndIncrement();
        sessions.put(id, new Session(name, events, tasks));
        info.status = 0;
        info.sessionId = id;
        info.capabilityData = capability();
        return info;
    }

    @Override
    public int query(int sessionId) {
        return sessions.remove(sessionId) != null ? 0 : 1;
    }

    @Override
    public void subscribe(int sessionId, String data, TaskCallback callback) throws RemoteException {
        Session session = sessions.get(sessionId);
        if (session == null) {
            throw new RemoteException("no session " + sessionId);
        }
        TaskCallback target = callback != null ? callback : session.tasks;
        try {
            JSONObject task = new JSONObject(data);
            int tid = task.getInt("transac_id");
            JSONObject func = task.getJSONObject("func");
            String name = func.getString("name");
            JSONArray args = func.getJSONArray("args");
            boolean async = "async".equals(task.optString("call_type"));
            if (task.getJSONObject("subsystem").getString("name").equals("voiceui")) {
                target.onTask(sessionId, result(tid, 0, 1, voiceui(session, sessionId, name, args)).toString());
                return;
            }
            if (!async) {
                target.onTask(sessionId, result(tid, 0, 1, typed("int32", firstNumber(args))).toString());
                return;
            }
            target.onTask(sessionId, result(tid, 0, 1, typed("int32", 0)).toString());
            String[] types = EVENTS.get(name);
            if (types != null) {
                JSONObject[] values = new JSONObject[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = echo(types[i], name, args);
                }
                target.onTask(sessionId, result(tid, 0, 0, values).toString());
            }
        } catch (JSONException e) {
            throw new RemoteException("bad task: " + e.getMessage());
        }
    }

    private JSONObject[] voiceui(Session session, int sessionId, String name, JSONArray args) throws JSONException {
        int result;
        switch (name) {
            case "get_api_version":
                result = 1;
                break;
            case "init_session":
                result = nextHandle.getAndIncrement();
                downloads.put(result, new LinkedHashMap<>());
                break;
            case "deinit_session":
                result = downloads.remove(intArg(args, 0)) != null ? 0 : -1;
                break;
            case "update_lib_info": {
                Map<String, Library> libs = downloads.get(intArg(args, 0));
                String lib = args.getJSONObject(1).getString("value");
                if (libs == null) {
                    result = -1;
                } else {
                    libs.put(lib, new Library(intArg(args, 2)));
                    chunks.put(lib, new CopyOnWriteArrayList<>());
                    result = 0;
                }
                break;
            }
            case "update_lib": {
                Map<String, Library> libs = downloads.get(intArg(args, 0));
                String lib = args.getJSONObject(1).getString("value");
                Library library = libs == null ? null : libs.get(lib);
                if (library == null) {
                    result = -1;
                } else {
                    byte[] chunk = java.util.Base64.getDecoder().decode(args.getJSONObject(2).getString("value"));
                    library.bytes.write(chunk, 0, chunk.length);
                    chunks.get(lib).add(chunk.length);
                    result = 0;
                }
                break;
            }
            case "start_download": {
                Map<String, Library> libs = downloads.get(intArg(args, 0));
                if (libs == null || libs.isEmpty()) {
                    result = -1;
                } else {
                    result = 0;
                    for (Library library : libs.values()) {
                        if (library.bytes.size() != library.size) {
                            result++;
                        }
                    }
                }
                if (result != 0 && session.events != null) {
                    JSONObject ss = new JSONObject().put("id", voiceuiApis.VOICEUI_API_START_DOWNLOAD.getSSId());
                    JSONObject op = new JSONObject().put("opcode", Integer.decode(voiceuiApis.VOICEUI_API_START_DOWNLOAD.getOpCode()))
                            .put("subsystems", new JSONArray().put(ss));
                    session.events.onUnExpectedEvents(sessionId, new JSONObject().put("opcodes", new JSONArray().put(op)).toString());
                }
                break;
            }
            default:
                result = -1;
        }
        return new JSONObject[]{typed("int32", result)};
    }

    private static int intArg(JSONArray args, int index) throws JSONException {
        return args.getJSONObject(index).getInt("value");
    }

    /** The first int32/int64 argument, or 0. */
    private static long firstNumber(JSONArray args) throws JSONException {
        for (int i = 0; i < args.length(); i++) {
            JSONObject arg = args.getJSONObject(i);
            String type = arg.getString("type");
            if (type.equals("int32") || type.equals("int64")) {
                return arg.getLong("value");
            }
        }
        return 0;
    }

    /** An event value of the given type made from the call: its ids, its name, status 0. */
    private static JSONObject echo(String type, String name, JSONArray args) throws JSONException {
        switch (type) {
            case "int64":
                return typed(type, firstNumber(args));
            case "int32":
                return typed(type, 0);
            case "bool":
                return typed(type, true);
            case "string":
                return typed(type, name);
            case "blob":
                return typed(type, java.util.Base64.getEncoder().encodeToString(name.getBytes()));
            case "int32_list":
                return typed(type, new JSONArray().put(args.length()));
            case "location": {
                // Location keys "0".."13": flags, time (the requested interval), coordinates.
                JSONObject loc = new JSONObject();
                loc.put("0", typed("int32", 0));
                loc.put("1", typed("int64", firstNumber(args)));
                for (int i = 2; i <= 4; i++) {
                    loc.put(String.valueOf(i), typed("double", 0.0));
                }
                for (int i = 5; i <= 10; i++) {
                    loc.put(String.valueOf(i), typed("float", 0.0));
                }
                loc.put("11", typed("int64", 0));
                loc.put("12", typed("int64", 0));
                loc.put("13", typed("int32", 1));
                return typed("struct", loc);
            }
            default:
                return typed("struct", new JSONObject());
        }
    }

    private static JSONObject typed(String type, Object value) throws JSONException {
        return new JSONObject().put("type", type).put("value", value);
    }

    private static JSONObject result(int tid, int status, int ret, JSONObject... outputs) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : outputs) {
            out.put(o);
        }
        JSONObject func = new JSONObject().put("num_of_outputs", outputs.length).put("outputs", out);
        return new JSONObject().put("transac_id", tid).put("status", status).put("return", ret).put("func", func);
    }

    /** capability.opcodes[] with every subsystem the SDK's managers name, grouped by opcode. */
    private static String capability() {
        try {
            Map<String, JSONArray> byOpcode = new LinkedHashMap<>();
            for (IQesdkFunctionType[] apis : SUBSYSTEMS) {
                JSONArray funcs = new JSONArray();
                for (IQesdkFunctionType api : apis) {
                    JSONArray args = new JSONArray();
                    for (String arg : api.getArgNames()) {
                        args.put(new JSONObject().put("name", arg));
                    }
                    funcs.put(new JSONObject().put("name", api.getFunctionName())
                            .put("num_of_args", api.getNumberOfArgs()).put("args", args));
                }
                IQesdkFunctionType first = apis[0];
                JSONObject subsystem = new JSONObject().put("name", first.getSSName()).put("id", first.getSSId())
                        .put("funcs", funcs).put("structs", new JSONArray()).put("vectors", new JSONArray());
                byOpcode.computeIfAbsent(first.getOpCode(), k -> new JSONArray()).put(subsystem);
            }
            JSONArray opcodes = new JSONArray();
            for (Map.Entry<String, JSONArray> e : byOpcode.entrySet()) {
                opcodes.put(new JSONObject().put("opcode", e.getKey()).put("subsystems", e.getValue()));
            }
            return new JSONObject().put("capability", new JSONObject().put("opcodes", opcodes))
                    .put("groups", new JSONArray()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
