/*
 * Static helpers that build Bundles and deliver them through an aidl ResultCallback. Every send
 * method does nothing for a null callback and drops a RemoteException, so the caller never learns
 * whether delivery worked. Error bundles carry "error.code" and "error.message"; success bundles
 * carry only "error.code" set to 0.
 */
package app.training;

import android.os.Bundle;
import android.os.RemoteException;

import aidl.ResultCallback;

public abstract class ReplyUtils
{
    /**
     * Delivers the caller's bundle as is through onFailure; sendResultBundle is the onSuccess
     * counterpart.
     */
    public static void sendBundle(final ResultCallback callback, final Bundle data)
    {
        if (null == callback)
        {
            return;
        }

        try
        {
            callback.onFailure(data);
        }
        catch (RemoteException ignore)
        {
        }
    }

    public static void sendError(final ResultCallback callback, final String msg)
    {
        if (null == callback)
        {
            return;
        }

        try
        {
            callback.onFailure(createError(msg));
        }
        catch (RemoteException ignore)
        {
        }
    }

    public static Bundle createErrorBundle(final int code, final String msg)
    {
        final Bundle bundle = new Bundle();
        bundle.putInt("error.code", code);
        bundle.putString("error.message", msg);
        return bundle;
    }

    public static Bundle createError(final String msg)
    {
        // Every error built this way has code -1; createErrorBundle takes any other code.
        return createErrorBundle(-1, msg);
    }

    public static void sendSuccess(final ResultCallback callback)
    {
        if (null == callback)
        {
            return;
        }

        try
        {
            callback.onSuccess(createSuccessBundle());
        }
        catch (RemoteException ignore)
        {
        }

    }

    public static void sendResultBundle(final ResultCallback callback, final Bundle data)
    {
        if (null == callback)
        {
            return;
        }

        try
        {
            callback.onSuccess(data);
        }
        catch (RemoteException ignore)
        {
        }
    }

    public static Bundle createSuccessBundle()
    {
        final Bundle bundle = new Bundle();
        bundle.putInt("error.code", 0);
        return bundle;
    }

}
