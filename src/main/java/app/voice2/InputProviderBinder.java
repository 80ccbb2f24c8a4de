/*
 * Binder entry point that external clients call through the InputProviderStub interface. Every
 * method first runs the same caller-validity and record-audio permission checks, then forwards to
 * a static helper on InputProviderService, passing the owning service. The debug tags name the
 * forwarded action rather than the interface method: sendInput registers the caller,
 * startInputSession unregisters it, and only sendInputWithReceiver and endInputSession look the
 * caller up in the client map first.
 */
package app.voice2;

import android.os.Bundle;

import com.sysalix.voice.activation.llm.InputProviderService;

import aidl.InputProviderStub;
import aidl.InputReceiverCallback;
import aidl.ResultCallback;
import app.training.PermissionChecks;
import log.QvaLog;

public class InputProviderBinder extends InputProviderStub {
    public final InputProviderService service;

    public InputProviderBinder(InputProviderService service) {
        super();
        this.service = service;
    }

    @Override
    public void addInputReceiver(InputReceiverCallback callback) {
        QvaLog.logDebug("registerInputReceiverCallback");
        // These two checks open every method of this binder, ahead of any call into the service.
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Stores the receiver callback with the service without checking the client map, unlike
        // sendInputWithReceiver.
        InputProviderService.registerInputReceiverCallback(service, callback);
    }

    @Override
    public void sendInput(Bundle extras, ResultCallback callback) {
        QvaLog.logDebug("registerClient");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Registers the caller with the given extras and result callback; sendInputWithReceiver
        // and endInputSession later act only for packages found in getClients().
        InputProviderService.registerService(service, extras, callback);
    }

    @Override
    public void startInputSession(Bundle extras) {
        QvaLog.logDebug("unregisterClient");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Removes the caller's client registration through unregisterService.
        InputProviderService.unregisterService(service, extras);
    }

    @Override
    public void updateInputState(Bundle extras, ResultCallback callback) {
        QvaLog.logDebug("setParams");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Applies setting changes carried in extras; the service reports back through callback.
        InputProviderService.handleChangeSettings(service, extras, callback);
    }

    @Override
    public void queryInputState(Bundle extras, ResultCallback callback) {
        QvaLog.logDebug("getParams");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Answers a capability query through callback.
        InputProviderService.handleQueryCapabilities(service, extras, callback);
    }

    @Override
    public void sendInputWithReceiver(Bundle extras, InputReceiverCallback callback) {
        QvaLog.logDebug("startRecording");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();

        String packageName = InputProviderService.getCallingPackage();
        // A package missing from the client map returns silently, so an unregistered caller gets
        // neither an error nor a callback.
        if (!InputProviderService.getClients().containsKey(packageName)) {
            return;
        }

        // The caller becomes the current package before handleStartSession runs.
        InputProviderService.setCurrentPackage(service, packageName);
        InputProviderService.handleStartSession(service, extras, callback);
    }

    @Override
    public void endInputSession(Bundle extras) {
        QvaLog.logDebug("stopRecording");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();

        String packageName = InputProviderService.getCallingPackage();
        if (!InputProviderService.getClients().containsKey(packageName)) {
            return;
        }

        // Only membership in the client map is checked; the caller is not compared with the
        // current package.
        InputProviderService.stopSession(service, extras);
    }

    @Override
    public void cancelInput(Bundle extras) {
        QvaLog.logDebug("onResponseReceived");
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Forwards extras to playbackText with no client map check.
        InputProviderService.playbackText(service, extras);
    }
}
