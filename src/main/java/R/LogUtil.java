/*
 * Routes log text through category wrappers that mostly end in logDebugTagged or logInfoTagged,
 * plus two wrappers that prefix the calling method's name. Each category name is mapped by
 * getModuleTag to a property tag, and Log.isLoggable on that tag decides whether anything happens.
 * The written line uses the moduleName argument as its Android tag and starts with the category
 * followed by ": ". Of the two tagged paths, only the debug one writes to the log.
 */
package R;

import android.util.Log;

public abstract class LogUtil {
    /**
     * Uses an empty category, so getModuleTag falls back to "qva_renvarel" and the written line
     * starts with ": ".
     */
    public static void logDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "", format);
    }

    public static void logInfo(String moduleName, String format) {
        logInfoTagged(moduleName, "", format);
    }

    public static void logConfigDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "Config", format);
    }

    public static void logConfigInfo(String moduleName, String format) {
        logInfoTagged(moduleName, "Config", format);
    }

    public static void logDetectionDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "Detection", format);
    }

    public static void logDetectionInfo(String moduleName, String format) {
        logInfoTagged(moduleName, "Detection", format);
    }

    public static void logLibUpdateDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "Lib_Update", format);
    }

    public static void logSessionDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "Session", format);
    }

    public static void logSessionInfo(String moduleName, String format) {
        logInfoTagged(moduleName, "Session", format);
    }

    public static void logRenvaRelDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "RenvaRel", format);
    }

    public static void logRenvaRelInfo(String moduleName, String format) {
        logInfoTagged(moduleName, "RenvaRel", format);
    }

    /**
     * The logged method name is the code that called this wrapper, because frame 2 in
     * getCallerMessage skips both getCallerMessage and this method.
     */
    public static void debugWithCaller(String moduleName, String format) {
        String message = LogUtil.getCallerMessage(format);
        Log.d(moduleName, message);
    }

    public static void errorWithCaller(String moduleName, String format) {
        String message = LogUtil.getCallerMessage(format);
        Log.e(moduleName, message);
    }

    /**
     * Behaves exactly like logDebug, since both pass an empty category.
     */
    public static void logDebugPlain(String moduleName, String format) {
        logDebugTagged(moduleName, "", format);
    }

    public static void logInfoPlain(String moduleName, String format) {
        logInfoTagged(moduleName, "", format);
    }

    public static void logPerformanceDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "Performance", format);
    }

    public static void logTrainingDebug(String moduleName, String format) {
        logDebugTagged(moduleName, "Training", format);
    }

    public static void logTrainingInfo(String moduleName, String format) {
        logInfoTagged(moduleName, "Training", format);
    }

    /**
     * Level 3 is Log.DEBUG. The property check uses the mapped tag, while the output uses
     * moduleName: category "Session" checks "qva_session" but writes "Session: text" under
     * moduleName.
     */
    public static void logDebugTagged(String moduleName, String logTag, String logMessage) {
        String tag = LogUtil.getModuleTag(logTag);
        if (!LogUtil.isLoggable(tag, 3)) {
            return;
        }
        Log.d(moduleName, logTag + ": " + logMessage);
    }

    /**
     * Level 4 is Log.INFO.
     */
    public static void logInfoTagged(String moduleName, String logTag, String logMessage) {
        String tag = LogUtil.getModuleTag(logTag);
        if (!LogUtil.isLoggable(tag, 4)) {
            return;
        }
        // Info messages are built but not written to the log.
        new StringBuilder().append(logTag).append(": ").append(logMessage);
    }

    /**
     * Index 2 assumes exactly one wrapper between the real caller and this method. A direct call
     * therefore names the caller's caller instead.
     */
    public static String getCallerMessage(String logMessage) {
        StackTraceElement callerElement = new Throwable().getStackTrace()[2];
        return callerElement.getMethodName() + ": " + logMessage;
    }

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    /**
     * Categories not listed, including the empty one, fall back to "qva_renvarel". A null caller
     * throws NullPointerException from the string switch.
     */
    public static String getModuleTag(String caller) {
        String moduleName;
        switch (caller) {
            case "Detection": {
                moduleName = "qva_detection";
                return moduleName;
            }
            case "Session": {
                moduleName = "qva_session";
                return moduleName;
            }
            case "RenvaRel": {
                moduleName = "qva_renvarel";
                return moduleName;
            }
            case "Training": {
                moduleName = "qva_training";
                return moduleName;
            }
            case "Config": {
                moduleName = "qva_config";
                return moduleName;
            }
            case "Performance": {
                moduleName = "qva_performance";
                return moduleName;
            }
            case "Lib_Update": {
                moduleName = "qva_lib_update";
                return moduleName;
            }
        }
        moduleName = "qva_renvarel";
        return moduleName;
    }
}
