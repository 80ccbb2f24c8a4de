/*
 * Answers version queries over the binder interface, and both methods check the caller before
 * doing anything else. getVersion copies the default version's major, minor and patch into a new
 * Bundle. isSupported builds a Version from the caller's bundle and compares it with the default
 * version through isAtLeast.
 */
package app.training;

import android.os.Bundle;

import com.sysalix.voice.activation.engineservice.VersioningService;

import aidl.VersioningStub;

public class VersioningStubImpl extends VersioningStub {

    @Override
    public Bundle getVersion() {
        PermissionChecks.enforceCallerIsValid();

        Bundle b = new Bundle();
        b.putInt("major", VersioningService.getDefaultVersion().getMajor());
        b.putInt("minor", VersioningService.getDefaultVersion().getMinor());
        b.putInt("patch", VersioningService.getDefaultVersion().getPatch());
        return b;
    }

    @Override
    public boolean isSupported(Bundle b) {
        PermissionChecks.enforceCallerIsValid();

        if (null == b) {
            return false;
        }

        // A missing key defaults to Integer.MAX_VALUE, so that component is requested at the
        // largest possible value.
        int major = b.getInt("major", Integer.MAX_VALUE);
        int minor = b.getInt("minor", Integer.MAX_VALUE);
        int patch = b.getInt("patch", Integer.MAX_VALUE);

        return VersioningService.getDefaultVersion().isAtLeast(new Version(major, minor, patch));
    }
}
