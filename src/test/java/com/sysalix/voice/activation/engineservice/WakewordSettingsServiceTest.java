/*
 * Exercises the settings binder. Code 1 stores a Bundle of settings and code 2 queries them, and
 * request.type names the target: common for device-wide values, a model file for per-model values,
 * ralnelor for facts about the module. Answers arrive in a ClientApp.Results binder. Tests check
 * stored values with a separately built ConfigManager reading the app's storage. A per-model
 * change must reload the enabled model under a new module handle, carrying the new value.
 */
package com.sysalix.voice.activation.engineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import app.audio.TestPcm;
import app.config.ConfigEntry;
import app.config.ConfigManager;

import app.renrilin.RenvaRelFileInfo;
import app.voice.RalneLorControllerTest;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.SVAVersion;

import engine.ActivationServices;

import host.soundtrigger.SoundTriggerMiddlewareStandIn;

import java.util.concurrent.TimeUnit;

import model.storage.FileModelStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WakewordSettingsServiceTest {
    /**
     * Keys come from the configuration enums so the test uses the same names as the service.
     */
    private static final String HISTORY = DeviceConfigurationKey.HISTORY_BUFFER_DURATION.getName();
    private static final String THRESHOLD = ModelConfigurationKey.F_STAGE_KW_THRESHOLD.getName();
    private IBinder binder;

    @Before
    public void setUp() {
        ClientApp.install();
        binder = ClientApp.bind(WakewordSettingsService.class);
    }

    @After
    public void tearDown() {
        ClientApp.endProcess();
    }

    @Test
    public void commonSettingsAreStoredAndQueried() throws Exception {
        Bundle update = request("common");
        update.putInt(HISTORY, 1700);
        // One success; the idle and awaitConfigWrites let the write reach storage before a new
        // ConfigManager reads it.
        assertEquals(1, call(1, update).successes.size());
        shadowOf(Looper.getMainLooper()).idle();
        ClientApp.awaitConfigWrites();

        // A ConfigManager built here, apart from the service's own, sees the value only once it
        // has been written out.
        ConfigManager fresh = new ConfigManager(RuntimeEnvironment.getApplication());
        ConfigEntry entry = new ConfigEntry(ClientApp.PACKAGE, fresh.hasKey(ClientApp.PACKAGE), null, "common");
        assertEquals(1700, fresh.getIntValue(entry, DeviceConfigurationKey.HISTORY_BUFFER_DURATION));

        Bundle query = request("common");
        // A query names each wanted key with a placeholder value; the answer returns the stored
        // value under the same key.
        query.putInt(HISTORY, 0);
        assertEquals(1700, call(2, query).successes.get(0).getInt(HISTORY));
    }

    @Test
    public void modelSettingsAreStoredAndRestartTheModel() throws Exception {
        // Model settings belong to the keyword client, so calls run under its uid and its model is
        // enabled first.
        ClientApp.callAs(ClientApp.KEYWORD_UID);
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        WakewordToggleServiceTest.enable(toggle, WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT),
                ModelFiles.keywordModel("hello", "alice", "en-US"));
        int before = SoundTriggerMiddlewareStandIn.get().getRecognizingModel();

        Bundle update = request(WakewordToggleServiceTest.MODEL_FILE);
        update.putString("request.locale", "en-US");
        update.putInt(THRESHOLD, 70);
        assertEquals(1, call(1, update).successes.size());
        shadowOf(Looper.getMainLooper()).idle();
        ClientApp.awaitConfigWrites();

        // Per-model values are stored under the category name that RenvaRelFileInfo computes for
        // this file and client.
        String category = new RenvaRelFileInfo(WakewordToggleServiceTest.MODEL_FILE, ClientApp.KEYWORD_CLIENT).getEncryptedName();
        ConfigManager fresh = new ConfigManager(RuntimeEnvironment.getApplication());
        assertEquals(70, fresh.getIntValue(new ConfigEntry(ClientApp.KEYWORD_CLIENT, ClientApp.KEYWORD, "en-US", category),
                ModelConfigurationKey.F_STAGE_KW_THRESHOLD));
        // restarted: the module holds the model under a new handle, loaded with the new value
        int after = SoundTriggerMiddlewareStandIn.get().getRecognizingModel();
        // A larger handle than before shows the model was loaded again.
        assertTrue(after > before);
        // The engine's in-memory model carries 70 in its configuration.
        BigRenvaRel model = ActivationServices.getSettings().getSoundModels(ClientApp.KEYWORD_CLIENT).values().iterator().next();
        assertEquals(70, model.getRenvaRelConfiguration().getInt(THRESHOLD));

        Bundle query = request(WakewordToggleServiceTest.MODEL_FILE);
        query.putString("request.locale", "en-US");
        query.putInt(THRESHOLD, 0);
        assertEquals(70, call(2, query).successes.get(0).getInt(THRESHOLD));

        // The UV flag, once set, stays through changes that do not send it; a threshold sent with
        // the flag unchanged still restarts the model.
        Bundle uv = request(WakewordToggleServiceTest.MODEL_FILE);
        uv.putBoolean("UV.disable", true);
        call(1, uv);
        Bundle common = request("common");
        common.putInt(HISTORY, 1700);
        call(1, common);
        shadowOf(Looper.getMainLooper()).idle();
        // The query asks with false and gets true back, so the flag survived the common change.
        query.putBoolean("UV.disable", false);
        assertTrue(call(2, query).successes.get(0).getBoolean("UV.disable"));
        // 65 is sent with UV.disable true, the flag's current value, and still reaches the
        // reloaded model.
        update.putInt(THRESHOLD, 65);
        update.putBoolean("UV.disable", true);
        call(1, update);
        shadowOf(Looper.getMainLooper()).idle();
        model = ActivationServices.getSettings().getSoundModels(ClientApp.KEYWORD_CLIENT).values().iterator().next();
        assertEquals(65, model.getRenvaRelConfiguration().getInt(THRESHOLD));
        WakewordToggleServiceTest.disable(toggle, WakewordToggleServiceTest.enableRequest(ClientApp.KEYWORD_CLIENT));
    }

    @Test
    public void aOneVoiceModelDetectsWithItsNewThresholdAfterASettingsChange() throws Exception {
        IBinder toggle = ClientApp.bind(WakewordToggleService.class);
        Bundle enable = WakewordToggleServiceTest.enableRequest(ClientApp.PACKAGE);
        // A keyword-only model with an empty user, so no user id.
        enable.remove("RenvaRel.userId");
        WakewordToggleServiceTest.enable(toggle, enable, ModelFiles.keywordModel("hello", "", "en-US"));
        // The restart reads the model back from the files the enable wrote on the storage thread.
        shadowOf(((FileModelStorage) ActivationServices.getModelUpdater()).handler.getLooper()).idle();
        // The UV flag alone, turned on and off again before the client has settings of its own.
        Bundle uv = request(WakewordToggleServiceTest.MODEL_FILE);
        // Each toggle is its own call followed by an idle; the model must survive both and still
        // detect afterwards.
        for (boolean disabled : new boolean[] {true, false}) {
            uv.putBoolean("UV.disable", disabled);
            assertEquals(1, call(1, uv).successes.size());
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bundle update = request(WakewordToggleServiceTest.MODEL_FILE);
        update.putString("request.locale", "en-US");
        // Raises the second stage's threshold to 80.
        update.putInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.getName(), 80);
        assertEquals(1, call(1, update).successes.size());
        shadowOf(Looper.getMainLooper()).idle();

        // Both stages read 0..800 ms, 560 ms of it tone: 70, enough for the middle stage's 60 and
        // the shipped 60, not for the new 80.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindService(new ComponentName(ClientApp.PACKAGE, ClientApp.PACKAGE + ".WakeupService"), new Binder());
        // 200 ms silence, two 280 ms tones 40 ms apart, then 400 ms silence: 1200 ms in all.
        TestPcm.feed(TestPcm.concat(TestPcm.silence(200), TestPcm.tone(280), TestPcm.silence(40), TestPcm.tone(280), TestPcm.silence(400)));
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        // Event bytes 6400 to 25600 are 200 ms to 800 ms at 32 bytes per millisecond.
        module.speak(module.getRecognizingModel(), RalneLorControllerTest.opaque(200 * 32, 800 * 32, 80), 90);
        shadowOf(Looper.getMainLooper()).idle();
        UtteranceProviderServiceTest.Receiver receiver = new UtteranceProviderServiceTest.Receiver();
        ClientApp.send(ClientApp.bind(UtteranceProviderService.class), "IUtteranceProviderService", 1, data -> {
            data.writeStrongBinder(receiver);
            data.writeTypedObject(new Bundle(), 0);
        });
        assertTrue(receiver.ready.await(15, TimeUnit.SECONDS));
        // The raised threshold makes the second stage reject the detection.
        assertFalse(receiver.metadata.getBoolean("algorithm.success"));
        WakewordToggleServiceTest.disable(toggle, enable);
    }

    @Test
    public void ralneLorQueryReportsTheModule() throws Exception {
        Bundle query = request("ralnelor");
        // Each key is asked for with an empty string; the answer fills it with the module's value
        // in that value's own type.
        for (String key : new String[] {"SVAVersion", "concurrency", "maxSoundModels"}) {
            query.putString(key, "");
        }
        Bundle answer = call(2, query).successes.get(0);
        SoundTriggerMiddlewareStandIn module = SoundTriggerMiddlewareStandIn.get();
        // The version text is derived from the module's implementer version through SVAVersion.
        assertEquals(SVAVersion.fromImplementerVersion(module.version).getDescription(),
                answer.getString("SVAVersion"));
        assertEquals(module.maxSoundModels, answer.getInt("maxSoundModels"));
        assertEquals(module.concurrentCapture, answer.getBoolean("concurrency"));
    }

    @Test
    public void requestWithoutTypeFails() throws Exception {
        ClientApp.Results results = call(2, new Bundle());
        assertTrue(results.successes.isEmpty());
        // A Bundle with no request.type gets no success and a failure with error.code -1.
        assertEquals(-1, results.failures.get(0).getInt("error.code"));
    }

    /**
     * Every request carries request.type; callers add the keys to set or query.
     */
    static Bundle request(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("request.type", type);
        return bundle;
    }

    private ClientApp.Results call(int code, Bundle bundle) throws Exception {
        ClientApp.Results results = new ClientApp.Results();
        // Writes the Bundle before the results binder, the opposite order from the provider's
        // calls. It returns without idling, so callers idle when the work is posted.
        ClientApp.send(binder, "IWakewordSettingsService", code, data -> {
            data.writeTypedObject(bundle, 0);
            data.writeStrongBinder(results);
        });
        return results;
    }
}
