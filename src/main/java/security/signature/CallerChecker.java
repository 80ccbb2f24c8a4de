package security.signature;

import android.content.Context;

/**
 * Provides information about caller client whether it is allowed.
 */
public interface CallerChecker
{
    /**
     * The only implementation returned here checks the caller's package signing hash against a
     * whitelist chosen by this app's own signature.
     */
    static CallerChecker create( Context context )
    {
        return new PackageSignatureChecker(context);
    }

    /**
     * Check if the caller with the given <code>uid</code> is allowed.
     *
     * @return true if this caller is allowed.
     */
    boolean isCallerAllowed(int uid);
}
