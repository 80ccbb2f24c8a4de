/*
 * Declares callbacks for speech start, done, error and progress, each taking a string, with
 * progress also carrying an int.
 */
package aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface SpeakProgressCallback extends IInterface {
    void onProgressUpdate(String str, int i) throws RemoteException;

    void onSpeakDone(String str) throws RemoteException;

    void onSpeakError(String str) throws RemoteException;

    void onSpeakStart(String str) throws RemoteException;
}
