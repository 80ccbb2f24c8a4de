/*
 * Validates a client-info bundle and resolves which component should receive results. For an LLM
 * client that is this app's own package with LLMRecognitionService; otherwise the package and
 * class names must be in the bundle. validate fills the fields and, on failure, error, so the
 * getters are meaningful only after it has run.
 */
package app.training;

import android.os.Bundle;

import engine.ActivationServices;

import com.sysalix.voice.activation.llm.LLMRecognitionService;

import log.QvaLog;

public final class ClientInfoParser {
    public final Bundle config;

    public boolean forLlmClient;
    public String packageName;
    public String className;
    public Bundle error;

    public ClientInfoParser(Bundle config) {
        this.config = config;
    }

    /**
     * The message is the key followed by " is null", e.g. "ClientInfo.className is null".
     */
    public static Bundle buildErrorBundle(String str) {
        return ReplyUtils.createError(str + " is null");
    }

    public String getClassName() {
        return className;
    }

    public Bundle getError() {
        return error;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isForLlmClient() {
        return forLlmClient;
    }

    public boolean validate() {
        if (config == null) {
            error = buildErrorBundle("mConfiguration");
            return false;
        }
        // The assignment keeps the flag for isForLlmClient; a missing key reads as false.
        if ((forLlmClient = config.getBoolean("ClientInfo.forLLMClient", false))) {
            packageName = ActivationServices.getContext().getPackageName();
            className = LLMRecognitionService.class.getName();
            QvaLog.logDebug("mIsForLLMClient = " + forLlmClient + ",mPackageName = " + packageName + ",mClassName = " + className);
        } else {
            // Checks stop at the first missing value, so only one error is reported even when both
            // are missing.
            packageName = config.getString("ClientInfo.packageName");
            if (packageName == null) {
                error = buildErrorBundle("ClientInfo.packageName");
                return false;
            }
            className = config.getString("ClientInfo.className");
            if (className == null) {
                error = buildErrorBundle("ClientInfo.className");
                return false;
            }
        }
        return true;
    }
}
