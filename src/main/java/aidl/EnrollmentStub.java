/*
 * Receives enrollment binder transactions and turns each code into a call on the abstract
 * Enrollment methods that a subclass supplies. The constructor registers the object under the
 * enrollment descriptor, so a queryLocalInterface in the same process can find it. onTransact
 * checks the caller's token and reads the arguments in the order the sender wrote them. Among the
 * method codes, only 7, 8 and 10 write a reply.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public abstract class EnrollmentStub extends Binder implements Enrollment {
  public EnrollmentStub() {
    this.attachInterface(this, "com.sysalix.voice.activation.aidl.IEnrollmentService");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Only codes 1 through 16777215 carry a token to check. enforceInterface throws
    // SecurityException when the token differs from this descriptor, so a mismatched caller never
    // reaches a method.
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface("com.sysalix.voice.activation.aidl.IEnrollmentService");
    }

    switch (code) {
      case 1:
        // Arguments are read in exactly the order written: bundle, then file descriptor, then
        // callback binder. readTypedObject gives null where the sender wrote a null marker.
        this.enrollWithAudio(data.readTypedObject(Bundle.CREATOR), data.readTypedObject(ParcelFileDescriptor.CREATOR), ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 2:
        this.registerEnrollmentCallback(ResultCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 3:
        this.generateRenvaRel(GenerateRenvaRelCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 4:
        this.stopEnrollment(data.readTypedObject(Bundle.CREATOR));
        return true;
      case 5:
        this.setUtteranceCallback(UtteranceCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 6:
        this.startEnrollment(ResultCallbackStub.asInterface(data.readStrongBinder()), data.readTypedObject(Bundle.CREATOR));
        return true;
      case 7:
        // Two-way call: reply gets the no-exception header, then the typed list with flag 1.
        List enrollments = this.listEnrollments(data.readTypedObject(Bundle.CREATOR));
        reply.writeNoException();
        reply.writeTypedList((List<Bundle>) enrollments, 1);
        return true;
      case 8:
        // deleteEnrollment returns nothing, but a no-exception header is still written so that a
        // caller reading the reply finds one.
        this.deleteEnrollment(data.readTypedObject(Bundle.CREATOR));
        reply.writeNoException();
        return true;
      case 9:
        this.cancelEnrollment(ResultCallbackStub.asInterface(data.readStrongBinder()));
        return true;
      case 10:
        boolean enrolled = this.isEnrolled();
        reply.writeNoException();
        reply.writeBoolean(enrolled);
        return true;
      // This code answers with the descriptor string itself instead of calling a method.
      case 1598968902:
        reply.writeString("com.sysalix.voice.activation.aidl.IEnrollmentService");
        return true;
      // Codes not listed here go to Binder.onTransact.
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }
}
