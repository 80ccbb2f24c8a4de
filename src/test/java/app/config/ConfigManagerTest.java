/*
 * Checks how configuration values resolve in four cases: the shipped config with its Default
 * fallback, a device file merged over it, a per-group file that setIntValue writes, and an
 * ActivationConfigManager with and without defaults. Lookups take a ConfigEntry and a typed key,
 * and the entry's second argument names the ContainerGroup searched. A value found nowhere comes
 * back as Integer.MIN_VALUE or null.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.audio.reader.AudioConstants;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.SmlConfigurationKey;
import com.sysalix.voice.activation.vad.DNNVAD;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sysalix.voice.activation.configuration.ModelSelector;

import voice.activation.store.ActivationConfigManager;
import xmlconfig.FileSource;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * Robolectric's application context, so the files dir and resources belong to the test run.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * No group, so lookups read the shipped values.
     */
    private static final ConfigEntry FS_MODEL =
            new ConfigEntry(null, "63ff0ae5", "en-US", "63ff0ae5_en-US_040");

    @Test
    public void loadsShippedConfigWithDefaultFallback() {
        // Building the manager loads the config; no separate load call follows.
        ConfigManager config = new ConfigManager(context);

        // The model's own container wins over Default; what it lacks comes from Default.
        assertEquals(65, config.getIntValue(FS_MODEL, ModelConfigurationKey.F_STAGE_KW_THRESHOLD));
        assertEquals(60, config.getIntValue(FS_MODEL, ModelConfigurationKey.S_STAGE_KW_THRESHOLD));
        assertEquals(0.5f, config.getFloatValue(FS_MODEL, ModelConfigurationKey.S_STAGE_UV_THRESHOLD), 0f);
        ConfigEntry common = new ConfigEntry(null, "63ff0ae5", null, "common");
        // The "common" container has no locale, so the entry passes null.
        assertEquals(2000, config.getIntValue(common, DeviceConfigurationKey.HISTORY_BUFFER_DURATION));
        // With sml_pdk as the model name, the lookup reads that container's ADA settings.
        assertEquals("party", config.getStringValue(new ConfigEntry(null, "63ff0ae5", null, "sml_pdk"),
                SmlConfigurationKey.ADA_NOISE_TYPE_VOP));
        // Missing everywhere: the not-set markers.
        assertEquals(Integer.MIN_VALUE, config.getIntValue(common, DeviceConfigurationKey.LIFT_AND_TALK_ID));
        // A string key missing from every container gives null, not an empty string.
        assertNull(config.getStringValue(FS_MODEL, ModelConfigurationKey.M_STAGE_KW_THRESHOLDS));
        // The VAD's command-end timeout is not set either: its 4000 ms default applies.
        assertEquals(4000 * AudioConstants.getBlockSamples(), new DNNVAD(config).getTimeoutSize());

        // The model catalog's pair resolved against the shipped group, and the client's keyword.
        assertEquals("63ff0ae5_en-US_040", config.getStringWithDefault("63ff0ae5", "en-US"));
        // hasKey returns the value stored for a package name, not a boolean.
        assertEquals("db4000a1", config.hasKey("com.sysalix.voiceassistant.reference"));
    }

    /** The device's own config file (the host's part), merged over the shipped asset at load. */
    @Test
    public void packageListedOnlyInTheDeviceConfigIsAdmitted() throws Exception {
        // The file goes at the fixed device path from ConfigPaths; its folders may not exist yet,
        // hence mkdirs.
        File vendor = new File(ConfigPaths.qvaConfigV4Path);
        vendor.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(vendor)) {
            // One ContainerGroup whose WhiteList container maps a package name to a value.
            w.write("<ContainerGroup name=\"device\"><Container name=\"WhiteList\">"
                    + "<Item name=\"com.example.deviceclient\" value=\"ab12\" type=\"STRING\"/>"
                    + "</Container></ContainerGroup>");
        }
        try {
            // The manager must be built after the file is written, since loading reads it.
            ConfigManager config = new ConfigManager(context);
            // The caller check (SignatureWhitelist) admits the hash this lookup gives.
            assertEquals("ab12", config.getStringByName("com.example.deviceclient"));
            // The shipped entry for the reference package still resolves, so the device file adds
            // to the shipped whitelist rather than replacing it.
            assertEquals("eb8685842aca2c8287154b24cea1d6ce8d0183d50451ecb2b0b8362bad6e983d",
                    config.getStringByName("com.sysalix.voiceassistant.reference"));
        } finally {
            // The file, then only folders left empty, so a host's own ones stay.
            for (File f = vendor; f.getParentFile() != null && f.delete(); f = f.getParentFile()) {
            }
        }
    }

    @Test
    public void groupSettingIsWrittenToItsFileAndReadBackFirst() throws Exception {
        // Group "grp" makes the setting per group, stored under filesDir/grp.
        ConfigEntry groupCommon = new ConfigEntry("grp", "63ff0ae5", null, "common");
        // This manager is dropped at once; only the written file carries the value to the reload.
        new ConfigManager(context).setIntValue(groupCommon, DeviceConfigurationKey.HISTORY_BUFFER_DURATION, 3000);

        File file = new File(context.getFilesDir(), "grp/qvaconfig_v4.xml");
        // Polls every 20 ms, for at most 5000 ms, until the file holds the closing tag, so a
        // half-written file is not read; on timeout the reload goes ahead anyway.
        long end = System.currentTimeMillis() + 5000;
        while (!(file.exists() && new String(Files.readAllBytes(file.toPath())).contains("</ContainerGroup>"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        ConfigManager reloaded = new ConfigManager(context);
        // The group file's 3000 is read before the shipped 2000.
        assertEquals(3000, reloaded.getIntValue(groupCommon, DeviceConfigurationKey.HISTORY_BUFFER_DURATION));
        // Other groups still read the platform value.
        assertEquals(2000, reloaded.getIntValue(new ConfigEntry("other", "63ff0ae5", null, "common"),
                DeviceConfigurationKey.HISTORY_BUFFER_DURATION));
    }

    @Test
    public void fallbackTakesVersionedDefaultsAndKeywordCategoryBeforeDefault() throws Exception {
        // Default holds a versioned pair of preTolerance items and an sml_pdk container, and group
        // kw has its own sml_pdk.
        File file = new File(context.getFilesDir(), "rules.xml");
        try (FileWriter w = new FileWriter(file)) {
            w.write("<ContainerGroup name=\"t\">"
                    + "<ContainerGroup name=\"Default\">"
                    + "<Container name=\"PDK_model_default\">"
                    + "<Item name=\"V4.KW.preTolerance\" value=\"4\" type=\"INTEGER\"/>"
                    + "<Item name=\"V5.KW.preTolerance\" value=\"5\" type=\"INTEGER\"/></Container>"
                    + "<Container name=\"sml_pdk\">"
                    + "<Item name=\"ADA.noise_type_vop\" value=\"party\" type=\"STRING\"/></Container>"
                    + "</ContainerGroup>"
                    + "<ContainerGroup name=\"kw\"><Container name=\"sml_pdk\">"
                    + "<Item name=\"ADA.noise_type_vop\" value=\"car\" type=\"STRING\"/></Container>"
                    + "</ContainerGroup></ContainerGroup>");
        }
        // true turns on the fallback to Default, which the plain manager below lacks.
        ActivationConfigManager store = new ActivationConfigManager(context, true);
        store.loadFile(new FileSource(file.getPath(), false), ModelSelector.Priority.LOW);

        // A model name ending "_V5" takes the V5 item, 5.
        assertEquals(5, store.getIntValue(new ConfigEntry(null, "kw", null, "m_en-US_V5"),
                ModelConfigurationKey.KW_PRE_TOLERANCE));
        // A name ending "_040" takes the V4 item, 4.
        assertEquals(4, store.getIntValue(new ConfigEntry(null, "kw", null, "m_en-US_040"),
                ModelConfigurationKey.KW_PRE_TOLERANCE));
        // kw has its own sml_pdk, so "car" wins over Default's "party".
        assertEquals("car", store.getStringValue(new ConfigEntry(null, "kw", null, "m"),
                SmlConfigurationKey.ADA_NOISE_TYPE_VOP));
        // Group "other" has no containers, so Default's value applies.
        assertEquals("party", store.getStringValue(new ConfigEntry(null, "other", null, "m"),
                SmlConfigurationKey.ADA_NOISE_TYPE_VOP));
        // Without defaults (a group's user file) nothing falls back.
        ActivationConfigManager plain = new ActivationConfigManager(context);
        // Loaded with IGNORE priority and no defaults, the same file gives null for "other".
        plain.loadFile(new FileSource(file.getPath(), false), ModelSelector.Priority.IGNORE);
        assertNull(plain.getStringValue(new ConfigEntry(null, "other", null, "m"),
                SmlConfigurationKey.ADA_NOISE_TYPE_VOP));
    }
}
