/*
 * Android service through which a client reads and changes wake-word settings as Bundle key/value
 * requests, with answers sent back through a ResultCallback. getParams fills a response bundle
 * according to "Request.*" flags. setParams applies a confidence threshold on the calling thread,
 * then posts the locale and enable changes to the main looper, where their outcomes reach the
 * callback. Thresholds are read from and written to the ConfigurationStore under a
 * ServiceConfiguration built from the locale's model info, using a legacy or a model-specific key
 * depending on whether model files exist. Enable and locale changes update the Dependencies
 * settings, then start, stop or restart recognition through the RecognitionManager singleton.
 */
package com.sysalix.voice.activation.service;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AndroidRuntimeException;

import common.Dependencies;
import common.ResultCallback;

import com.sysalix.voice.activation.configuration.v3.LegacyConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;

import config.ServiceConfiguration;
import config.ConfigurationStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import device.DeviceIdentity;

import result.OperationResult;

import recognition.CallbackHelper;
import recognition.RecognitionManager;
import recognition.SettingsBinder;

import model.ModelInfo;

import system.PropertyReader;

public class WakewordSettingsService extends Service {
   /**
    * Created lazily by onBind and then reused for every later bind.
    */
   public SettingsBinder binder;

   public RecognitionManager recognitionManager = RecognitionManager.getInstance();

   /**
    * applySettings and the test exception both run on this main-looper handler.
    */
   public Handler mainHandler = new Handler(Looper.getMainLooper());

   // Entry points used by the binder.
   public static void dispatchGetParams(WakewordSettingsService service, Bundle params, ResultCallback callback) {
      service.getParams(params, callback);
   }

   public static boolean dispatchIsWakeWordRecognitionEnabled(WakewordSettingsService service) {
      return service.isWakeWordRecognitionEnabled();
   }

   public static void dispatchSetParams(WakewordSettingsService service, Bundle params, ResultCallback callback) {
      service.setParams(params, callback);
   }

   /**
    * True only when the stored setting is on and recognition is active; when the setting is off,
    * the manager is not queried.
    */
   public final boolean isWakeWordRecognitionEnabled() {
      boolean enabled = Dependencies.getSettings().isWakewordEnabled();
      QvaLog.logVerbose("WakewordSettingsService: isWakeWordRecognitionEnabled = " + enabled);
      if (enabled) {
         enabled = this.recognitionManager.isRecognitionActive();
         QvaLog.logVerbose("isRecognitionActive = " + enabled);
      }

      QvaLog.logTrace("isRecognitionActive = " + enabled);
      return enabled;
   }

   public final int getConfidenceThreshold() {
      // Reads the entry for the current default locale, not the enrollment locale.
      int thresh = getConfidenceThresholdForLocale(getLocale());
      QvaLog.logDebug("getWakeWordConfidenceThreshold = " + thresh);
      return thresh;
   }

   /**
    * Writes the entry for the enrollment locale, whereas getConfidenceThreshold reads the one for
    * the default locale, so the two touch different entries whenever those locales differ.
    */
   public final void setConfidenceThreshold(int threshold) {
      ConfigurationStore config = Dependencies.getConfigurationStore();
      Locale enrollmentLocale = getEnrollmentLocale();
      String configLocale = Dependencies.getLocaleManager().getConfigLocale(enrollmentLocale);
      // A locale with no config locale writes nothing and logs nothing.
      if (configLocale == null) {
      } else {
         String appId = config.getAppId("com.amazon.dee.app");
         ModelInfo modelInfo = new ModelInfo(configLocale, "com.amazon.dee.app");
         int keywordID = modelInfo.getKeywordId();
         ServiceConfiguration serviceConfiguration = new ServiceConfiguration("com.amazon.dee.app", appId, enrollmentLocale.toLanguageTag(), keywordID);
         boolean isLegacyLocale = isLegacyLocale(configLocale);
         config.setInt(serviceConfiguration, isLegacyLocale ? LegacyConfigurationKey.KEYPHRASE_CONFIDENCE_LEVEL : ModelConfigurationKey.F_STAGE_KW_THRESHOLD, threshold);
         QvaLog.logDebug("setWakeWordConfidenceThreshold = " + threshold);
      }
   }

   /**
    * Returns Integer.MIN_VALUE when the locale has no config locale, so callers receive that value
    * instead of a stored threshold.
    */
   public static int getConfidenceThresholdForLocale(Locale locale) {
      ConfigurationStore config = Dependencies.getConfigurationStore();
      String appId = config.getAppId("com.amazon.dee.app");
      String configLocale = Dependencies.getLocaleManager().getConfigLocale(locale);
      if (configLocale == null) {
         return Integer.MIN_VALUE;
      } else {
         ModelInfo modelInfo = new ModelInfo(configLocale, "com.amazon.dee.app");
         int keywordID = modelInfo.getKeywordId();
         ServiceConfiguration serviceConfiguration = new ServiceConfiguration("com.amazon.dee.app", appId, locale.toLanguageTag(), keywordID);
         boolean isLegacyLocale = isLegacyLocale(configLocale);
         return config.getInt(serviceConfiguration, isLegacyLocale ? LegacyConfigurationKey.KEYPHRASE_CONFIDENCE_LEVEL : ModelConfigurationKey.F_STAGE_KW_THRESHOLD);
      }
   }

   /**
    * A null callback drops the whole request, threshold included; a null params fails through the
    * callback.
    */
   public final void setParams(Bundle params, ResultCallback callback) {
      if (callback == null) {
      } else if (params == null) {
         CallbackHelper.notifyFailure(callback, "Invalid param");
      } else {
         // Runs synchronously, before the posted work and before any callback is sent.
         applyConfidenceThreshold(params);
         this.mainHandler.post(() -> {
            this.applySettings(params, callback);
         });
         // Posted after applySettings, so on the main looper it runs only once the settings have
         // been applied.
         this.throwTestExceptionIfRequested(params);
      }
   }

   public static void throwTestException() {
      throw new AndroidRuntimeException("Testing only");
   }

   /**
    * A null callback is ignored. Each put* step adds keys only when its own Request flag is true,
    * so params without flags return an empty bundle as a result rather than a failure.
    */
   public final void getParams(Bundle params, ResultCallback callback) {
      if (callback == null) {
      } else {
         Bundle response = new Bundle();
         if (params == null) {
            CallbackHelper.notifyFailure(callback, "Invalid param");
         } else {
            QvaLog.logDebug("WakewordSettingsService.getParams requested:");
            Iterator<String> keyIterator = params.keySet().iterator();

            while(keyIterator.hasNext()) {
               String key = keyIterator.next();
               QvaLog.logDebug(key + "=" + params.get(key));
            }

            this.putStatus(params, response);
            this.putDtid(params, response);
            putSupportedLocales(params, response);
            CallbackHelper.notifyResult(callback, response);
         }
      }
   }

   /**
    * With "Request.Status" set, adds six keys: enabled state, current and enrollment locale tags,
    * and the threshold for each of those locales.
    */
   public final void putStatus(Bundle params, Bundle response) {
      if (params.getBoolean("Request.Status", false)) {
         response.putBoolean("Wakeword.Enabled", isWakeWordRecognitionEnabled());
         Locale currentLocale = getLocale();
         Locale enrollmentLocale = getEnrollmentLocale();
         response.putString("Wakeword.Locale", currentLocale.toLanguageTag());
         response.putString("Wakeword.LocaleTrainedModel", enrollmentLocale.toLanguageTag());
         response.putInt("Wakeword.ConfidenceThreshold", getConfidenceThreshold());
         response.putInt("Wakeword.ConfidenceThresholdTrainedModel", getEnrollmentConfidenceThreshold());
      }
   }

   /**
    * The callback may be notified more than once. If both locale and enabled state change, each
    * reports its own outcome; a plain success is sent only when nothing changed.
    */
   private void applySettings(Bundle params, ResultCallback callback) {
      // Runs the locale step first, so recognition restarts under the new locale before it is
      // enabled or disabled.
      boolean localeChanged = this.updateLocale(params, callback);
      boolean statusChanged = this.updateWakewordEnabled(params, callback);
      if (!localeChanged && !statusChanged) {
         CallbackHelper.notifySuccess(callback);
      }
   }

   /**
    * A missing "Wakeword.Enabled" key defaults to the current state and counts as no change. The
    * current state comes from isWakeWordRecognitionEnabled, so a request with true starts
    * recognition when the setting is on but recognition is inactive.
    */
   public final boolean updateWakewordEnabled(Bundle params, ResultCallback callback) {
      boolean currentWakewordEnabled = isWakeWordRecognitionEnabled();
      boolean setWakewordEnabled = params.getBoolean("Wakeword.Enabled", currentWakewordEnabled);
      QvaLog.logDebug("currentWakewordEnabled = " + currentWakewordEnabled + "; setWakewordEnabled = " + setWakewordEnabled);
      QvaLog.logStatus("currentWakewordEnabled = " + currentWakewordEnabled + "; setWakewordEnabled = " + setWakewordEnabled);
      boolean changed = setWakewordEnabled != currentWakewordEnabled;
      if (changed) {
         OperationResult result = this.setRecognitionEnabled(setWakewordEnabled);
         if (result.isSuccess()) {
            CallbackHelper.notifySuccess(callback);
         } else {
            CallbackHelper.notifyError(callback, result.getErrorCode(), result.getErrorMessage());
         }
      }

      return changed;
   }

   /**
    * The setting is saved before recognition starts or stops, so it stays updated even when the
    * returned result is a failure.
    */
   public final OperationResult setRecognitionEnabled(boolean enabled) {
      Dependencies.getSettings().setWakewordEnabled(enabled);
      return enabled ? this.recognitionManager.startRecognition() : this.recognitionManager.stopRecognition();
   }

   public final boolean updateLocale(Bundle params, ResultCallback callback) {
      String currentLocale = Dependencies.getSettings().getLocale();
      String setLocale = params.getString("Wakeword.Locale");
      // The comparison is exact, so "en-US" against a stored "en-us" counts as a change, while a
      // missing key never does.
      boolean changed = setLocale != null && !setLocale.equals(currentLocale);
      if (changed) {
         OperationResult result = this.switchLocale(setLocale);
         if (result.isSuccess()) {
            CallbackHelper.notifySuccess(callback);
         } else {
            CallbackHelper.notifyError(callback, result.getErrorCode(), result.getErrorMessage());
         }
      }

      return changed;
   }

   public final OperationResult switchLocale(String locale) {
      QvaLog.logDebug("setLocale: switch to " + locale);
      QvaLog.logStatus("setLocale: switch to " + locale);
      // Saved before the restart, so the new locale persists even if the restart fails.
      Dependencies.getSettings().setLocale(locale);
      return this.recognitionManager.restartRecognition();
   }

   // A locale without model-specific files uses the legacy configuration keys.
   public static boolean isLegacyLocale(String configLocale) {
      // A file presence mask of zero means that no model files were found for the locale.
      ModelInfo localeUtils = new ModelInfo(configLocale, "com.amazon.dee.app");
      int filePresenceMask = localeUtils.getFilePresenceMask();
      return filePresenceMask == 0;
   }

   public static int getEnrollmentConfidenceThreshold() {
      Locale enrollmentLocale = getEnrollmentLocale();
      int thresh = getConfidenceThresholdForLocale(enrollmentLocale);
      QvaLog.logDebug("getWakeWordEnrollmentConfidenceThreshold = " + thresh);
      return thresh;
   }

   public static Locale getLocale() {
      Locale defaultLocale = RecognitionManager.getDefaultLocale();
      QvaLog.logDebug("getLocale: locale=" + defaultLocale.toLanguageTag());
      return defaultLocale;
   }

   /**
    * Falls back to the default locale when no enrollment locale is stored.
    */
   public static Locale getEnrollmentLocale() {
      String enrollmentLocale = Dependencies.getSettings().getEnrollmentLocale();
      Locale defaultLocale = RecognitionManager.getDefaultLocale();
      Locale result = enrollmentLocale != null ? Locale.forLanguageTag(enrollmentLocale) : defaultLocale;
      QvaLog.logDebug("getEnrollmentLocale: result=" + result.toLanguageTag() + ", enrollment locale=" + enrollmentLocale);
      return result;
   }

   public static ArrayList<String> getSupportedLocales() {
      // Copied into an ArrayList because putStringArrayList accepts only that type.
      return new ArrayList(Dependencies.getLocaleManager().getSupportedLocales());
   }

   public static void putSupportedLocales(Bundle params, Bundle response) {
      if (params.getBoolean("Request.SupportedLocales", false)) {
         response.putStringArrayList("Wakeword.SupportedLocales", getSupportedLocales());
      }
   }

   public final void putDtid(Bundle params, Bundle response) {
      if (params.getBoolean("Request.DTID", false)) {
         response.putString("Wakeword.DTID", DeviceIdentity.getDtid());
      }
   }

   public final void applyConfidenceThreshold(Bundle params) {
      int currentThreshold = this.getConfidenceThreshold();
      // A missing key defaults to the current threshold, so no write happens; a new value goes to
      // the enrollment locale's entry.
      int setThreshold = params.getInt("Wakeword.ConfidenceThreshold", currentThreshold);
      if (setThreshold != currentThreshold) {
         this.setConfidenceThreshold(setThreshold);
      }

   }

   public final void throwTestExceptionIfRequested(Bundle params) {
      // Only acts when the persist.qva.dump property is "1", and only if the request also sets
      // "Testing.UncaughtException".
      if (!isDumpEnabled()) {
      } else {
         if (params.getBoolean("Testing.UncaughtException", false)) {
            QvaLog.logDebug("Throwing a test exception..");
            (new Handler(Looper.getMainLooper())).post(WakewordSettingsService::throwTestException);
         }

      }
   }

   public static boolean isDumpEnabled() {
      // Calling equals on the literal keeps a null property value from causing an exception.
      return "1".equals(PropertyReader.get("persist.qva.dump"));
   }

   @Override
   public IBinder onBind(Intent intent) {
      // The binder is built on the first bind and returned on every later one.
      if (this.binder == null) {
         this.binder = new SettingsBinder(this, null);
      }

      return this.binder;
   }

}
