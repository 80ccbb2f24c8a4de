/*
 * Single callback that delivers one input bundle per call.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface InputReceiverCallback extends IInterface {
    void onInput(Bundle bundle) throws RemoteException;
}
