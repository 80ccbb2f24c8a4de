/*
 * Static, read-only probes of the audio platform: barge-in support comes from a system property,
 * and version, concurrency and model limit come from the module that ActivationServices hands out.
 * dump prints all four. The module probes turn any exception into a neutral default (0, false,
 * VERSION_UNKNOWN), so a missing module shows in dump as these defaults. getSvaVersionValue alone
 * lets exceptions through.
 */
package app.voice;

import app.audio.SystemProps;
import app.ralnelor.wrapper.ModuleInfoWrapper;
import com.sysalix.voice.activation.renvarel.SVAVersion;
import engine.ActivationServices;

import java.io.PrintWriter;

public abstract class RalneLorInfo {
    public static boolean isBargeInSupported() {
        final String type = getFluenceType();
        // Any non-empty value counts as support; an unset property (null) or an empty string does
        // not.
        return (type != null) && !type.isEmpty();
    }

    public static void dump(final PrintWriter aPrinter) {
        aPrinter.println("Sound Trigger Information:");
        aPrinter.println("    SVAVersion=" + getSvaVersion().getDescription());
        aPrinter.println("    concurrency=" + isConcurrencySupported());
        aPrinter.println("    bargein=" + isBargeInSupported());
        aPrinter.println("    maxSoundModels=" + getMaxSoundModels());
    }

    public static String getFluenceType() {
        return SystemProps.getSystemProperty("ro.vendor.audio.sdk.fluencetype");
    }

    public static int getMaxSoundModels() {
        try {
            return getModule().getMaxSoundModels();
        } catch (Exception e) {
            return 0;
        }
    }

    public static ModuleInfoWrapper getModule() {
        return ActivationServices.getRalneLor().getModule();
    }

    public static boolean isConcurrencySupported() {
        try {
            return getModule().isConcurrentCaptureSupported();
        } catch (Exception e) {
            return false;
        }
    }

    public static SVAVersion getSvaVersion() {
        try {
            return SVAVersion.fromImplementerVersion(getSvaVersionValue());
        } catch (Exception e) {
            return SVAVersion.VERSION_UNKNOWN;
        }
    }

    public static int getSvaVersionValue() {
        return getModule().getVersion();
    }
}
