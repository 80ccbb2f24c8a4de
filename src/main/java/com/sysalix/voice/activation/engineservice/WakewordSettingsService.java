/*
 * Serves reads and writes of wake-word settings for a bound client, keyed by the category string
 * under "request.type". The service hands out a WakewordSettingsStubImpl binder. The get path
 * validates the bundle, picks device keys, platform capabilities or one model's keys by category,
 * and copies only the requested keys into a success bundle. The set path stores each supplied key
 * for the calling package. When a key that affects running recognition arrives, it posts
 * applyConfigChange to the main thread, which stops and restarts the caller's active detection
 * with the new values. The per-key helpers resolve the caller from the current binder transaction,
 * so they give the remote package only while a binder call is being handled.
 */
package com.sysalix.voice.activation.engineservice;

import app.voice.RalneLorInfo;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;

import aidl.ResultCallback;

import app.algorithm.OneVoiceAlgorithmManager;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;
import app.config.GroupConfig;

import app.training.ModelConfig;
import app.training.RecognitionController;
import app.training.ReplyUtils;
import app.training.RenvaRelSessionManager;
import app.training.WakewordSettingsStubImpl;

import app.renrilin.RenvaRelFileInfo;

import model.storage.RenvaRelStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import voice.client.ClientGroup;
import voice.client.ClientGroupRegistry;

public final class WakewordSettingsService extends Service {
    /**
     * Tag text that the set helpers put in front of their verbose log lines.
     */
    public static final String logTag = WakewordSettingsService.class.getSimpleName();
    /**
     * One stub per service object, and onBind returns that same instance to every binding client.
     */
    public final WakewordSettingsStubImpl binder = new WakewordSettingsStubImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only forwards to getParams, which always answers through reply with either an error or a
     * success bundle.
     */
    public static void handleGetParams(Bundle request, ResultCallback reply) {
        getParams(request, reply);
    }

    /**
     * Only forwards to setParams, which always answers through reply.
     */
    public static void handleSetParams(Bundle message, ResultCallback reply) {
        setParams(message, reply);
    }

    /**
     * Replies exactly once. It sends an error when the bundle or its "request.type" string is
     * missing, and otherwise a success bundle holding whatever the category lookup added, which
     * may be nothing.
     */
    public static void getParams(Bundle request, ResultCallback reply) {
        logDebug("getParams");
        if (request == null) {
            String errorMessage = "request is null";
            ReplyUtils.sendError(reply, errorMessage);
            QvaLog.logError(errorMessage);
            return;
        }
        String category = request.getString("request.type");
        if (category == null) {
            String errorMessage = "request.category is null";
            ReplyUtils.sendError(reply, errorMessage);
            QvaLog.logError(errorMessage);
            return;
        }
        QvaLog.logVerbose("getParams request = " + request);

        // The dispatcher is fetched on each request rather than held by the service.
        ConfigManager config = ActivationServices.getDispatcher();
        // The success bundle is created before the lookup so each helper adds its keys into it. An
        // unknown category, or a request naming no known key, still gets this bare success bundle.
        Bundle response = ReplyUtils.createSuccessBundle();
        getParamsByCategory(config, category, request, response);
        ReplyUtils.sendResultBundle(reply, response);
    }

    /**
     * "common" reads device keys in any letter case, and "ralnelor" reads platform
     * capabilities. A valid model file name reads that model's keys under the name from
     * getEncryptedName for it and the caller. Any other category leaves the response untouched.
     */
    public static void getParamsByCategory(ConfigManager sharedPrefs, String category, Bundle request, Bundle response) {

        logDebug("request.category=" + category);
        if ("common".equalsIgnoreCase(category)) {
            getDeviceConfigValues(sharedPrefs, category, request, response);
        } else if ("ralnelor".equalsIgnoreCase(category)) {
            getRalneLorParams(request, response);
        } else if (RenvaRelFileInfo.validateFileName(category)) {
            // The stored key is derived from the file name together with the calling package.
            // setParamsByCategory uses the same derivation, so reads and writes of a model's keys
            // meet under one name.
            getModelConfigValues(sharedPrefs, new RenvaRelFileInfo(category, getCallingPackageName()).getEncryptedName(),
                    request, response);
        }
    }

    /**
     * Reads each model key the request names, under the caller's entry for this model and the
     * request's locale. A key is read once for each type test it passes, and a later put replaces
     * an earlier one under the same name.
     */
    public static void getModelConfigValues(ConfigManager config, String category, Bundle request, Bundle response) {
        // The locale may be absent, and then null goes into each ConfigEntry, as it does for
        // device keys.
        String locale = request.getString("request.locale");
        for (ModelConfigurationKey modelConfigurationKey : ModelConfigurationKey.values()) {
            if (modelConfigurationKey.getType().isInteger()) {
                getIntValue(config, category, locale, request, modelConfigurationKey, response);
            }
            if (modelConfigurationKey.getType().isString()) {
                getStringValue(config, category, locale, request, modelConfigurationKey, response);
            }
            if (modelConfigurationKey.getType().isBoolean()) {
                getBooleanValue(config, category, locale, request, modelConfigurationKey, response);
            }
            if (modelConfigurationKey.getType().isFloat()) {
                getFloatValue(config, category, locale, request, modelConfigurationKey, response);
            }
        }
        // Report the preferred client's UV setting only if it was requested.
        if (request.containsKey("UV.disable")){
            String callerName = getCallingPackageName();
            ClientGroupRegistry clientGroupRegistry = ActivationServices.getSettings();
            // getGroup can give null for a caller with no group, and then "UV.disable" is left out
            // of the response rather than reported as false.
            ClientGroup clientGroup = clientGroupRegistry.getGroup(callerName);
            
            if (clientGroup != null){
                // The value reported is the preferred client's getEnabled result, the same flag
                // that setModelParams compares against and applyConfigChange writes.
                response.putBoolean("UV.disable", clientGroup.getPreferredClient().getEnabled());
            }
        }
    }

    /**
     * Device keys are read with a null locale. The category is the caller's "common" string in
     * whatever letter case it was sent, passed unchanged into each ConfigEntry.
     */
    public static void getDeviceConfigValues(ConfigManager config, String category, Bundle request, Bundle response) {
        for (DeviceConfigurationKey deviceConfigurationKey : DeviceConfigurationKey.values()) {
            if (deviceConfigurationKey.getType().isInteger()) {
                getIntValue(config, category, null, request, deviceConfigurationKey, response);
            }
            if (deviceConfigurationKey.getType().isString()) {
                getStringValue(config, category, null, request, deviceConfigurationKey, response);
            }
            if (deviceConfigurationKey.getType().isBoolean()) {
                getBooleanValue(config, category, null, request, deviceConfigurationKey, response);
            }
            if (deviceConfigurationKey.getType().isFloat()) {
                getFloatValue(config, category, null, request, deviceConfigurationKey, response);
            }
        }
    }

    /**
     * Answers only the capability keys named in the request. While getStatusInfo returns null it
     * answers none of them, so the caller gets an empty success bundle.
     */
    public static void getRalneLorParams(Bundle request, Bundle response) {
        RenvaRelSessionManager audioPipeline = ActivationServices.getAudioPipeline();
        if (audioPipeline.getStatusInfo() == null) {
            return;
        }
        String ralneLorKey;
        String ralneLorValue;
        if (request.containsKey("SVAVersion")) {
            ralneLorKey = "SVAVersion";
            // Each capability is answered only when its key is present; the value the request
            // holds under that key is ignored.
            ralneLorValue = RalneLorInfo.getSvaVersion().getDescription();
            response.putString(ralneLorKey, ralneLorValue);
            logDebug(formatResponse(ralneLorKey, ralneLorValue));
        }
        if (request.containsKey("concurrency")) {
            ralneLorKey = "concurrency";
            boolean isConcurrencySupported = RalneLorInfo.isConcurrencySupported();
            response.putBoolean(ralneLorKey, isConcurrencySupported);
            logDebug(formatResponse(ralneLorKey, Boolean.toString(isConcurrencySupported)));
        }
        if (request.containsKey("bargein")) {
            ralneLorKey = "bargein";
            boolean isBargeInSupported = RalneLorInfo.isBargeInSupported();
            response.putBoolean(ralneLorKey, isBargeInSupported);
            logDebug(formatResponse(ralneLorKey, Boolean.toString(isBargeInSupported)));
        }
        if (request.containsKey("maxSoundModels")) {
            ralneLorKey = "maxSoundModels";
            int maxModels = RalneLorInfo.getMaxSoundModels();
            response.putInt(ralneLorKey, maxModels);
            logDebug(formatResponse(ralneLorKey, Integer.toString(maxModels)));
        }
    }

    /**
     * Reads one int key for the caller if the request names it. Integer.MIN_VALUE from the
     * ConfigManager means no value: a stored 5 is put as 5, while an unset key is left out of the
     * response but is still logged as -2147483648.
     */
    public static void getIntValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery intConfigKey, Bundle response) {
        QvaLog.logVerbose("getIntValue key=" + intConfigKey.getName() + " locale = " + locale);
        if (request.containsKey(intConfigKey.getName())) {
            String packageName = getCallingPackageName();
            // The string that hasKey returns for the caller becomes the second ConfigEntry field,
            // beside package, locale and category. The set helpers build the same four-field
            // entry.
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            int intValue = config.getIntValue(info, intConfigKey);
            if (intValue != Integer.MIN_VALUE) {
                response.putInt(intConfigKey.getName(), intValue);
            }
            logDebug(formatResponse(intConfigKey.getName(), Integer.toString(intValue)));
        }
    }

    /**
     * Has no sentinel check, so whatever float the ConfigManager returns for an unset key is still
     * put into the response.
     */
    public static void getFloatValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery floatConfigKey, Bundle response) {
        QvaLog.logVerbose("getFloatValue key=" + floatConfigKey.getName() + " locale = " + locale);
        if (request.containsKey(floatConfigKey.getName())) {
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            float floatValue = config.getFloatValue(info, floatConfigKey);
            response.putFloat(floatConfigKey.getName(), floatValue);
            logDebug(formatResponse(floatConfigKey.getName(), Float.toString(floatValue)));
        }
    }

    /**
     * Likewise puts the returned boolean unconditionally, so an unset key still appears in the
     * response with the ConfigManager's result.
     */
    public static void getBooleanValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery booleanConfigKey, Bundle response) {

        QvaLog.logVerbose("getBooleanValue key=" + booleanConfigKey.getName() + " locale = " + locale);
        if (request.containsKey(booleanConfigKey.getName())) {
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            boolean booleanValue = config.getBooleanValue(info, booleanConfigKey);
            response.putBoolean(booleanConfigKey.getName(), booleanValue);
            logDebug(formatResponse(booleanConfigKey.getName(), Boolean.toString(booleanValue)));
        }
    }

    public static void getStringValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery stringConfigKey, Bundle response) {
        QvaLog.logVerbose("getStringValue key=" + stringConfigKey.getName() + " locale = " + locale);
        if (request.containsKey(stringConfigKey.getName())) {
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            String stringValue = config.getStringValue(info, stringConfigKey);
            // A null string counts as unset and is left out, though the log line still shows it as
            // "null".
            if (stringValue != null) {
                response.putString(stringConfigKey.getName(), stringValue);
            }
            logDebug(formatResponse(stringConfigKey.getName(), stringValue));
        }
    }

    /**
     * Validates in the same way as getParams and stores the values. It then replies with success
     * without waiting for any restart, which runs later on the main thread.
     */
    public static void setParams(Bundle message, ResultCallback reply) {
        logDebug("setParams");
        if (message == null) {
            String errorMessage = "settingsToChange is null";
            ReplyUtils.sendError(reply, errorMessage);
            QvaLog.logError(errorMessage);
            return;
        }
        String category = message.getString("request.type");
        if (category == null) {
            String errorMessage = "request.category is null";
            ReplyUtils.sendError(reply, errorMessage);
            QvaLog.logError(errorMessage);
            return;
        }
        QvaLog.logVerbose("setParams settingsToChange = " + message);

        ConfigManager sharedPrefs = ActivationServices.getDispatcher();
        setParamsByCategory(sharedPrefs, category, message);
        ReplyUtils.sendSuccess(reply);
    }

    /**
     * Only the exact lowercase "common" selects device keys here, while the read path ignores
     * case, and "ralnelor" values cannot be set. An unmatched category changes nothing, but
     * setParams still replies with success.
     */
    public static void setParamsByCategory(ConfigManager sharedPrefs, String category, Bundle settingsToChange) {

        logDebug("request.category=" + category);
        if ("common".equals(category)) {
            setDeviceConfigValues(sharedPrefs, category, settingsToChange);
        } else if (RenvaRelFileInfo.validateFileName(category)) {
            setModelParams(sharedPrefs, new RenvaRelFileInfo(category, getCallingPackageName()).getEncryptedName(),
                    settingsToChange);
        }
    }

    /**
     * Stores every supplied model key for the caller under the derived model name and locale, then
     * decides whether running recognition must restart. A restart follows when any supplied key is
     * other than TRAINING_THRESHOLD and UNKNOWN, or when "UV.disable" differs from the preferred
     * client's current flag.
     */
    public static void setModelParams(ConfigManager config, String category, Bundle request) {
        boolean isUserEnoughConfigChanged = false;
        Boolean isTurnOnClientModels = null;
        String locale = request.getString("request.locale");
        QvaLog.logVerbose("locale = " + locale);
        for (ModelConfigurationKey modelConfigurationKey : ModelConfigurationKey.values()) {
            if (modelConfigurationKey.getType().isInteger()) {
                setIntValue(config, category, locale, request, modelConfigurationKey);
            }
            if (modelConfigurationKey.getType().isString()) {
                setStringValue(config, category, locale, request, modelConfigurationKey);
            }
            if (modelConfigurationKey.getType().isBoolean()) {
                setBooleanValue(config, category, locale, request, modelConfigurationKey);
            }
            if (modelConfigurationKey.getType().isFloat()) {
                setFloatValue(config, category, locale, request, modelConfigurationKey);
            }
            // Presence alone sets the flag, not a changed value, so resending an unchanged key
            // still schedules a restart. For example, a request holding only TRAINING_THRESHOLD is
            // stored but schedules none.
            if (hasModelConfigKey(request, modelConfigurationKey)) {
                isUserEnoughConfigChanged = true;
            }
        }
        if (request.containsKey("UV.disable")){
            // isTurnOnClientModels stays null when "UV.disable" is absent, and applyConfigChange
            // then leaves the preferred client's UV setting as it is.
            isTurnOnClientModels = request.getBoolean("UV.disable");
            // Resolved while still on the binder thread, the same package whose group
            // applyConfigChange later updates.
            String packageName = getCallingPackageName();
            ClientGroupRegistry clientGroupRegistry = ActivationServices.getSettings();
            ClientGroup clientGroup = clientGroupRegistry.getGroup(packageName);
            
            if (clientGroup != null) {
                // also when both are different
                boolean UvDisable = clientGroup.getPreferredClient().getEnabled();
                // Added to the flag set by the loop above, so changes to other model keys still
                // schedule a restart when "UV.disable" equals the current value.
                isUserEnoughConfigChanged |= isTurnOnClientModels != UvDisable;
            }
        }
        // category here is the derived model name. applyConfigChange uses it to pick which
        // keyword-stage values to refresh and which sound models to restart.
        if (isUserEnoughConfigChanged) {
            scheduleConfigUpdate(category, isTurnOnClientModels);
        }
    }

    /**
     * Same storing loop as setModelParams, with a null locale. Only the five keys accepted by
     * hasDeviceConfigKey schedule a restart, so a request holding only other device keys stores
     * them and leaves recognition alone.
     */
    public static void setDeviceConfigValues(ConfigManager config, String category, Bundle request) {
        boolean isUserEnoughConfigChanged = false;
        for (DeviceConfigurationKey deviceConfigurationKey : DeviceConfigurationKey.values()) {
            if (deviceConfigurationKey.getType().isInteger()) {
                setIntValue(config, category, null, request, deviceConfigurationKey);
            }
            if (deviceConfigurationKey.getType().isString()) {
                setStringValue(config, category, null, request, deviceConfigurationKey);
            }
            if (deviceConfigurationKey.getType().isBoolean()) {
                setBooleanValue(config, category, null, request, deviceConfigurationKey);
            }
            if (deviceConfigurationKey.getType().isFloat()) {
                setFloatValue(config, category, null, request, deviceConfigurationKey);
            }
            if (hasDeviceConfigKey(request, deviceConfigurationKey)) {
                isUserEnoughConfigChanged = true;
            }
        }
        if (isUserEnoughConfigChanged) {
            // A null name restarts every active model of the caller's group, and a null flag keeps
            // the preferred client's UV-disabled flag.
            scheduleConfigUpdate(null,null);
        }
    }

    /**
     * pendingState is a derived model name or null and is passed to applyConfigChange unchanged.
     * Tasks posted by successive calls run in posting order on the main looper.
     */
    public static void scheduleConfigUpdate(String pendingState,Boolean isTurnOnClientModels) {
        // The caller is resolved here, then the change is applied on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // Resolved before posting, because on the main thread Binder.getCallingUid would no longer
        // report the remote caller.
        String packageName = getCallingPackageName();
        handler.post(() -> applyConfigChange(packageName,isTurnOnClientModels, pendingState));
    }

    /**
     * Maps the uid of the current binder transaction to a package name. Outside a transaction the
     * uid is this process's own, and getNameForUid returns null for an unknown uid.
     */
    public static String getCallingPackageName() {
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    // Apply recently changed configuration
    // This method introduces a brief pause in voice recognition
    // and restarts recognition using the updated configuration.
    public static void applyConfigChange(String packageName,Boolean isTurnOnClientModels, String pendingState) {
        // A caller with no registered group is ignored here: its values stay stored, but nothing
        // is changed or restarted.
        ClientGroupRegistry clientGroupRegistry = ActivationServices.getSettings();
        ClientGroup clientGroup = clientGroupRegistry.getGroup(packageName);
        if (clientGroup == null) {
            return;
        }
        // Update the preferred client's UV setting, when the caller sent one
        if (isTurnOnClientModels != null)
            clientGroup.getPreferredClient().setEnabled(isTurnOnClientModels);
        ConfigManager platformConfig =
                ActivationServices.getDispatcher();
        // The branch depends on whether the ConfigManager holds a platform key for the group's
        // name. With one, the group's detection task is restarted as a whole, and only while
        // recognition is active for it; without one, each active sound model of the group is
        // restarted one by one.
        if (platformConfig.hasPlatformKey(clientGroup.getGroupName())) {
            RecognitionController host =
                    ActivationServices.getRecognitionHost();
            if (host.isRecognitionActive(clientGroup)) {
                // The group's UUID identifies the detection task both when turning it off and when
                // turning it on again.
                UUID sessionId = clientGroup.getUuid();
                OneVoiceAlgorithmManager runner = host.getRunner();
                // The task is released, not only stopped: the session's model data was dropped
                // after the last start (releaseClient), and a new task reads it back from the
                // group's stored files.
                runner.turnOffDetection(sessionId);
                // The keyword-stage refresh is skipped after a device-key change, where
                // pendingState is null, and when the session has no keyword stage.
                if (pendingState != null && clientGroup.getSession().getKeywordStage() != null) {
                    // The caller's own values for this model, as setModelParams stored them, go
                    // into the session's keyword stage, so the new task starts with them. A caller
                    // that has stored none (only "UV.disable" sent) has no group config here.
                    ConfigEntry entry = new ConfigEntry(packageName, platformConfig.hasKey(packageName),
                            clientGroup.getLocale(), pendingState);
                    GroupConfig callerConfig = platformConfig.getGroup(packageName, true);
                    Bundle values = clientGroup.getSession().getKeywordStage().getBundle();
                    for (ModelConfigurationKey key : new ModelConfigurationKey[] {ModelConfigurationKey.S_STAGE_KW_THRESHOLD,
                            ModelConfigurationKey.KW_PRE_TOLERANCE, ModelConfigurationKey.KW_POST_TOLERANCE}) {
                        // Only these three int keys are copied. Integer.MIN_VALUE, whether from a
                        // missing group config or returned for an unset key, leaves the stage's
                        // existing value in place: a stored threshold of 60 replaces the stage
                        // value, while an unset post-tolerance keeps the old one.
                        int value = callerConfig == null ? Integer.MIN_VALUE : callerConfig.getIntValue(entry, key);
                        if (value != Integer.MIN_VALUE) {
                            values.putInt(key.getKey(), value);
                        }
                    }
                }
                // If the new task is accepted, the client is released and the group is reloaded
                // through the model updater; if the start is refused, turnOff is called for the
                // group instead.
                if (runner.turnOnDetection(sessionId, clientGroup.getSession(),
                        ActivationServices.getRecordingController()).isAccepted()) {
                    host.releaseClient(clientGroup);
                    ActivationServices.getModelUpdater().loadGroup(clientGroup, true);
                } else {
                    host.turnOff(clientGroup);
                }
            }
        } else {
            RenvaRelSessionManager audioPipeline =
                    ActivationServices.getAudioPipeline();

            // collect the active models first, then restart them
            Collection<BigRenvaRel> soundModelsCollection =
                    clientGroup.getSoundModels().values();
            ArrayList<BigRenvaRel> soundModels = new ArrayList<>();
            for (BigRenvaRel model : soundModelsCollection) {
                // A null pendingState, from a device-key change, selects every model of the group.
                // Otherwise only the model whose getCryptPrettyName equals the derived name is
                // selected, and in either case only while the pipeline reports it active.
                if (pendingState == null || model.getCryptPrettyName().equals(pendingState)){
                    if (audioPipeline.isActive(model.getRenvaRelKey())) {
                        soundModels.add(model);
                    }
                }
                
            }
            for (BigRenvaRel model : soundModels) {
                QvaLog.logNotice("configuration changed and take effect immediately");
                QvaLog.logVerbose(
                        "configuration changed and take effect immediately for "
                                + model.getRenvaRelFileName());
                // Each model is turned off before its configuration is rebuilt from the model
                // itself and it is turned on again. It is then saved, so the stored copy carries
                // the new configuration bundle.
                audioPipeline.turnOff(model.getRenvaRelKey());
                ModelConfig config = new ModelConfig(model);
                config.loadFromModel();
                Bundle configBundle = config.toBundle();
                model.setRenvaRelConfiguration(configBundle);
                audioPipeline.turnOn(model, ActivationServices.getRecorder());
                RenvaRelStorage modelStore = ActivationServices.getModelStore();
                modelStore.saveModel(model);
            }
        }
    }

    /**
     * Stores the request's string for this key under the caller's entry. A key present with a
     * non-string value reaches the ConfigManager as null, since Bundle.getString returns null for
     * it.
     */
    public static void setStringValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery stringConfigKey) {
        String configValue;
        String configKey;
        if (request.containsKey(stringConfigKey.getName())) {
            configKey = stringConfigKey.getName();
            configValue = request.getString(configKey);
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            QvaLog.logVerbose(logTag+"setStringValue info = " + info.toString() + "," + packageName + "," + pendingState + "," + locale + "," + category);
            config.setStringValue(info, stringConfigKey, configValue);
            logDebug(formatRequest(configKey, configValue));
        }

    }

    /**
     * Bundle.getBoolean yields false for a value that is not a boolean, so a mistyped value is
     * stored as false.
     */
    public static void setBooleanValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery booleanConfigKey) {
        boolean configValue;
        String configKey;
        if (request.containsKey(booleanConfigKey.getName())) {
            configKey = booleanConfigKey.getName();
            configValue = request.getBoolean(configKey);
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            QvaLog.logVerbose(logTag+"setBooleanValue info = " + info.toString() + "," + packageName + "," + pendingState + "," + locale + "," + category);
            config.setBooleanValue(info, booleanConfigKey, configValue);
            logDebug(formatRequest(configKey, Boolean.toString(configValue)));
        }
    }

    /**
     * Bundle.getInt yields 0 for a value that is not an int, so a long sent under an int key is
     * stored as 0.
     */
    public static void setIntValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery intConfigKey) {
        String configKey;
        int configValue;
        if (request.containsKey(intConfigKey.getName())) {
            configKey = intConfigKey.getName();
            configValue = request.getInt(configKey);
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            QvaLog.logVerbose(logTag+"setIntValue info = " + info.toString() + "," + packageName + "," + pendingState + "," + locale + "," + category);
            config.setIntValue(info, intConfigKey, configValue);
            logDebug(formatRequest(configKey, Integer.toString(configValue)));
        }
    }

    /**
     * Bundle.getFloat likewise yields 0.0 for a value of another type, so a double sent for a
     * float key is stored as 0.0.
     */
    public static void setFloatValue(ConfigManager config, String category, String locale, Bundle request,
            ConfigQuery floatConfigKey) {
        float configValue;
        String configKey;
        if (request.containsKey(floatConfigKey.getName())) {
            configKey = floatConfigKey.getName();
            configValue = request.getFloat(configKey);
            String packageName = getCallingPackageName();
            String pendingState = config.hasKey(packageName);
            ConfigEntry info = new ConfigEntry(packageName, pendingState, locale, category);
            QvaLog.logVerbose(logTag+"setFloatValue info = " + info.toString() + "," + packageName + "," + pendingState + "," + locale + "," + category);
            config.setFloatValue(info, floatConfigKey, configValue);
            logDebug(formatRequest(configKey, Float.toString(configValue)));
        }
    }

    /**
     * True when the request names a model key other than TRAINING_THRESHOLD or UNKNOWN. Those two
     * are still stored, but on their own they never schedule a restart.
     */
    public static boolean hasModelConfigKey(Bundle request, ModelConfigurationKey modelConfigurationKey) {
        return (request.containsKey(modelConfigurationKey.getName()) &&
                !(ModelConfigurationKey.TRAINING_THRESHOLD.equals(modelConfigurationKey)||
                  ModelConfigurationKey.UNKNOWN.equals(modelConfigurationKey)));
    }

    /**
     * Only S_STAGE_BYPASS, the two UV anti-spoof keys, and the history-buffer and pre-roll
     * durations count. Other device keys in the request are stored without a restart.
     */
    public static boolean hasDeviceConfigKey(Bundle request, DeviceConfigurationKey deviceConfigurationKey) {
        return (request.containsKey(deviceConfigurationKey.getName())
                && (DeviceConfigurationKey.S_STAGE_BYPASS.equals(deviceConfigurationKey)
                        || DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD.equals(deviceConfigurationKey)
                        || DeviceConfigurationKey.UV_ANTISPOOF_ENABLE.equals(deviceConfigurationKey)
                        || DeviceConfigurationKey.HISTORY_BUFFER_DURATION.equals(deviceConfigurationKey)
                        || DeviceConfigurationKey.PRE_ROLL_DURATION.equals(deviceConfigurationKey)));
    }

    /**
     * Log text of the form request[key] = value, while formatResponse below gives response[key] =
     * value for reads.
     */
    public static String formatRequest(String key, String value) {
        return "request[" + key + "] = " + value;
    }

    public static String formatResponse(String key, String value) {
        return "response[" + key + "] = " + value;
    }

    /**
     * Debug messages in this class are written at verbose level.
     */
    public static void logDebug(String message) {
        QvaLog.logVerbose(message);
    }
}
