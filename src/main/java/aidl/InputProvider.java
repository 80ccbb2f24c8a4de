/*
 * Eight input-session operations that InputProviderStub dispatches to. Every method returns void
 * and none declares RemoteException, so results come back only through ResultCallback or
 * InputReceiverCallback arguments.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;

public interface InputProvider extends IInterface {
  void startInputSession(Bundle bundle);

  void addInputReceiver(InputReceiverCallback callback);

  void endInputSession(Bundle bundle);

  void queryInputState(Bundle bundle, ResultCallback callback);

  void updateInputState(Bundle bundle, ResultCallback callback);

  void cancelInput(Bundle bundle);

  void sendInput(Bundle bundle, ResultCallback callback);

  void sendInputWithReceiver(Bundle bundle, InputReceiverCallback callback);
}
