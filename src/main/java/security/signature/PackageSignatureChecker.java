package security.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import app.audio.SystemProps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Set;

/**
 * Allows a caller only when its package has exactly one signer and that certificate's hash is in
 * the whitelist set for this app's caller type.
 */
public class PackageSignatureChecker implements CallerChecker
{
    private static final String SIG_Q2V = "f6782bf3f66a5e8381ec470fe045894e4b72a982bf88ac594b78bc6c077afd8e";
    private static final String SIG_QVA = "23a6cc7508e93287eed7464a8c07b1dcd0a68b0ae05ee61f9d6262e611537bf1";

    public final PackageManager packageManager;
    public final SignatureWhitelist signatureWhitelist;

    public final int callerType;

    public PackageSignatureChecker(Context context)
    {
        packageManager = context.getPackageManager();
        signatureWhitelist = new SignatureWhitelist();
        // Must run after packageManager is assigned, because it reads this app's package info.
        // Computed once, so the allowed flags stay fixed for this checker's lifetime.
        callerType = computeCallerType(context);
    }

    /**
     * Check if given caller is allowed.
     *
     * Do check with package name, signature hash only.
     */
    @Override
    public boolean isCallerAllowed(int uid)
    {
        // An unknown uid can give a null name, which isAllowedPackage rejects.
        String packageName = packageManager.getNameForUid(uid);
        return isAllowedPackage(packageName);
    }

    /**
     * Parse raw certificate data into a Certificate object.
     *
     * @return X.509 format certificate
     */
    public final Certificate parseCertificate(byte[] certificateData) {
        // Returns null when the bytes do not parse as an X.509 certificate. That null ends up as a
        // null hash.
        Certificate certificate = null;
        try (InputStream in = new ByteArrayInputStream(certificateData)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = cf.generateCertificate(in);
        } catch (CertificateException | IOException e) {
        }
        return certificate;
    }

    /**
     * Calculate signature information of specific package.
     *
     * Get signature information from the PackageManager according to package
     * name, and then compute its SHA-256 hash.
     *
     * @return SHA-256 hash value of first signature of specific package,
     *         null if not found or signatures contains several ones except 1.
     */
    public final String getPackageSigningHash( String packageName )
    {
        PackageInfo packageInfo = this.getPackageInfo(packageName);
        if (packageInfo == null) return null;

        Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();

        // reject signature hash when signers contain more than 1 signature
        if (signatures == null || signatures.length != 1) return null;

        // get first signature
        Signature s = signatures[0];
        if (s == null) return null;
        return this.getSignatureHash(s);
    }

    public final byte[] sha256(Certificate certificate) {
        byte[] result = null;
        // Null in gives null out, so a failed parse reaches toHexString as null.
        if (certificate == null) return null;

        try {
            byte[] certData = certificate.getEncoded();
            if (certData == null) return null;

            // SHA-256 over the encoded certificate gives 32 bytes, which become 64 hex characters.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            result = md.digest(certData);
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
        }

        return result;
    }

    /**
     * Returns PackageInfo of specific package.
     *
     * @param packageName
     *        target package name
     * @return package info
     */
    public final PackageInfo getPackageInfo( String packageName )
    {
        PackageInfo packageInfo = null;
        try {
            // This flag fills signingInfo, which getPackageSigningHash reads.
            int flags = PackageManager.GET_SIGNING_CERTIFICATES;
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch( PackageManager.NameNotFoundException nnfe ) {
            // An unknown package gives null, which becomes a null hash upstream.
            return null;
        }
        return packageInfo;
    }

    /**
     * @return 1 if this package is signed with the Q2V signature, 2 if signed
     *         with the QVA signature, 0 otherwise
     */
    public final int computeCallerType(Context context)
    {
        String packageName = context.getPackageName();
        String calcSignature = this.getPackageSigningHash( packageName );
        int callerType = 0;
        // A null hash, or one matching neither constant, leaves 0. The else makes bits 1 and 2
        // exclusive.
        if (TextUtils.equals(SIG_Q2V, calcSignature))
        {
            callerType |= 1;
        }
        else if (TextUtils.equals(SIG_QVA, calcSignature))
        {
            callerType |= 2;
        }
        return callerType;
    }

    /**
     * Returns signature whitelist in authorized RELEASE or DEV permission.
     *
     * @param packageName
     *        target package name
     * @return Set<String> signature hash values in authorized(DEV/RELEASE) permission of specific package
     */
    public final Set<String> getAllowedSignatures(String packageName)
    {
        return signatureWhitelist.getSignatures(packageName, getAllowedFlags());
    }

    public final String getSignatureHash(Signature signature)
    {
        byte[] certs = signature.toByteArray();
        Certificate certificate = parseCertificate(certs);
        byte[] sha256 = this.sha256(certificate);
        return this.toHexString(sha256);
    }

    // bit 1: test signatures, bit 2: release signatures
    public final int getAllowedFlags()
    {
        int allowedFlags = 0;
        // Type 1 gets test signatures only, unless the debug property is exactly "1". Type 2
        // always gets both. Type 0 gets none, so only a dispatcher override can match.
        if ((callerType & 1) != 0)
        {
            boolean bypassSignature = "1".equals(SystemProps.getSystemProperty("debug.qva.devsignature.enable"));
            allowedFlags |= bypassSignature ? (1 | 2) : 1;
        }
        else if ((callerType & 2) != 0)
        {
            allowedFlags |= 1 | 2;
        }
        return allowedFlags;
    }

    public final String toHexString(byte[] bytes)
    {
        if (bytes == null) return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking stops sign extension, so byte -1 gives "ff", not "ffffffff". Single digits
            // get a leading zero, so 0x0a gives "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Checks if the application in the package is a valid.
     *
     * @return true if the application invocation is allowed.
     */
    public final boolean isAllowedPackage(String packageName)
    {
        if( TextUtils.isEmpty(packageName) ) return false;

        Set<String> sigInWhitelist = this.getAllowedSignatures(packageName);
        // A null hash never matches, because getSignatures adds no null or empty entries.
        if( sigInWhitelist.contains( this.getPackageSigningHash(packageName)  ) )
        {
            return true;
        }
        return false;
    }
}
