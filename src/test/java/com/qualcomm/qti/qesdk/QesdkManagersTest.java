package com.qualcomm.qti.qesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.qualcomm.qti.qesdk.Dcf.DcfEnums;
import com.qualcomm.qti.qesdk.Dcf.DcfManager;
import com.qualcomm.qti.qesdk.Location.PP_RTKEnums;
import com.qualcomm.qti.qesdk.Location.PP_RTKManager;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSEnums;
import com.qualcomm.qti.qesdk.Location.PP_eDGNSSManager;
import com.qualcomm.qti.qesdk.Modem.DataPathPriorityEnums;
import com.qualcomm.qti.qesdk.Modem.DataPathPriorityManager;
import com.qualcomm.qti.qesdk.Modem.LinkCapacityEstimateManager;
import com.qualcomm.qti.qesdk.Modem.LinkLatencyManager;
import com.qualcomm.qti.qesdk.Performance.QAPEManager;
import com.qualcomm.qti.qesdk.Performance.QAPE_enhancedManager;
import com.qualcomm.qti.qesdk.PerformanceInt.QAPE_restrictedManager;
import com.qualcomm.qti.qesdk.QSH.SensorsManager;
import com.qualcomm.qti.qesdk.audio.voiceuiManager;
import com.qualcomm.qti.qesdkIntf.IQesdk;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each manager: init, a sync call and, where it has one, an async call with its callback, through
 * Qesdk to the HAL stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class QesdkManagersTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own IQesdk and no session
     * carries over.
     */
    private final IQesdk qesdk = IQesdk.createInstance(RuntimeEnvironment.getApplication());

    /**
     * The five-second bound makes a callback that never fires fail the test instead of hanging it.
     */
    private static <T> T await(CompletableFuture<T> f) throws Exception {
        return f.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void voiceui() throws Exception {
        voiceuiManager m = new voiceuiManager(qesdk);
        // init must return a non-negative value for the manager to be usable.
        assertTrue(m.init("voiceui", null) >= 0);
        assertEquals(1, m.get_api_version());
        int handle = m.init_session();
        assertEquals(0, m.deinit_session(handle));
        assertEquals(0, m.deinit());
        // After deinit the shared instance reports session id -1.
        assertEquals(-1, qesdk.getSessionId());
    }

    @Test
    public void dcf() throws Exception {
        DcfManager m = new DcfManager(qesdk);
        assertTrue(m.init("dcf", null) >= 0);
        assertEquals(7, m.deregisterClient(7L));
        CompletableFuture<Long> cb = new CompletableFuture<>();
        // registerClient returns 0 at once; the registration result arrives later on the callback,
        // which passes the client id 5 back.
        assertEquals(0, m.registerClient(5L, (id, status, other) -> {
            assertEquals(DcfEnums.ClientRegistrationStatus.CLIENTREGISTRATIONSTATUS_SUCCESS, status);
            cb.complete(id);
        }));
        assertEquals(5L, (long) await(cb));
    }

    @Test
    public void ppRtk() throws Exception {
        PP_RTKManager m = new PP_RTKManager(qesdk);
        assertTrue(m.init("rtk", null) >= 0);
        CompletableFuture<Long> cb = new CompletableFuture<>();
        // The status comes back synchronously, while the location arrives on the callback with the
        // requested 1000 as its timestamp.
        assertEquals(PP_RTKEnums.LocationStatus.RTK_LOCATION_STATUS_SUCCESS,
                m.requestPreciseLocationUpdates(1000L, loc -> cb.complete(loc.timestamp)));
        assertEquals(1000L, (long) await(cb));
    }

    @Test
    public void ppEdgnss() throws Exception {
        PP_eDGNSSManager m = new PP_eDGNSSManager(qesdk);
        assertTrue(m.init("edgnss", null) >= 0);
        // Injecting two bytes of correction data must return the first LocationStatus value.
        assertEquals(PP_eDGNSSEnums.LocationStatus.values()[0], m.injectCorrectionData(new byte[]{1, 2}));
        CompletableFuture<Long> cb = new CompletableFuture<>();
        m.requestPreciseLocationUpdates(250L, loc -> cb.complete(loc.timestamp));
        assertEquals(250L, (long) await(cb));
    }

    @Test
    public void dataPathPriority() throws Exception {
        DataPathPriorityManager m = new DataPathPriorityManager(qesdk);
        assertTrue(m.init("dpp", null) >= 0);
        assertEquals(9, m.deleteFlow(9L));
        CompletableFuture<String> cb = new CompletableFuture<>();
        // getFlows returns nothing useful itself; the reply is a callback with status FLOW_PENDING
        // and the API name as reason.
        m.getFlows((id, status, reason) -> {
            assertEquals(DataPathPriorityEnums.flowStatusEnum.FLOW_PENDING, status);
            cb.complete(reason);
        });
        assertEquals("getFlows", await(cb));
    }

    @Test
    public void linkCapacityEstimate() throws Exception {
        LinkCapacityEstimateManager m = new LinkCapacityEstimateManager(qesdk);
        assertTrue(m.init("lce", null) >= 0);
        CompletableFuture<String> cb = new CompletableFuture<>();
        // The call returns 0, and the report's reason string, the last callback argument, is the
        // API name.
        assertEquals(0, m.getLastEstimationReport((cap, conf, dir, ts, reason) -> cb.complete(reason)));
        assertEquals("getLastEstimationReport", await(cb));
    }

    @Test
    public void linkLatency() throws Exception {
        LinkLatencyManager m = new LinkLatencyManager(qesdk);
        assertTrue(m.init("ll", null) >= 0);
        assertEquals(4, m.deleteFilter(4L));
        CompletableFuture<String> cb = new CompletableFuture<>();
        // Of the seven callback arguments only the reason is checked, and it must be the API name.
        m.getFilters((id, status, reason, up, down, min, type) -> cb.complete(reason));
        assertEquals("getFilters", await(cb));
    }

    @Test
    public void performance() throws Exception {
        QAPEManager qape = new QAPEManager(qesdk);
        assertTrue(qape.init("qape", null) >= 0);
        assertEquals(3, qape.boost_cpu(3));
        // The enhanced and restricted managers are used without init; the enhanced call still
        // echoes 2, and the restricted one must only return without throwing.
        assertEquals(2, new QAPE_enhancedManager(qesdk).get_gpu_headroom(2, false));
        new QAPE_restrictedManager(qesdk).boost_cpu(1);
    }

    @Test
    public void sensors() throws Exception {
        SensorsManager m = new SensorsManager(qesdk);
        assertTrue(m.init("qsh", null) >= 0);
        assertEquals(6, m.delete_session(6));
        CompletableFuture<byte[]> cb = new CompletableFuture<>();
        // The event data passed to the callback equals the bytes of the API name.
        m.register_event_callback(2, (data, len) -> cb.complete(data));
        assertArrayEquals("register_event_callback".getBytes(), await(cb));
    }
}
