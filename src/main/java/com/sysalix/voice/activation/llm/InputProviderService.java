/*
 * Binder service through which LLM client apps register, persist their activity component, run
 * input sessions, change recognizer settings, query capabilities and request spoken playback.
 * InputProviderBinder receives the calls and reaches the instance methods through the static
 * forwarders. The static registeredClients map holds one ClientDeathRecipient per package name and
 * is shared by every instance. When that map is empty and no client group prefers an LLM client,
 * releaseIfIdle stops and releases the speech recognizer. A session installs an input receiver in
 * ActivationServices and starts ForegroundService normal recording; clearSession reverses all of
 * that.
 */
package com.sysalix.voice.activation.llm;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.sysalix.voice.activation.engineservice.ForegroundService;

import aidl.InputReceiverCallback;
import aidl.ResultCallback;

import app.training.ReplyUtils;

import app.voice2.ClientDeathRecipient;
import app.voice2.InputProviderBinder;
import app.voice2.ResultCallbackAdapter;
import app.voice2.TtsController;

import engine.ActivationServices;

import voice.client.ClientGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputProviderService extends Service {
    /**
     * Keyed by package name. Entries are added only by registerClient and removed only by
     * disableAsr, so each package has at most one recipient.
     */
    public static final Map<String, ClientDeathRecipient> registeredClients = new HashMap<>();
    public final InputProviderBinder binder = new InputProviderBinder(this);
    /**
     * Set from outside through setCurrentPackage. disableAsr clears the session only when the
     * disabled package equals this value.
     */
    public String currentPackage;
    /**
     * Created lazily by the first speak call and stopped by clearSession when present.
     */
    public TtsController playbackController;

    public static String getCallingPackage() {
        return getCallingPackageName();
    }

    public static Map<String, ClientDeathRecipient> getClients() {
        return registeredClients;
    }

    /**
     * Binder.getCallingUid names the remote caller only while an incoming binder call is being
     * handled; on any other thread it returns this process's own uid.
     */
    public static String getCallingPackageName() {
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    public static boolean hasClients() {
        return !getClients().isEmpty();
    }

    /**
     * Example: with no registered clients and no group whose preferred client is for an LLM
     * client, the recognizer is stopped and released. If any one group prefers such a client, the
     * recognizer is left running.
     */
    public static void releaseIfIdle() {
        if (hasClients()) {
            return;
        }
        boolean qvaUsingMic = false;
        for (ClientGroup clientGroup : ActivationServices.getSettings().getGroups().values()) {
            if (clientGroup.getPreferredClient().isForLlmClient()) {
                qvaUsingMic = true;
                break;
            }
        }
        if (!qvaUsingMic) {
            ActivationServices.getSpeechRecognizer().stopRecognition();
            ActivationServices.getSpeechRecognizer().release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        QvaLog.logDebug("InputProviderService onBind=" + intent.toString());
        return binder;
    }

    // Accessors used by the binder and helper classes of this service.
    public static void setCurrentPackage(InputProviderService service, String packageName) {
        service.currentPackage = packageName;
    }

    public static void handleDisableAsr(InputProviderService service, String pkgName) {
        service.disableAsr(pkgName);
    }

    public static void handleQueryCapabilities(InputProviderService service, Bundle request, ResultCallback listener) {
        service.queryCapabilities(request, listener);
    }

    public static void playbackText(InputProviderService service, Bundle params) {
        service.speak(params);
    }

    public static void registerService(InputProviderService service, Bundle request, ResultCallback listener) {
        service.registerClientFromBundle(request, listener);
    }

    public static void registerInputReceiverCallback(InputProviderService service, InputReceiverCallback callback) {
        service.registerInputReceiver(callback);
    }

    public static void handleChangeSettings(InputProviderService service, Bundle params, ResultCallback listener) {
        service.changeSettings(params, listener);
    }

    public static void handleStartSession(InputProviderService service, Bundle sessionParams, InputReceiverCallback callback) {
        service.startSession(sessionParams, callback);
    }

    public static void stopSession(InputProviderService service, Bundle params) {
        service.clearSession(params);
    }

    public static void unregisterService(InputProviderService service, Bundle request) {
        service.unregisterClient(request);
    }

    /**
     * The bundle must be non-null and carry a package name, or an error is sent. A class name is
     * saved before the listener is checked, so it persists even when listener is null, in which
     * case no reply is sent. Example: package "p" with no class name and enableASR false sends the
     * "class name is null" error and saves nothing.
     */
    public final void registerClientFromBundle(Bundle clientParams, ResultCallback listener) {
        if (clientParams == null) {
            ReplyUtils.sendError(listener, "register client params is null");
            QvaLog.logError("register client params is null");
            return;
        }
        String packageName = clientParams.getString("LLMClient.packageName");
        if (TextUtils.isEmpty(packageName)) {
            ReplyUtils.sendError(listener, "package name is null");
            QvaLog.logError("package name is null");
            return;
        }
        String className = clientParams.getString("LLMClient.className");
        boolean enableAsr = clientParams.getBoolean("LLMClient.enableASR", false);
        if (className != null) {
            saveClient(packageName, className);
        }
        if (listener == null) {
            return;
        }
        // With ASR enabled the reply is left to registerClient, whatever the class name.
        if (enableAsr) {
            registerClient(packageName, listener);
        } else {
            if (className != null) {
                ReplyUtils.sendSuccess(listener);
            } else {
                ReplyUtils.sendError(listener, "class name is null and not enable asr");
                QvaLog.logError("class name is null and not enable asr");
            }
        }
    }

    /**
     * Sends no reply; every failure is only logged.
     */
    public final void unregisterClient(Bundle clientParams) {
        if (clientParams == null) {
            QvaLog.logError("unregister client params is null");
            return;
        }
        String packageName = clientParams.getString("LLMClient.packageName");
        if (TextUtils.isEmpty(packageName)) {
            QvaLog.logError("package name is null");
            return;
        }
        String className = clientParams.getString("LLMClient.className");
        // Returns early only when the package is unregistered and no class name is given. A saved
        // entry can therefore be removed for a package that never registered for ASR.
        if (!registeredClients.containsKey(packageName) && className == null) {
            return;
        }
        if (className != null) {
            removeSavedClient(packageName, className);
        }
        boolean disableAsr = clientParams.getBoolean("LLMClient.disableASR", false);
        if (disableAsr) {
            disableAsr(packageName);
        }
    }

    /**
     * The set returned by getStringSet must not be modified, so a copy is edited and written back.
     * Each entry is stored as "package,class", which LLMRecognitionService.parseComponent splits
     * on the comma. Adding an existing pair leaves the set unchanged.
     */
    public final void saveClient(String packageName, String className) {
        SharedPreferences prefs = getSharedPreferences("llm_preferences", MODE_PRIVATE);
        Set<String> set =
                prefs.getStringSet("llm_client", new HashSet<String>());
        Set<String> tempSet = new HashSet<>(set);
        tempSet.add(packageName + "," + className);
        prefs.edit().putStringSet("llm_client", tempSet).apply();
    }

    /**
     * The entry is removed only when the pair matches the saved string exactly.
     */
    public final void removeSavedClient(String packageName, String className) {
        SharedPreferences prefs = getSharedPreferences("llm_preferences", MODE_PRIVATE);
        Set<String> set =
                prefs.getStringSet("llm_client", new HashSet<>());
        Set<String> tempSet = new HashSet<>(set);
        tempSet.remove(packageName + "," + className);
        prefs.edit().putStringSet("llm_client", tempSet).apply();
    }

    /**
     * On first registration the recipient is stored and linked, and the listener goes to the
     * recognizer's initialize call wrapped in ResultCallbackAdapter, so no reply is sent from
     * here. A repeated registration skips reinitialization and answers success at once.
     */
    public final void registerClient(String packageName, ResultCallback listener) {
        Map<String, ClientDeathRecipient> clients = registeredClients;
        if (!clients.containsKey(packageName)) {
            ClientDeathRecipient recipient = new ClientDeathRecipient(this, packageName, listener);
            clients.put(packageName, recipient);
            recipient.linkClient();

            ActivationServices.getSpeechRecognizer().
                    initialize(new ResultCallbackAdapter(this, listener));
        } else {
            ReplyUtils.sendSuccess(listener);
        }
    }

    /**
     * Unknown packages are ignored. Otherwise the recipient is removed and unlinked, and the
     * session is cleared if this package owns it. releaseIfIdle then does nothing while other
     * clients remain registered.
     */
    public final void disableAsr(String pkgName) {
        QvaLog.logInfo("disableASR pkg=" + pkgName);
        Map<String, ClientDeathRecipient> clients = registeredClients;
        if (clients.containsKey(pkgName)) {
            QvaLog.logInfo("disableASR containsKey pkg=" + pkgName);
            ClientDeathRecipient recipient = clients.remove(pkgName);
            if (recipient != null) {
                recipient.unlinkClient();
            }
            if (pkgName.equals(currentPackage)) {
                clearSession(null);
            }
            releaseIfIdle();
        }
    }

    public final void registerInputReceiver(InputReceiverCallback callback) {
        QvaLog.logDebug("registerInputReceiverCallback " + callback);
        ActivationServices.setInputReceiver(callback);
    }

    /**
     * clearSession runs first so that earlier playback, recognition and recording are stopped
     * before the new receiver is installed and recording restarts. sessionParams is used for
     * nothing else.
     */
    public final void startSession(Bundle sessionParams, InputReceiverCallback callback) {
        clearSession(sessionParams);
        ActivationServices.setInputReceiver(callback);
        ForegroundService.startNormalRecording();
    }

    /**
     * Only the keys present in the bundle are changed. A null "request.languages" array becomes an
     * empty list, and a "request.language" key without a string value passes null.
     */
    public final void applySettings(Bundle settingsToChange) {
        if (settingsToChange.containsKey("request.language")) {
            String language = settingsToChange.getString("request.language", null);
            ActivationServices.getSpeechRecognizer().setLanguage(language);
        }
        if (settingsToChange.containsKey("request.languages")) {
            String[] languages = settingsToChange.getStringArray("request.languages");
            ArrayList<String> languagesList = new ArrayList<>();
            if (languages != null) {
                languagesList.addAll(Arrays.asList(languages));
            }
            ActivationServices.getSpeechRecognizer().setLanguages(languagesList);
        }
        applyTranslation(settingsToChange);
    }

    /**
     * The parameter is not read. The teardown order is: stop playback, drop the input receiver,
     * stop recognition, abort recording, then stop foreground recording.
     */
    public final void clearSession(Bundle ignoredSessionParams) {
        if (playbackController != null) {
            playbackController.stopSpeaking();
        }
        ActivationServices.setInputReceiver(null);
        ActivationServices.getSpeechRecognizer().stopRecognition();
        ActivationServices.getActivationController().abortRecording();
        ActivationServices.getSpeechController().stopRecordingOnException();

        ForegroundService.stopNormalRecording();
    }

    public final void applyTranslation(Bundle settingsToChange) {
        if (settingsToChange.containsKey("request.translation")) {
            boolean translation = settingsToChange.getBoolean("request.translation", false);
            ActivationServices.getSpeechRecognizer().setTranslation(translation);
        }
    }

    /**
     * The response key is filled only when the request contains "request.supportedLanguages"; the
     * value of that request key is not read.
     */
    public final void addSupportedLanguages(Bundle requestBundle, Bundle resultBundle) {
        if (requestBundle.containsKey("request.supportedLanguages")) {
            resultBundle.putStringArray("response.supportedLanguages",
                    ActivationServices.getSpeechRecognizer().getSupportedLanguages());
        }
    }

    /**
     * A null bundle gets an error reply. Otherwise settings are applied and success is always
     * sent.
     */
    public final void changeSettings(Bundle settingsToChange, ResultCallback callback) {
        if (settingsToChange == null) {
            ReplyUtils.sendError(callback, "settingsToChange is null");
            QvaLog.logError("settingsToChange is null");
            return;
        }
        applySettings(settingsToChange);
        ReplyUtils.sendSuccess(callback);
    }

    /**
     * The reply is a success bundle plus the supported languages, when they were requested.
     */
    public final void queryCapabilities(Bundle request, ResultCallback callback) {
        if (request == null) {
            ReplyUtils.sendError(callback, "request is null");
            QvaLog.logError("request is null");

            return;
        }
        Bundle result = ReplyUtils.createSuccessBundle();
        addSupportedLanguages(request, result);
        ReplyUtils.sendResultBundle(callback, result);
    }

    /**
     * A null or empty bundle is ignored. Example: conversation false with playbackText "hi" clears
     * the input receiver and then calls speak("hi", false). A missing text key passes null to the
     * controller.
     */
    public final void speak(Bundle bundle) {
        if (bundle != null && !bundle.isEmpty()) {
            boolean isConversation = bundle.getBoolean("LLMClient.conversation");
            if (!isConversation) {
                ActivationServices.setInputReceiver(null);
            }
            String playback = bundle.getString("LLMClient.playbackText");
            if (playbackController == null) {
                playbackController = new TtsController(this);
            }
            playbackController.speak(playback, isConversation);
        }
    }
}
