/*
 * Sends model files to the parser service on IRenvaRelParserService code 1 as a descriptor and
 * checks its Results callback. A well-formed model built by ModelFiles.keywordModel yields its
 * version, keyword, user and the first- and second-stage algorithms; the same file cut short by
 * one byte yields a failure with no success.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;

import com.sysalix.voice.activation.renvarel.SVAVersion;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenvaRelParserServiceTest {
    private IBinder binder;

    @Before
    public void setUp() {
        ClientApp.install();
        binder = ClientApp.bind(RenvaRelParserService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void parseRepliesWithTheFactsOfTheModelFile() throws Exception {
        // The version is compared with the description SVAVersion gives for the same constant
        // written into the header.
        Bundle info = parse(ModelFiles.keywordModel("hello", "alice", "en-US")).successes.get(0);
        assertEquals(SVAVersion.fromValue(ModelFiles.SVA_8_0).getDescription(),
                info.getString("RenvaRelInfo.version"));
        assertEquals("hello", info.getString("RenvaRelInfo.keyword"));
        assertEquals("alice", info.getString("RenvaRelInfo.userId"));
        // The key is spelled fistStageAlgorithm as the service writes it; keywordModel has one GMM
        // first-stage unit and one PDK5_QVA second-stage unit.
        assertEquals(Collections.singletonList("GMM"), info.getStringArrayList("RenvaRelInfo.fistStageAlgorithm"));
        assertEquals(Collections.singletonList("PDK5_QVA"), info.getStringArrayList("RenvaRelInfo.secondStageAlgorithm"));
    }

    @Test
    public void fileThatDoesNotParseGetsOnFailure() throws Exception {
        byte[] model = ModelFiles.keywordModel("hello", "alice", "en-US");
        // Dropping the last byte leaves the second unit one byte short of the four its length
        // field declares, so the parse fails with code -1.
        ClientApp.Results results = parse(Arrays.copyOf(model, model.length - 1));
        assertTrue(results.successes.isEmpty());
        assertEquals(-1, results.failures.get(0).getInt("error.code"));
    }

    private ClientApp.Results parse(byte[] model) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        ClientApp.send(binder, "IRenvaRelParserService", 1, data -> {
            // An empty Bundle, then the file descriptor, then the callback binder, in the order
            // the service reads them.
            data.writeTypedObject(new Bundle(), 0);
            ModelFiles.writeDescriptor(data, model);
            data.writeStrongBinder(results);
        });
        // No looper is idled, so the results are read as they stand once send returns.
        return results;
    }
}
