/*
 * Binder entry for sound model parsing: it checks that the calling uid is allowed, which throws
 * SecurityException before any parsing, then passes the bundle, the pipe and the callback on to
 * RenvaRelParserService.handleParseRenvaRel.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import aidl.ResultCallback;
import aidl.RenvaRelParserServiceStub;

import com.sysalix.voice.activation.engineservice.RenvaRelParserService;

public class RenvaRelParserBinder extends RenvaRelParserServiceStub {
    @Override
    public void parseRenvaRel(Bundle config, ParcelFileDescriptor pipe, ResultCallback resultCallback) {
        PermissionChecks.enforceCallerIsValid();
        RenvaRelParserService.handleParseRenvaRel(config, pipe, resultCallback);
    }
}
