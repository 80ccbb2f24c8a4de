/*
 * Bound Android service that reads and writes voice-recognition tuning values in the shared
 * configuration store, and enables, disables or removes recognition for enrolled users. The binder
 * reaches the instance methods through the static access methods. All state lives in Components
 * (configuration store, user manager, global state) and the singleton loop controller rather than
 * in this class. Locale-specific values use a SettingsKey built from the locale's user model key,
 * and only one of two configuration keys is written, chosen by that model key's type. Common
 * values use a fixed "common" key, and their setters write both the legacy and the newer key.
 * Changes that affect running detection post a controller stop/start to the main looper.
 */
package com.sysalix.voice.activation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sysalix.voice.activation.configuration.v3.LegacyConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;

import common.Components;
import common.RequestCallback;

import config.ConfigurationKey;
import config.ConfigurationStore;
import config.SettingsKey;

import engine.StartResult;

import impl.CallbackHelper;
import impl.UVRSettingsBinder;
import impl.VoiceActivationController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import log.QvaLog;

import model.ModelKey;

public class UVRSettingsService extends Service {

    /**
     * Built around this service instance; onBind returns this same object to every client.
     */
    public final UVRSettingsBinder binder = new UVRSettingsBinder(this);

    /**
     * Shared singleton obtained once at construction; every start, stop and reload in this class
     * goes through it.
     */
    public final VoiceActivationController loopController = VoiceActivationController.getInstance();

    /**
     * Handler on the main looper; the controller stop in removeUvrModelImpl and the restart in
     * processSetParameters are posted here rather than run on the calling thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /* Static entry points used by the settings binder. */

    public static Handler accessMainHandler(UVRSettingsService service) {
        return service.mainHandler;
    }

    public static void accessDisableUvrImpl(UVRSettingsService service, String userId, RequestCallback callback) {
        service.disableUvrImpl(userId, callback);
    }

    public static float accessAntiSpoofThreshold(UVRSettingsService service) {
        return service.getAntiSpoofThreshold();
    }

    /**
     * Returns a raw List whose elements are the Bundles built by getEnrolledUsersImpl.
     */
    public static List accessEnrolledUsers(UVRSettingsService service) {
        return service.getEnrolledUsersImpl();
    }

    public static String accessBuildSettingsKey(UVRSettingsService service, String dataProvider, String key) {
        return service.buildSettingsKey(dataProvider, key);
    }

    public static float accessKeyphraseConfidenceLevel(UVRSettingsService service, Locale locale) {
        return service.getKeyphraseConfidenceLevel(locale);
    }

    public static String accessStringSetting(UVRSettingsService service, String dp_pkg) {
        return service.getStringSetting(dp_pkg);
    }

    public static float accessSecondStageThreshold(UVRSettingsService service, Locale locale) {
        return service.getSecondStageThreshold(locale);
    }

    public static float accessSvaUvWeight(UVRSettingsService service, Locale locale) {
        return service.getSvaUvWeight(locale);
    }

    public static int accessTrainingPostRollPadding(UVRSettingsService service) {
        return service.getTrainingPostRollPadding();
    }

    public static float accessTrainingThreshold(UVRSettingsService service, Locale locale) {
        return service.getTrainingThreshold(locale);
    }

    public static float accessUserConfidenceLevel(UVRSettingsService service, Locale locale) {
        return service.getUserConfidenceLevel(locale);
    }

    public static int accessUtteranceTrainingTimeout(UVRSettingsService service) {
        return service.getUtteranceTrainingTimeout();
    }

    public static boolean accessAntiSpoofEnabled(UVRSettingsService service) {
        return service.isAntiSpoofEnabled();
    }

    public static void accessResetUvrState(UVRSettingsService service) {
        service.resetUvrState();
    }

    public static boolean accessProcessSetParameters(UVRSettingsService service, Bundle values) {
        return service.processSetParameters(values);
    }

    public static boolean accessRemoveUvrModelImpl(UVRSettingsService service, String userInfo) {
        return service.removeUvrModelImpl(userInfo);
    }

    /**
     * First stage key phrase detection confidence level threshold.
     *
     * @param locale the key phrase locale associated with the settings.
     * @return current first stage key phrase detection confidence level
     */
    public final float getKeyphraseConfidenceLevel(Locale locale) {

        // The store holds this threshold as an int that is widened to float here, so a stored 65
        // comes back as 65.0.
        float confidenceLevel = getLocalizedIntSetting(locale, LegacyConfigurationKey.KEYPHRASE_CONFIDENCE_LEVEL,
                ModelConfigurationKey.F_STAGE_KW_THRESHOLD);

        QvaLog.logDebug("getKeyphraseConfidenceLevel() = " + confidenceLevel);

        return confidenceLevel;
    }

    /**
     * Second stage user voice recognition confidence score threshold.
     *
     * @param locale the key phrase locale associated with the settings.
     * @return current second stage user voice recognition confidence score
     */
    public final float getSecondStageThreshold(Locale locale) {
        // Read through the float path, unlike the first-stage values, so fractional thresholds
        // survive the round trip.
        float secondStageThreshold = getLocalizedFloatSetting(locale,
                LegacyConfigurationKey.DEFAULT_UVR_THRESHOLD,
                ModelConfigurationKey.S_STAGE_UV_THRESHOLD);

        QvaLog.logDebug("getSecondStageThreshold() = " + secondStageThreshold);

        return secondStageThreshold;
    }

    /**
     * First stage user voice recognition confidence score threshold.
     *
     * @param locale the key phrase locale associated with the settings.
     * @return current first stage user voice recognition confidence score
     */
    public final float getUserConfidenceLevel(Locale locale) {
        // Shares the int storage path with the keyphrase level, so any fraction passed to
        // setUserConfidenceLevel was already truncated before storage.
        float confidenceLevel = getLocalizedIntSetting(locale,
                LegacyConfigurationKey.DEFAULT_USER_CONFIDENCE_THRESHOLD,
                ModelConfigurationKey.F_STAGE_UV_THRESHOLD);

        QvaLog.logDebug("getUserConfidenceLevel() = " + confidenceLevel);

        return confidenceLevel;
    }

    /**
     * Weight used to combine SVA and UVR confidence scores.
     *
     * @param locale the key phrase locale associated with the settings.
     * @return the current SVA/UV weight
     */
    public final float getSvaUvWeight(Locale locale) {
        // Stored as a float under the same locale-specific SettingsKey as the stage thresholds.
        float svaUvWeight = getLocalizedFloatSetting(
                locale,
                LegacyConfigurationKey.SVA_UV_WEIGHT,
                ModelConfigurationKey.UV_SVA_UV_WEIGHT);

        QvaLog.logDebug("getSvaUvWeight = " + svaUvWeight);

        return svaUvWeight;
    }

    /**
     * Whether or not anti-spoofing is enabled
     *
     * @return whether anti-spoofing is enabled
     */
    public final boolean isAntiSpoofEnabled() {
        // Reads only the legacy key under the common settings key, although setAntiSpoofEnabled
        // writes both the legacy and the device key.
        boolean enabled = Components.getConfigurationStore().getBoolean(
                createCommonSettingsKey(), LegacyConfigurationKey.DEFAULT_ANTISPOOF_ENABLED);

        QvaLog.logDebug("isAntiSpoofEnabled = " + enabled);

        return enabled;
    }

    /**
     * the anti-spoofing threshold value
     *
     * @return the threshold of anti-spoofing
     */
    public final float getAntiSpoofThreshold() {
        // Like isAntiSpoofEnabled, reads only the legacy key of the two that setAntiSpoofThreshold
        // writes.
        float threshold = Components.getConfigurationStore().getFloat(
                createCommonSettingsKey(), LegacyConfigurationKey.DEFAULT_ANTISPOOF_THRESHOLD);

        QvaLog.logDebug("getAntiSpoofThreshold = " + threshold);

        return threshold;
    }

    /**
     * Wraps one user id under "UserInfo.id"; getEnrolledUsersImpl builds one such Bundle per
     * enrolled user.
     */
    public final Bundle buildUserInfoBundle(String user) {
        Bundle b = new Bundle();
        b.putString("UserInfo.id", user);
        return b;
    }

    public static boolean isAlexaAppInstalled() {
        // Classifies the model key currently active in global state; getIntSetting uses the result
        // to choose which of its two keys to read.
        return isAlexaAppPackage(Components.getState().getActiveModelKey());
    }

    public static boolean isAlexaAppPackage(String packageName) {
        // True only when a ModelKey built from the given string and the fixed package constant
        // reports type 0; the localized getters and setters use this to pick their first
        // configuration key over the second.
        return new ModelKey(packageName, "com.amazon.dee.app").getType() == 0;
    }

    public final SettingsKey createCommonSettingsKey() {
        // The store's context for the fixed package becomes part of every settings key; common
        // settings carry no language tag and use the "common" model context.
        String pkg = getStringSetting("com.amazon.dee.app");
        return new SettingsKey("com.amazon.dee.app", pkg, null, "common");
    }

    public final void setLocalizedIntSetting(Locale locale, ConfigurationKey alexaConfKey,
            ConfigurationKey deviceConfKey, int value) {
        ConfigurationStore dataReporter = Components.getConfigurationStore();
        // Resolve the user model key for this locale; without one the write is skipped silently,
        // so nothing is stored for that locale.
        String key = getLocaleUserKey(locale);
        if (null == key) {
            return;
        }

        // The key combines package, store context, the locale's BCP 47 tag and the model's
        // context, so each locale and model pair gets its own stored value.
        SettingsKey skey = new SettingsKey("com.amazon.dee.app", getStringSetting("com.amazon.dee.app"),
                locale.toLanguageTag(), new ModelKey(key, "com.amazon.dee.app").getModelContext());
        boolean isAlexaApp = isAlexaAppPackage(key);

        // Only one of the two configuration keys is written, chosen by the model key's type; the
        // common setters write both instead.
        dataReporter.setInt(skey, isAlexaApp ? alexaConfKey : deviceConfKey, value);
    }

    public final void setLocalizedFloatSetting(Locale locale, ConfigurationKey alexaConfKey,
            ConfigurationKey deviceConfKey, float value) {
        ConfigurationStore dataReporter = Components.getConfigurationStore();
        // Same null guard and key layout as setLocalizedIntSetting, storing a float instead of an
        // int.
        String key = getLocaleUserKey(locale);
        if (null == key) {
            return;
        }

        SettingsKey skey = new SettingsKey("com.amazon.dee.app", getStringSetting("com.amazon.dee.app"),
                locale.toLanguageTag(), new ModelKey(key, "com.amazon.dee.app").getModelContext());
        boolean isAlexaApp = isAlexaAppPackage(key);

        dataReporter.setFloat(skey, isAlexaApp ? alexaConfKey : deviceConfKey, value);
    }

    public final String getStringSetting(String dp_pkg) {
        // The returned context string becomes the second part of each SettingsKey built in this
        // class.
        String ctx = Components.getConfigurationStore().getContext(dp_pkg);
        return ctx;
    }

    public final String getLocaleUserKey(Locale locale) {
        // The localized setters treat a null result as nothing to write.
        return Components.getUserManager().getModelKey(locale);
    }

    public final void setKeyphraseConfidenceLevel(Locale locale, float threshold) {

        // The narrowing cast truncates toward zero: 72.9 is stored as 72 and -0.5 as 0.
        int thresholdInt = (int) threshold;

        setLocalizedIntSetting(locale, LegacyConfigurationKey.KEYPHRASE_CONFIDENCE_LEVEL,
                ModelConfigurationKey.F_STAGE_KW_THRESHOLD, thresholdInt);

        QvaLog.logDebug("setKeyphraseConfidenceLevel = " + threshold);
    }

    public final void setSecondStageThreshold(Locale locale, float threshold) {
        setLocalizedFloatSetting(locale, LegacyConfigurationKey.DEFAULT_UVR_THRESHOLD,
                ModelConfigurationKey.S_STAGE_UV_THRESHOLD, threshold);

        QvaLog.logDebug("setSecondStageThreshold = " + threshold);
    }

    public final void setUserConfidenceLevel(Locale locale, float threshold) {
        // Truncated the same way as the keyphrase level, since this value also uses int storage.
        int thresholdInt = (int) threshold;

        setLocalizedIntSetting(locale,
                LegacyConfigurationKey.DEFAULT_USER_CONFIDENCE_THRESHOLD,
                ModelConfigurationKey.F_STAGE_UV_THRESHOLD, thresholdInt);

        QvaLog.logDebug("setUserConfidenceLevel = " + threshold);
    }

    public final void setSvaUvWeight(Locale locale, float threshold) {
        setLocalizedFloatSetting(locale,
                LegacyConfigurationKey.SVA_UV_WEIGHT,
                ModelConfigurationKey.UV_SVA_UV_WEIGHT,
                threshold);

        QvaLog.logDebug("setSvaUvWeight = " + threshold);
    }

    public final void setAntiSpoofEnabled(boolean enable) {
        ConfigurationStore reporter = Components.getConfigurationStore();
        SettingsKey key = createCommonSettingsKey();

        /* Set on common legacy key */
        reporter.setBoolean(key, LegacyConfigurationKey.DEFAULT_ANTISPOOF_ENABLED, enable);

        /* Also set on deviceConfiguration key */
        reporter.setBoolean(key, DeviceConfigurationKey.UV_ANTISPOOF_ENABLE, enable);

        QvaLog.logDebug("setAntiSpoofEnabled = " + enable);
    }

    public final void setAntiSpoofThreshold(float threshold) {
        ConfigurationStore reporter = Components.getConfigurationStore();
        SettingsKey key = createCommonSettingsKey();

        /* Set on common legacy key */
        reporter.setFloat(key, LegacyConfigurationKey.DEFAULT_ANTISPOOF_THRESHOLD, threshold);

        /* Also set on deviceConfiguration key */
        reporter.setFloat(key, DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD, threshold);

        QvaLog.logDebug("setAntiSpoofThreshold = " + threshold);
    }

    public final int getLocalizedIntSetting(Locale locale, ConfigurationKey alexaConfKey,
            ConfigurationKey deviceConfKey) {
        ConfigurationStore dataReporter = Components.getConfigurationStore();
        String key = getLocaleUserKey(locale);

        SettingsKey skey = new SettingsKey("com.amazon.dee.app", getStringSetting("com.amazon.dee.app"),
                locale.toLanguageTag(), new ModelKey(key, "com.amazon.dee.app").getModelContext());

        boolean isAlexaApp = isAlexaAppPackage(key);

        // Uses the same key selection as setLocalizedIntSetting, so a value written for a locale
        // and model is read back from the same slot.
        return dataReporter.getInt(skey, isAlexaApp ? alexaConfKey : deviceConfKey);
    }

    public final float getLocalizedFloatSetting(Locale locale, ConfigurationKey alexaConfKey,
            ConfigurationKey deviceConfKey) {
        ConfigurationStore dataReporter = Components.getConfigurationStore();
        String key = getLocaleUserKey(locale);

        SettingsKey skey = new SettingsKey("com.amazon.dee.app", getStringSetting("com.amazon.dee.app"),
                locale.toLanguageTag(), new ModelKey(key, "com.amazon.dee.app").getModelContext());

        boolean isAlexaApp = isAlexaAppPackage(key);

        // Float counterpart of getLocalizedIntSetting with identical key selection.
        return dataReporter.getFloat(skey, isAlexaApp ? alexaConfKey : deviceConfKey);
    }

    /**
     * Derives a locale from a parameter key shaped like UVRSettings_<tag>.<name>: the text before
     * the first dot is split on underscores, and the second piece is the language tag. For
     * "UVRSettings_de-DE.sva_uv_weight" with de-DE in the active list, the result is the de-DE
     * locale. If de-DE is absent, the controller's default locale is used. If that tag is absent
     * too, Locale.US is returned without checking the list.
     */
    public final Locale getLocaleByKey(String key, ArrayList<String> activeLanguages) {
        Locale loc = null;
        String languageTag = null;
        try {
            // A key with no dot makes substring throw; the catch logs the exception and the method
            // returns null, which processSetParameters skips.
            key = key.substring(0, key.indexOf("."));
            String[] ext = key.split("_");
            // With no underscore, languageTag stays null and the default-locale fallback below
            // applies.
            if (ext.length > 1) {
                languageTag = ext[1];
                loc = Locale.forLanguageTag(languageTag);
            }

            if (languageTag == null || !activeLanguages.contains(languageTag)) {
                QvaLog.logDebug("Falling back to phone's language!");
                loc = VoiceActivationController.getDefaultLocale();
                languageTag = loc.toLanguageTag();
            }

            // Re-checked because languageTag may now hold the default locale's tag; when the first
            // check passed, this condition is always false.
            if (!activeLanguages.contains(languageTag)) {
                QvaLog.logDebug("Phone lanugage not supported! Fallback to English.");
                loc = Locale.US;
            }

            QvaLog.logDebug("getLocaleByKey=" + loc.toLanguageTag());
        } catch (Exception e) {
            QvaLog.logException("getLocaleByKey error", e);
        }

        return loc;
    }

    public final String buildSettingsKey(String dataProvider, String key) {
        // Produces the layout getLocaleByKey parses: buildSettingsKey("en-US", "x") gives
        // "UVRSettings_en-US.x".
        return "UVRSettings_" + dataProvider + "." + key;
    }

    public final boolean isCurrentActiveUser(String registeredUserId) {
        final String currentActiveUser = Components.getState().getActiveUser();

        final String userIdFromManager = Components.getUserManager().getUserId(registeredUserId);

        // The registered id is mapped through the user manager, then compared case-insensitively;
        // with no active user set, equalsIgnoreCase(null) returns false.
        return userIdFromManager.equalsIgnoreCase(currentActiveUser);
    }

    public final boolean removeUvrModelImpl(String userInfo) {
        QvaLog.logVerbose("removeUVRModelImpl " + userInfo);
        QvaLog.logTrace("removeUVRModelImpl");
        try {
            String userId = userInfo;
            QvaLog.logVerbose("userInfo converted to " + userId);

            // disable voice activation if this user is the active one
            if (Components.getState().isUvrEnabled()) {
                if (isCurrentActiveUser(userId)) {
                    // The stop is posted and runs later on the main thread, while the state below
                    // is cleared at once on this thread.
                    mainHandler.post(loopController::stop);
                    Components.getState().setVoiceActivationEnabled(false);
                    Components.getState().setUvrEnabled(false);
                    Components.getState().setActiveUser(null);
                    Components.getState().setActiveUserProfile(null);
                    Components.getState().setActiveUserModel(null);
                }
            }

            // The user is removed whether or not they were active; any exception makes the method
            // log and return false.
            Components.getUserManager().removeUser(userId);
            return true;
        } catch (Exception e) {
            QvaLog.logException("removeUVRModelImpl error", e);
        }
        return false;
    }

    public final void disableUvrImpl(String userId, RequestCallback callback) {
        try {
            QvaLog.logVerbose("disableUVRImpl UserInfo.id=" + userId + ", Current: "
                    + Components.getState().getActiveUser());
            QvaLog.logTrace("disableUVRImpl");
            int result;
            String userInfo = userId;
            // Failure code -2 when the user has no enrollment; the method returns before touching
            // any state.
            if (!isUvrEnrolledImpl(userInfo)) {
                QvaLog.logVerbose("userInfo [" + userInfo + "] not found.");
                result = -2;
                CallbackHelper.notifyFailure(callback, result, "User [" + userInfo + "] enrollment not found.");
                return;
            }

            if (Components.getState().isUvrEnabled()) {
                // The caller must be the active user only while UVR is enabled, otherwise failure
                // code -1 is sent; with UVR disabled, any enrolled user passes.
                if (!isCurrentActiveUser(userInfo)) {
                    QvaLog.logVerbose("userInfo [" + userInfo + "] not found.");
                    result = -1;
                    CallbackHelper.notifyFailure(callback, result, "The disable request for user ["
                            + userInfo + "] failed. Not " + "the current active user.");
                    return;
                }
            }

            // bEnabled holds isUvrActive (voice activation on and loop running) and bUVRActive
            // holds isUvrEnabled; the restart below happens only when both are true.
            boolean bEnabled = isUvrActive();
            boolean bUVRActive = isUvrEnabled();

            // Stop runs before the state is cleared and start runs after, so a running loop is
            // started again with UVR off and no active user. A loop that was not running is left
            // stopped.
            if (bEnabled && bUVRActive) {
                loopController.stop();
            }
            Components.getState().setUvrEnabled(false);
            Components.getState().setActiveUser(null);
            if (bEnabled && bUVRActive) {
                loopController.start();
            }
            // Exceptions are only logged, and in that case the callback gets neither success nor
            // failure.
            CallbackHelper.notifySuccess(callback);
            QvaLog.logVerbose("disableUVRImpl completed.");

        } catch (Exception e) {
            QvaLog.logException("disableUVRImpl error", e);
        }
    }

    public final boolean isUvrActive() {
        // Both the state flag and the controller must report on; either one alone gives false.
        return Components.getState().isVoiceActivationEnabled() && loopController.isRunning();
    }

    public final void resetUvrState() {
        // Leaves voice activation on and UVR off, then asks the controller to reload.
        Components.getState().setVoiceActivationEnabled(true);
        Components.getState().setUvrEnabled(false);
        loopController.reload();
    }

    public final boolean isUvrEnabled() {
        return Components.getState().isUvrEnabled();
    }

    public void enableUvrImpl(String userId, RequestCallback callback) {
        try {
            QvaLog.logVerbose("enableUVRImpl " + userId);
            QvaLog.logTrace("enableUVRImpl");
            String userInfo = userId;
            if (!isUvrEnrolledImpl(userInfo)) {
                QvaLog.logVerbose("enableUVR returning failure. No enrollment found.");
                int result = -2;
                CallbackHelper.notifyFailure(callback, result, "User [" + userInfo + "] enrollment not found.");
                return;
            }

            // The flags and active user are set before start. On a failed start, only the voice
            // activation flag is rolled back, so UVR stays enabled and the active user stays set.
            Components.getState().setVoiceActivationEnabled(true);
            Components.getState().setUvrEnabled(true);
            // Stores the user manager's id for userInfo, the same mapping isCurrentActiveUser
            // compares against.
            String activeUser = Components.getUserManager().getUserId(userInfo);
            Components.getState().setActiveUser(activeUser);
            StartResult result = loopController.start();
            if (!result.isSuccess()) {
                Components.getState().setVoiceActivationEnabled(false);
            }
            // A null callback is accepted here; the start outcome is then reflected only in state.
            if (null != callback) {
                if (result.isSuccess()) {
                    QvaLog.logVerbose("enableUVR returning success");
                    CallbackHelper.notifySuccess(callback);
                } else {
                    CallbackHelper.notifyFailure(callback, result.getErrorCode(), result.getErrorMessage());
                }
            }

            QvaLog.logVerbose("enableUVR completed.");

        } catch (Exception e) {
            QvaLog.logException("enableUVR error", e);
        }
    }

    public boolean isUvrEnrolledImpl(String userInfo) {
        boolean enrolled = false;
        QvaLog.logVerbose("isUVREnrolledImpl " + userInfo);

        try {
            // Returns false both when the user is not enrolled and when the lookup throws.
            enrolled = Components.getUserManager().isUserEnrolled(userInfo);

            QvaLog.logVerbose("userEnrolled[" + userInfo + "]? " + enrolled);

        } catch (Exception e) {
            QvaLog.logException("isUVREnrolledImpl error", e);
        }
        return enrolled;
    }

    public final List<Bundle> getEnrolledUsersImpl() {
        QvaLog.logVerbose("getEnrolledUsersImpl()");
        List<Bundle> enrolledUsers = new ArrayList<>();

        try {
            // The assignment happens only after the whole stream completes, so any exception
            // leaves the initial empty list as the result.
            enrolledUsers = Components.getUserManager().getEnrolledUsers().stream()
                    .map(s -> buildUserInfoBundle(s))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            QvaLog.logException("getEnrolledUsersImpl error", e);
        }

        return enrolledUsers;
    }

    public final void setTrainingThreshold(String key, ArrayList<String> activeLanguages, float
            fThreshold) {
        // The locale comes from the parameter key itself rather than a Locale argument, unlike the
        // other localized setters.
        Locale loc = getLocaleByKey(key, activeLanguages);

        // Truncated toward zero like the other int-stored thresholds.
        int threshold = (int) fThreshold;

        setLocalizedIntSetting(loc,
                LegacyConfigurationKey.DEFAULT_TRAINING_THRESHOLD,
                ModelConfigurationKey.TRAINING_THRESHOLD, threshold);

        QvaLog.logDebug("setTrainingThreshold = " + fThreshold);
    }

    public final float getTrainingThreshold(Locale locale) {
        // Int storage widened to float, so fractions set earlier are already lost.
        float trainingThreshold = getLocalizedIntSetting(locale,
                LegacyConfigurationKey.DEFAULT_TRAINING_THRESHOLD,
                ModelConfigurationKey.TRAINING_THRESHOLD);
        QvaLog.logDebug("getTrainingThreshold() = " + trainingThreshold);

        return trainingThreshold;
    }

    public final void setUtteranceTrainingTimeout(int timeout) {
        // Writes the legacy and device keys on the common settings key;
        // getUtteranceTrainingTimeout reads only one of them.
        setIntSetting(
                LegacyConfigurationKey.DEFAULT_TRAINING_TIMEOUT,
                DeviceConfigurationKey.TRAINING_TIMEOUT,
                timeout);

        QvaLog.logDebug("setUtteranceTrainingTimeout = " + timeout);
    }

    public final int getUtteranceTrainingTimeout() {
        int timeout = getIntSetting(
                LegacyConfigurationKey.DEFAULT_TRAINING_TIMEOUT,
                DeviceConfigurationKey.TRAINING_TIMEOUT);

        QvaLog.logDebug("getUtteranceTrainingTimeout = " + timeout);

        return timeout;
    }

    public final void setTrainingPostRollPadding(int timeout) {
        setIntSetting(
                LegacyConfigurationKey.TRAINING_POSTROLL_PADDING,
                DeviceConfigurationKey.TRAINING_POST_ROLL_PADDING,
                timeout);

        QvaLog.logDebug("setUtteranceTrainingTimeout = " + timeout);
    }

    public final int getTrainingPostRollPadding() {
        int timeout = getIntSetting(
                LegacyConfigurationKey.TRAINING_POSTROLL_PADDING,
                DeviceConfigurationKey.TRAINING_POST_ROLL_PADDING);

        QvaLog.logDebug("getTrainingPostRollPadding = " + timeout);

        return timeout;
    }

    public final void setIntSetting(ConfigurationKey alexaConfKey, ConfigurationKey deviceConfKey, int value) {
        ConfigurationStore reporter = Components.getConfigurationStore();
        SettingsKey key = createCommonSettingsKey();

        // Both keys receive the same value, so either read path in getIntSetting finds it.
        reporter.setInt(key, alexaConfKey, value);
        reporter.setInt(key, deviceConfKey, value);
    }

    public final int getIntSetting(ConfigurationKey alexaConfKey, ConfigurationKey deviceConfKey) {
        ConfigurationStore reporter = Components.getConfigurationStore();
        // The key is chosen from the active model key's type via isAlexaAppInstalled, not from a
        // locale's model key.
        return reporter.getInt(createCommonSettingsKey(),
                (isAlexaAppInstalled()? alexaConfKey:deviceConfKey));
    }

    private void applyConfigChange() {

        // Restarts the controller only while voice activation is enabled; otherwise the new values
        // are just stored. It runs on the main thread through mainHandler.
        if (Components.getState().isVoiceActivationEnabled()) {
            QvaLog.logDebug("configuration changed and take effect immediately");
            QvaLog.logInfo("configuration changed and take effect immediately");
            loopController.stop();
            loopController.start();
        }
    }

    public final boolean processSetParameters(Bundle values) {
        // Set by a locale-specific change for the controller's current locale and by either
        // anti-spoof change.
        boolean applyConfigNeeded = false;
        try {
            // Supported language tags that getLocaleByKey uses to validate each key's tag.
            ArrayList<String> activeLanguages = new ArrayList<>(Components.getUserManager().getSupportedLanguages());

            // Captured once, so every key is compared with the locale in use when the call
            // started.
            final Locale currentLocale = loopController.getCurrentLocale();
            for (String key2 : values.keySet()) {
                Locale loc;

                // Keys are tested by substring in this order, so a key containing
                // "training_threshold" is handled here before any later pattern is tried.
                if (key2.contains("training_threshold")) {
                    // training parameters do not trigger a configuration reload
                    setTrainingThreshold(key2, activeLanguages, values.getFloat(key2));
                } else if (key2.contains("first_stage_threshold")) {
                    loc = getLocaleByKey(key2, activeLanguages);
                    // A key whose locale cannot be derived is skipped, and the remaining keys are
                    // still processed.
                    if (null == loc) {
                        continue;
                    }
                    setUserConfidenceLevel(loc, values.getFloat(key2));
                    // Changes for other locales are stored without a restart.
                    if (loc.equals(currentLocale)) {
                        applyConfigNeeded = true;
                    }
                } else if (key2.contains("second_stage_threshold")) {
                    loc = getLocaleByKey(key2, activeLanguages);
                    if (null == loc) {
                        continue;
                    }
                    setSecondStageThreshold(loc, values.getFloat(key2));
                    if (loc.equals(currentLocale)) {
                        applyConfigNeeded = true;
                    }
                } else if (key2.contains("sva_uv_weight")) {
                    loc = getLocaleByKey(key2, activeLanguages);
                    if (null == loc) {
                        continue;
                    }
                    setSvaUvWeight(loc, values.getFloat(key2));
                    if (loc.equals(currentLocale)) {
                        applyConfigNeeded = true;
                    }
                } else if (key2.contains("keyphrase_confidence_level")) {
                    loc = getLocaleByKey(key2, activeLanguages);
                    if (null == loc) {
                        continue;
                    }
                    setKeyphraseConfidenceLevel(loc, values.getFloat(key2));
                    if (loc.equals(currentLocale)) {
                        applyConfigNeeded = true;
                    }
                } else {
                    // Exact names for the common settings. Timeout and post-roll padding are
                    // stored without a restart, while anti-spoof changes always request one.
                    switch (key2) {
                        case "UVRSettings.utterance_training_timeout":
                            setUtteranceTrainingTimeout(values.getInt(key2));
                            break;
                        case "UVRSettings.training_post_roll_padding":
                            setTrainingPostRollPadding(values.getInt(key2));
                            break;
                        case "UVRSettings.antispoof_verification_enabled":
                            setAntiSpoofEnabled(values.getBoolean(key2));
                            applyConfigNeeded = true;
                            break;
                        case "UVRSettings.antispoof_threshold":
                            setAntiSpoofThreshold(values.getFloat(key2));
                            applyConfigNeeded = true;
                            break;
                        default:
                            // Unknown keys are only logged; they do not make the method return
                            // false.
                            QvaLog.logDebug("Not handled: " + key2);
                            break;
                    }
                }
            }

            if (applyConfigNeeded) {
                // A single restart is posted after the loop, however many keys asked for one.
                mainHandler.post(this::applyConfigChange);
            }

        } catch (Exception e) {
            // Keys handled before the exception stay stored, and no restart is posted.
            QvaLog.logException("processSetParameters error", e);
            return false;
        }
        // True when every key was processed.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        QvaLog.logDebug("UVRSettingsService onBind");
        // Every bind receives the same binder instance.
        return binder;
    }

}
