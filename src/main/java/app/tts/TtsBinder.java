/*
 * Binder entry point for remote clients. Each of the four calls first runs
 * PermissionChecks.enforceCallerIsValid, then hands the request to a TTSService helper along with
 * the calling package name obtained from the service.
 */
package app.tts;

import android.os.Bundle;

import com.sysalix.voice.activation.tts.TTSService;

import aidl.ResultCallback;
import aidl.SpeakProgressCallback;
import aidl.TTSServiceStub;

import app.training.PermissionChecks;

public class TtsBinder extends TTSServiceStub {
    public final TTSService service;

    public TtsBinder(TTSService service) {
        this.service = service;
    }

    @Override
    public void stopSpeaking() {
        PermissionChecks.enforceCallerIsValid();
        TTSService.callStop(this.service, TTSService.callGetCallingPackage(this.service));
    }

    @Override
    public void speak(Bundle bundle, SpeakProgressCallback speakProgressCallback) {
        PermissionChecks.enforceCallerIsValid();
        TTSService.callPlay(this.service, TTSService.callGetCallingPackage(this.service), bundle, speakProgressCallback);
    }

    @Override
    public void synthesize(String language, ResultCallback initCallback) {
        PermissionChecks.enforceCallerIsValid();
        TTSService.callLoad(this.service, TTSService.callGetCallingPackage(this.service), language, initCallback);
    }

    @Override
    public void release() {
        PermissionChecks.enforceCallerIsValid();
        TTSService.callRelease(this.service, TTSService.callGetCallingPackage(this.service));
    }
}
