package security.signature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CallerCheckerTest {
    /** Sample certificate whose SHA-256 the shipped config lists for the reference client. */
    private static final String SAMPLE_CERT =
            "MIIBnzCCAUWgAwIBAgIUI6k2BR7HKjIcrmUCFLXK9hfos3swCgYIKoZIzj0EAwIwJDEiMCAGA1UEAwwZUmVmZXJl"
            + "bmNlIGNsaWVudCAoc2FtcGxlKTAgFw0yNjEyMTcxMzEwMDhaGA8yMTI2MTEyMzEzMTAwOFowJDEiMCAGA1UEAwwZ"
            + "UmVmZXJlbmNlIGNsaWVudCAoc2FtcGxlKTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABJOIoMnUgBdyFpDhtpgC"
            + "ipcMaX0ok3M8xrK9fOj2mZeIlWiQqSfuiJ04qE2vvLxNbXrlEUZGDW+DvDkGb1lRDt6jUzBRMB0GA1UdDgQWBBQd"
            + "M18yoSxuv1N/c4Qpk9gRa4K+rDAfBgNVHSMEGDAWgBQdM18yoSxuv1N/c4Qpk9gRa4K+rDAPBgNVHRMBAf8EBTAD"
            + "AQH/MAoGCCqGSM49BAMCA0gAMEUCIQCrNz7PvSqwUslLXqhv/JpZct9raKPSst52e+cLdxmaEAIgb+of057w8dTx"
            + "Zq8/CphGbhQ2t2ShTEID4cNP9bsEeuI=";
    private static final int LISTED_UID = 10101;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installClients() {
        install("com.sysalix.voiceassistant.reference", LISTED_UID);
    }

    @Test
    public void admitsClientWhoseCertificateTheConfigLists() {
        assertTrue(CallerChecker.create(context).isCallerAllowed(LISTED_UID));
    }

    private void install(String packageName, int uid) {
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(
                new Signature[] {new Signature(Base64.decode(SAMPLE_CERT, Base64.DEFAULT))});
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signingInfo = signingInfo;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        pm.setNameForUid(uid, packageName);
    }
}
