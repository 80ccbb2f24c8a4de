/*
 * Receives TTSService calls over Binder and forwards each to a subclass method. Code 1 goes to
 * synthesize, 2 to speak, 3 to release and 4 to stopSpeaking, after the token check and the
 * descriptor query for code 1598968902.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TTSServiceStub extends Binder implements TTSService {
    static final String DESCRIPTOR = "com.sysalix.voice.activation.aidl.ITTSService";

    public TTSServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        } else if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code == 4) {
                        stopSpeaking();
                    } else {
                        return super.onTransact(code, data, reply, flags);
                    }
                } else {
                    release();
                }
            } else {
                // The callback binder is read after the bundle, matching the caller's write order;
                // a null binder gives a null callback.
                speak(data.readTypedObject(Bundle.CREATOR), SpeakProgressCallbackStub.asInterface(data.readStrongBinder()));
            }
        } else {
            // Reads the string first, then the callback binder.
            synthesize(data.readString(), ResultCallbackStub.asInterface(data.readStrongBinder()));
        }
        // Codes 1 to 4 all end here, and none of them writes anything to the reply Parcel.
        return true;
    }
}
