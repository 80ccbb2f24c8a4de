package host.pm;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stands in for the device's package service answering getPackageInfo with
 * GET_SIGNING_CERTIFICATES: on a device every installed package comes back with its SigningInfo,
 * while Robolectric leaves it null for packages installed without one (the app's own package
 * among them), which PackageSignatureChecker reads at the app's start. A package installed
 * without signing information gets a SigningInfo that holds the package's legacy signatures
 * (none when it has none). Registered in robolectric.properties (shadows=).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSigningPackageManager extends ShadowApplicationPackageManager {

    @Override
    @Implementation
    protected PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNING_CERTIFICATES) != 0 && info.signingInfo == null) {
            SigningInfo signingInfo = new SigningInfo();
            if (info.signatures != null) {
                org.robolectric.Shadows.shadowOf(signingInfo).setSignatures(info.signatures);
            }
            info.signingInfo = signingInfo;
        }
        return info;
    }
}
