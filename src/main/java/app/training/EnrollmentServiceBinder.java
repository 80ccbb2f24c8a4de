/*
 * Exposes enrollment operations to binder clients. Each override first runs
 * PermissionChecks.enforceCallerIsValid, then passes its arguments unchanged to a static call on
 * the EnrollmentService it was built with, and returns that call's result. Every method except
 * isEnrolled and cancelEnrollment also runs the record-audio permission check, after the caller
 * check. The binder holds no state besides the service reference, so any required order of calls
 * is left to EnrollmentService.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.sysalix.voice.activation.engineservice.EnrollmentService;

import aidl.EnrollmentStub;
import aidl.GenerateRenvaRelCallback;
import aidl.ResultCallback;
import aidl.UtteranceCallback;

import java.util.List;

public class EnrollmentServiceBinder extends EnrollmentStub {
    /**
     * Target of every forwarded call. It is set once in the constructor and is final, so one
     * binder always serves the same service.
     */
    public final EnrollmentService service;

    public EnrollmentServiceBinder(EnrollmentService service) {
        this.service = service;
    }

    @Override
    public boolean isEnrolled() {
        // Only the caller check runs before this query; the record-audio check is not applied
        // here.
        PermissionChecks.enforceCallerIsValid();
        return EnrollmentService.callIsGeneralUVEnrolled(service);
    }

    @Override
    public void registerEnrollmentCallback(ResultCallback callback, Bundle options)  {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // The caller check runs first, then the permission check, and only then does the request
        // reach the service.
        EnrollmentService.callCancelUserVoiceEnrollment(service, callback, options);
    }

    @Override
    public void setUtteranceCallback(UtteranceCallback callback, Bundle options) throws RemoteException {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        EnrollmentService.callStartUtteranceTraining(service, callback, options);
    }

    @Override
    public void startEnrollment(ResultCallback callback, Bundle options) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        EnrollmentService.callCancelUtteranceTraining(service, callback, options);
    }

    @Override
    public void enrollWithAudio(Bundle options, ParcelFileDescriptor pfd, ResultCallback callback)  {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // The descriptor and callback go to the service as they are. This binder neither reads nor
        // closes pfd.
        EnrollmentService.callStartUserVoiceEnrollment(service, options, pfd, callback);
    }

    @Override
    public List listEnrollments(Bundle options) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        // Returns the service's raw List directly, so the element type is whatever
        // callGetUtterancesInfo produces.
        return EnrollmentService.callGetUtterancesInfo(service, options);
    }

    @Override
    public void generateRenvaRel(GenerateRenvaRelCallback callback, Bundle options) throws RemoteException {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        EnrollmentService.callCommitUserVoiceEnrollment(service, callback, options);
    }

    @Override
    public void stopEnrollment(Bundle options) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        EnrollmentService.callFinishUserVoiceEnrollment(service, options);
    }

    @Override
    public void deleteEnrollment(Bundle options) {
        PermissionChecks.enforceCallerIsValid();
        PermissionChecks.enforceRecordAudioPermission();
        EnrollmentService.callTransferRecording(service, options);
    }

    @Override
    public void cancelEnrollment(ResultCallback callback) {
        PermissionChecks.enforceCallerIsValid();
        // As in isEnrolled, only the caller check guards this call; no record-audio check runs
        // before callRemoveGeneralUV.
        EnrollmentService.callRemoveGeneralUV(service, callback);
    }
}
