/*
 * Runs one voice enrollment at a time for bound clients. startUserVoiceEnrollment checks
 * permissions and UserInfo.id, creates a model for that user and opens an EnrollmentSession.
 * startUtteranceTraining then trains the session's next utterance, and finishUserVoiceEnrollment
 * saves the model once enough trainings are done and returns a quality score. The single
 * enrollmentSession field is the shared state, and methods that need it report an error when it is
 * null. Results go to the caller's callbacks through ResponseHelper, not through return values.
 */
package com.sysalix.voice.activation.service;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import common.EnrollmentCallback;
import common.ServiceProvider;
import common.TrainingCallback;

import java.util.ArrayList;
import java.util.List;

import training.ErrorCode;
import training.UtteranceTrainingListener;

import enrollment.EnrollmentSession;
import enrollment.ModelManager;
import enrollment.ResponseHelper;
import enrollment.ServiceBinder;
import enrollment.UtteranceTrainingAdapter;

import permission.PermissionUtil;

import config.SessionParams;

/**
 * UVR Enrollment Service
 * Creates a user's sound model and trains it from utterances.
 */
public class UVREnrollmentService extends Service {
    /**
     * Built with a reference to this service and returned to every client from onBind.
     */
    public ServiceBinder binder = new ServiceBinder(this);

    public ModelManager modelManager = ServiceProvider.getModelManager();
    /**
     * Null whenever no enrollment is active. Every place here that clears it calls release()
     * first, so a session is never dropped unreleased.
     */
    public EnrollmentSession enrollmentSession;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * UVR Enrollment session
     * Starts session, creates new model.
     */
    public final void startUserVoiceEnrollment(EnrollmentCallback enrollmentCallBack, Bundle enrollmentConfig) {
        // Checked first, so no model or session is created without permission.
        if (!PermissionUtil.hasPermissions(ServiceProvider.getContext())) {
            ErrorCode error = ErrorCode.PERMISSION_DENIED;
            ResponseHelper.sendError(enrollmentCallBack, error.getCode(), error.getMessage());
            QvaLog.logError("startUserVoiceEnrollment - permissions no granted");
            return;
        }

        // Bundle.getString returns null for a missing key, so an absent bundle and an absent id
        // both end here.
        if (enrollmentConfig == null || enrollmentConfig.getString("UserInfo.id") ==  null) {
            QvaLog.logError("Error: Missing UserInfo.id field.");
            ResponseHelper.sendError(enrollmentCallBack, "ERROR: missing required field UserInfo.id");
            return;
        }

        String userId = enrollmentConfig.getString("UserInfo.id");

        // Refuses to touch an existing model. This runs before any session teardown, so an active
        // session survives this error.
        boolean modelExists = modelManager.hasModel(userId);
        if (modelExists) {
            ResponseHelper.sendError(enrollmentCallBack, "Sound model already exists. Delete existing one first.");
            return;
        }

        modelManager.createModel(userId);

        // Starting again releases any unfinished session before the new one replaces it.
        if(this.enrollmentSession != null) {
            this.enrollmentSession.release();
            this.enrollmentSession = null;
        }

        // Binder.getCallingUid reflects the client only while a binder call is being handled, so
        // this must run on the calling thread.
        String appId = getCallingPackageName();
        SessionParams params = ServiceProvider.createSessionParams();
        this.enrollmentSession = new EnrollmentSession(appId, params, userId);

        QvaLog.logDebug("startUserVoiceEnrollment");
        startUserVoiceEnrollmentInner(enrollmentCallBack);
    }

    public final void startUserVoiceEnrollmentInner(EnrollmentCallback enrollmentCallBack) {
        // A non-null failure bundle means the session could not start: it is forwarded and the
        // session is dropped. Null counts as success.
        Bundle failureResponse = this.enrollmentSession.getFailureResponse();

        if (failureResponse != null) {
            ResponseHelper.sendFailure(enrollmentCallBack, failureResponse);
            QvaLog.logError("startUserVoiceEnrollmentInner - failureResponse=" + failureResponse.toString());
            this.enrollmentSession.release();
            this.enrollmentSession = null;

        } else {
            ResponseHelper.sendSuccess(enrollmentCallBack);
        }
    }

    /**
     * Utterance trainings that are performed during enrollment
     */
    public final void startUtteranceTraining(TrainingCallback trainingCallback, Bundle trainingConfig) {

        // The error goes straight to the TrainingCallback, and a RemoteException from a dead
        // client is only logged.
        if (enrollmentSession == null) {
            try {
                Bundle errorBundle = ResponseHelper.createErrorBundle("No active enrollment session found");
                trainingCallback.onError(errorBundle);
            } catch (RemoteException e) {
                QvaLog.logException("trainingCallback.onError", e);
            }
            return;
        }

        QvaLog.logDebug("startUtteranceTraining");

        // The session picks which utterance slot is trained next. The listener adapter receives
        // both this service and the client's callback.
        enrollmentSession.startTraining(enrollmentSession.getNextUtteranceIndex(),
                                        createTrainingListener(trainingCallback));
    }

    public final void cancelUtteranceTraining(EnrollmentCallback enrollmentCallBack, Bundle enrollmentConfig) {
        try {
            QvaLog.logVerbose("cancelUtteranceTraining");

            QvaLog.logDebug("cancelUtteranceTraining");

            if (enrollmentSession==null) {
                QvaLog.logError("Error: No active enrollment session found.");
                ResponseHelper.sendError(enrollmentCallBack, "No active enrollment session found.");
                return;
            }

            // cancel() is called but enrollmentSession stays set, so the same session remains
            // available afterwards. Any exception is logged and no response is sent.
            enrollmentSession.cancel();
            ResponseHelper.sendSuccess(enrollmentCallBack);
        } catch (Exception e) {
            QvaLog.logException("cancelUtteranceTraining error", e);
        }
    }

    public final void finishUserVoiceEnrollment(EnrollmentCallback enrollmentCallBack, Bundle enrollmentConfig) {

        if(enrollmentSession != null) {
            // The session stays open on this error, so more utterance trainings can still follow.
            if (enrollmentSession.needsMoreTrainings()) {
                QvaLog.logVerbose("Not enough utterance trainings completed. ");
                ResponseHelper.sendError(enrollmentCallBack, -7, "Not enough utterance trainings completed.");
                return;
            }

            QvaLog.logDebug("finishUserVoiceEnrollment");
            boolean saveOk = enrollmentSession.saveModel();
            // Read before release, because the session is discarded on both branches below.
            int qualityScore = enrollmentSession.getQualityScore();

            if (saveOk) {
                enrollmentSession.release();
                enrollmentSession = null;

                Bundle response = ResponseHelper.createBundle();
                response.putInt("UVREnrollment.quality_score", qualityScore);
                ResponseHelper.sendSuccess(enrollmentCallBack, response);

            } else {
                enrollmentSession.release();
                enrollmentSession = null;

                ResponseHelper.sendError(enrollmentCallBack, "Save failed!");
            }
        } else {
            ResponseHelper.sendError(enrollmentCallBack, "No active enrollment session found.");
        }
    }

    /**
     * Returns an empty list rather than null when no session is active, so callers can iterate
     * without a null check.
     */
    public final List getSessionUtterances(Bundle config) {
        if (enrollmentSession != null) {
            return enrollmentSession.getUtterances();
        } else {
            return new ArrayList(0);
        }
    }

    public final UtteranceTrainingListener createTrainingListener(TrainingCallback trainingCallback) {
        return new UtteranceTrainingAdapter(this, trainingCallback);
    }

    public final void cancelUserVoiceEnrollment(EnrollmentCallback enrollmentCallBack, Bundle enrollmentConfig) {

        QvaLog.logDebug("cancelUserVoiceEnrollment");

        if (this.enrollmentSession !=null) {
            this.enrollmentSession.release();
            this.enrollmentSession = null;
            ResponseHelper.sendSuccess(enrollmentCallBack);
        } else {
            ResponseHelper.sendError(enrollmentCallBack, "No active enrollment session found.");
        }
    }

    /**
     * Maps the calling uid to a name through PackageManager.getNameForUid, which returns null when
     * the uid is unknown.
     */
    public static String getCallingPackageName() {

        PackageManager pm = ServiceProvider.getPackageManager();
        int uid = Binder.getCallingUid();
        String packageName = pm.getNameForUid(uid);

        return packageName;
    }
}
