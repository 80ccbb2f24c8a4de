/*
 * Checks how QesdkApiData matches a function against a capability JSON, and how IQesdk enforces
 * argument counts on sync and async tasks. It also checks that the manager turns a failing status
 * into QesdkStatusException. The capability offers opcode 0x14 with subsystem voiceui, id 2661,
 * holding init_session with no args and update_lib with three.
 */
package com.qualcomm.qti.qesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.qualcomm.qti.qesdk.Dcf.DcfApis;
import com.qualcomm.qti.qesdk.audio.voiceuiApis;
import com.qualcomm.qti.qesdk.audio.voiceuiManager;
import com.qualcomm.qti.qesdkIntf.IQesdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QesdkRulesTest {
    private static final String CAPABILITY = "{\"capability\":{\"opcodes\":[{\"opcode\":\"0x14\",\"subsystems\":"
            + "[{\"name\":\"voiceui\",\"id\":2661,\"funcs\":[{\"name\":\"init_session\",\"num_of_args\":0,\"args\":[]},"
            + "{\"name\":\"update_lib\",\"num_of_args\":3,\"args\":[{\"name\":\"0\"},{\"name\":\"1\"},{\"name\":\"2\"}]}]}]}]}}";

    @Test
    public void capabilityMatchesOpcodeSubsystemNameAndArgCount() {
        QesdkApiData data = new QesdkApiData(CAPABILITY);
        assertTrue(data.parseApiData());
        // apiExists returns the matched function's args, so update_lib yields length 3;
        // init_session matches with an empty list.
        assertEquals(3, data.apiExists(voiceuiApis.VOICEUI_API_UPDATE_LIB).length());
        assertNotNull(data.apiExists(voiceuiApis.VOICEUI_API_INIT_SESSION));
        // start_download is not in the capability at all, so no match.
        assertNull(data.apiExists(voiceuiApis.VOICEUI_API_START_DOWNLOAD));
        // With the name right, a different argument count, subsystem id or opcode each gives null,
        // so all of them take part in the match.
        assertNull(data.apiExists(new QesdkFunctionInfo("update_lib", 2, 2661, "voiceui", "0x14")));
        assertNull(data.apiExists(new QesdkFunctionInfo("update_lib", 3, 2662, "voiceui", "0x14")));
        assertNull(data.apiExists(new QesdkFunctionInfo("update_lib", 3, 2661, "voiceui", "0x15")));
    }

    @Test
    public void argumentCountMustMatchTheFunction() {
        IQesdk qesdk = IQesdk.createInstance(RuntimeEnvironment.getApplication());
        int session = qesdk.init("rules", 0x14, 2661, null);
        Bundle two = new Bundle();
        two.putInt("0", 1);
        two.putString("1", "lib");
        // update_lib takes three arguments, and two give status -5 instead of reaching the
        // function.
        assertEquals(-5, qesdk.PerformTask(session, voiceuiApis.VOICEUI_API_UPDATE_LIB, two).getInt("status"));
        // An async call may leave out the two callback arguments, but no other count passes.
        Bundle one = new Bundle();
        one.putLong("0", 3L);
        assertEquals(0, qesdk.PerformTaskAsync(session, DcfApis.DCF_API_REGISTERCLIENT, one, (f, b) -> { }).getInt("status"));
        one.putLong("1", 4L);
        assertEquals(-5, qesdk.PerformTaskAsync(session, DcfApis.DCF_API_REGISTERCLIENT, one, (f, b) -> { }).getInt("status"));
    }

    @Test
    public void nonZeroStatusBecomesException() throws Exception {
        IQesdk qesdk = IQesdk.createInstance(RuntimeEnvironment.getApplication());
        voiceuiManager m = new voiceuiManager(qesdk);
        m.init("rules", null);
        int handle = m.init_session();
        try {
            // A null blob has no wire form, so the task is not built and status -1 comes back.
            m.update_lib(handle, "lib", null);
            fail();
        } catch (QesdkStatusException e) {
            // The exception message ends with the status, -1 here.
            assertTrue(e.getMessage().endsWith("-1"));
        }
    }
}
