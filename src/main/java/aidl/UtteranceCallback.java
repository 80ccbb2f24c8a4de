/*
 * Five events about one utterance, each delivering a single bundle: start, partial result, result,
 * error and end.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface UtteranceCallback extends IInterface {
  void onResult(Bundle bundle) throws RemoteException;

  void onPartialResult(Bundle bundle) throws RemoteException;

  void onError(Bundle bundle) throws RemoteException;

  void onStart(Bundle bundle) throws RemoteException;

  void onEnd(Bundle bundle) throws RemoteException;
}
