package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class GenerateRenvaRelCallbackStub extends Binder implements GenerateRenvaRelCallback {
    public GenerateRenvaRelCallbackStub() {
    }

    /**
     * Null yields null. A local object registered under the descriptor is returned as is;
     * otherwise a GenerateRenvaRelCallbackProxy wraps the binder.
     */
    public static GenerateRenvaRelCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iin = binder.queryLocalInterface("com.sysalix.voice.activation.aidl.IGenerateRenvaRelCallback");
            if (iin != null && iin instanceof GenerateRenvaRelCallback) {
                return (GenerateRenvaRelCallback)iin;
            } else {
                return new GenerateRenvaRelCallbackProxy(binder);
            }
        }
    }
}
