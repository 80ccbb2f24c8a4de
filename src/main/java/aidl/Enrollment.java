/*
 * Declares the enrollment operations that EnrollmentStub dispatches binder transactions to. Six of
 * the ten take a callback for their results, while listEnrollments and isEnrolled return values
 * directly. Only setUtteranceCallback and generateRenvaRel declare RemoteException.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public interface Enrollment extends IInterface {
  void stopEnrollment(Bundle bundle);

  void registerEnrollmentCallback(ResultCallback callback, Bundle bundle);

  void deleteEnrollment(Bundle bundle);

  void enrollWithAudio(Bundle bundle, ParcelFileDescriptor descriptor, ResultCallback callback);

  void setUtteranceCallback(UtteranceCallback callback, Bundle bundle) throws RemoteException;

  void generateRenvaRel(GenerateRenvaRelCallback callback, Bundle bundle) throws RemoteException;

  void startEnrollment(ResultCallback callback, Bundle bundle);

  List listEnrollments(Bundle bundle);

  void cancelEnrollment(ResultCallback callback);

  boolean isEnrolled();
}
