/*
 * Maps package names to expected signing-certificate hashes in two tables, test and release.
 * getSignatures builds the allowed set for one package from a per-package override read through
 * the dispatcher, plus whichever tables the flag bits select.
 */
package security.signature;

import android.text.TextUtils;

import engine.ActivationServices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manage signature information of various QVA packages.
 */
public final class SignatureWhitelist
{
    /**
     * Read only when flag bit 1 is set; the release table needs bit 2.
     */
    public static final Map<String, String> testSignatures = new HashMap<>();
    public static final Map<String, String> signatures = new HashMap<>();
    static {
        // voice assistant
        signatures.put("com.qualcomm.qti.voice.assist.qvs",
                "23a6cc7508e93287eed7464a8c07b1dcd0a68b0ae05ee61f9d6262e611537bf1");
        signatures.put("com.qualcomm.qti.voice.assist.test",
                "23a6cc7508e93287eed7464a8c07b1dcd0a68b0ae05ee61f9d6262e611537bf1");
        signatures.put("com.qualcomm.qti.voice.assist.client",
                "23a6cc7508e93287eed7464a8c07b1dcd0a68b0ae05ee61f9d6262e611537bf1");
        // reference client
        signatures.put("com.sysalix.voiceassistant.reference",
                "a40da80a59d170caa950cf15c18c454d47a39b26989d8b640ecd745ba71bf5dc");
        // A package found in both tables is accepted under either bit, and the shared hash lands
        // in the set once.
        testSignatures.put("com.sysalix.voiceassistant.reference",
                "a40da80a59d170caa950cf15c18c454d47a39b26989d8b640ecd745ba71bf5dc");
    }

    /**
     * @param flags bit 1 adds the test signatures, bit 2 adds the release signatures
     */
    public Set<String> getSignatures(String packageName, int flags)
    {
        Set<String> allowed = new HashSet<>();

        // The override is added whatever the flags are, whenever it is non-empty.
        String override = ActivationServices.getDispatcher().getStringByName(packageName);
        if (!TextUtils.isEmpty(override)) allowed.add(override);

        if ((flags & 1) != 0)
        {
            String thirdPartySignature = testSignatures.get(packageName);
            if (!TextUtils.isEmpty(thirdPartySignature))
            {
                allowed.add(thirdPartySignature);
            }
        }

        if ((flags & 2) != 0)
        {
            String releaseSignature = signatures.get(packageName);
            if (!TextUtils.isEmpty(releaseSignature))
            {
                allowed.add(releaseSignature);

            }
        }

        // May be empty, e.g. flags 0 and no override, so no signing hash can match.
        return allowed;
    }

}
