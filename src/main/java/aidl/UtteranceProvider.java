/*
 * Two provider calls, each taking a callback and a bundle; startUtterance reports through
 * UtteranceReceiverCallback.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface UtteranceProvider extends IInterface {
  void startUtterance(UtteranceReceiverCallback callback, Bundle bundle) throws RemoteException;

  void registerCallback(ResultCallback callback, Bundle bundle) throws RemoteException;
}
