/*
 * Binder entry for settings: both calls check the caller and pass the bundle and callback straight
 * to static service handlers, which take the callback for their reply. Changing settings also
 * requires the record-audio permission, while reading them does not.
 */
package app.training;

import android.os.Bundle;

import com.sysalix.voice.activation.engineservice.WakewordSettingsService;

import aidl.ResultCallback;
import aidl.WakewordSettingsStub;

public class WakewordSettingsStubImpl extends WakewordSettingsStub {

    @Override
    public void updateSettings(Bundle b, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        WakewordSettingsService.handleSetParams(b, callback);
    }

    @Override
    public void querySettings(Bundle b, ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        WakewordSettingsService.handleGetParams(b, callback);
    }
}
