package com.sysalix.voice.activation.engineservice;

import log.QvaLog;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import engine.ActivationServices;

import aidl.GenerateRenvaRelCallback;
import aidl.ResultCallback;
import aidl.UtteranceCallback;

import app.config.ConfigManager;
import app.training.BaseTrainingSession;
import app.training.EnrollmentCallbackWrapper;
import app.training.EnrollmentServiceBinder;
import app.training.EnrollmentTypeSwitchMap;
import app.training.ModelEnrollmentSession;
import app.training.ModelStorage;
import app.training.PlatformUvEnrollment;
import app.training.ReplyUtils;
import app.training.UserBaseEnrollment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User voice enrollment: a client starts a session for a PDK model or for the general (TI) user
 * model, trains the listed utterances from the microphone, and commits the session to get the
 * generated model through a pipe. Sessions are keyed by the calling package, so each package has
 * at most one session at a time.
 */
public class EnrollmentService extends Service {
    public final ConcurrentHashMap<String, BaseTrainingSession> sessions = new ConcurrentHashMap<>();
    public final EnrollmentServiceBinder binder = new EnrollmentServiceBinder(this);
    public final ConfigManager configManager = ActivationServices.getDispatcher();
    public final ModelStorage modelStorage = ActivationServices.getNotifier();

    // Entry points used by the binder.
    public static boolean callIsGeneralUVEnrolled(EnrollmentService service) {
        return service.isGeneralUVEnrolled();
    }

    public static void callCancelUserVoiceEnrollment(EnrollmentService service, ResultCallback callback, Bundle options) {
        service.cancelUserVoiceEnrollment(callback, options);
    }

    public static void callStartUtteranceTraining(EnrollmentService service, UtteranceCallback callback, Bundle options) {
        service.startUtteranceTraining(callback, options);
    }

    public static void callCancelUtteranceTraining(EnrollmentService service, ResultCallback callback, Bundle options) {
        service.cancelUtteranceTraining(callback, options);
    }

    public static void callStartUserVoiceEnrollment(EnrollmentService service, Bundle options, ParcelFileDescriptor descriptor, ResultCallback callback) {
        service.startUserVoiceEnrollment(options, descriptor, callback);
    }

    public static List callGetUtterancesInfo(EnrollmentService service, Bundle options) {
        return service.getUtterancesInfo(options);
    }

    public static void callCommitUserVoiceEnrollment(EnrollmentService service, GenerateRenvaRelCallback callback, Bundle options) throws RemoteException {
        service.commitUserVoiceEnrollment(callback, options);
    }

    public static void callFinishUserVoiceEnrollment(EnrollmentService service, Bundle options) {
        service.finishUserVoiceEnrollment(options);
    }

    public static void callTransferRecording(EnrollmentService service, Bundle options) {
        service.transferRecording(options);
    }

    public static void callRemoveGeneralUV(EnrollmentService service, ResultCallback callback) {
        service.removeGeneralUV(callback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts a session of the type under "Enrollment.type". A PDK model of a package with a
     * platform key is trained against the platform models; any other PDK model against the model in
     * the descriptor. TI trains the general user model. A session still open for the package is
     * reset and replaced.
     */
    public final void startUserVoiceEnrollment(Bundle options, ParcelFileDescriptor descriptor, ResultCallback callback) {
        if (options == null) {
            ReplyUtils.sendError(callback, "options is null");
            QvaLog.logError("options is null");
            return;
        }
        String packageName = getCallingPackageName();
        BaseTrainingSession.EnrollmentType type = BaseTrainingSession.EnrollmentType.fromValue(options.getInt("Enrollment.type"));
        releaseSession(packageName);

        BaseTrainingSession session;
        switch (EnrollmentTypeSwitchMap.ENROLLMENT_TYPE_SWITCH_MAP[type.ordinal()]) {
            case 1:
                if (configManager.hasPlatformKey(packageName))
                    session = new UserBaseEnrollment(packageName, configManager, options, descriptor);
                else
                    session = new ModelEnrollmentSession(packageName, configManager, options, descriptor);
                break;
            case 2:
                session = new PlatformUvEnrollment(packageName, configManager, options);
                break;
            default:
                ReplyUtils.sendError(callback, "type " + type + " is invalid");
                QvaLog.logError("type " + type + " is invalid");
                return;
        }

        // A session that failed to set up is not kept; only its recorder is released, since its
        // timer may not exist.
        Bundle failure = session.getOptions();
        if (failure != null) {
            session.audioRecorder.reset();
            ReplyUtils.sendBundle(callback, failure);
            QvaLog.logError("startUserVoiceEnrollment failure=" + failure);
            return;
        }
        sessions.put(packageName, session);
        ReplyUtils.sendSuccess(callback);
        QvaLog.logFine("packageName=" + packageName + ", type=" + type);
    }

    /**
     * Records the utterance named under "UtteranceInfo.id", which must be one listed by
     * getUtterancesInfo. Results arrive through the callback.
     */
    public final void startUtteranceTraining(UtteranceCallback callback, Bundle options) {
        EnrollmentCallbackWrapper listener = new EnrollmentCallbackWrapper(this, callback);
        BaseTrainingSession session = sessions.get(getCallingPackageName());
        if (session == null) {
            listener.onFailure(ReplyUtils.createError("No active enrollment session found"));
            QvaLog.logError("No active enrollment session found");
            return;
        }
        String id = options == null ? null : options.getString("UtteranceInfo.id");
        if (id == null || !session.utterances.contains(id)) {
            listener.onFailure(ReplyUtils.createError("[" + id + "] is not a listed utterance"));
            QvaLog.logError("[" + id + "] is not a listed utterance");
            return;
        }
        session.startTraining(id, listener);
    }

    /**
     * Stops the utterance being recorded but keeps the session.
     */
    public final void cancelUtteranceTraining(ResultCallback callback, Bundle options) {
        BaseTrainingSession session = sessions.get(getCallingPackageName());
        if (session == null) {
            ReplyUtils.sendError(callback, "No active enrollment session found");
            QvaLog.logError("No active enrollment session found");
            return;
        }
        session.cancelTraining();
        ReplyUtils.sendSuccess(callback);
    }

    /**
     * An empty list when the package has no session.
     */
    public final List getUtterancesInfo(Bundle options) {
        BaseTrainingSession session = sessions.get(getCallingPackageName());
        if (session == null) {
            QvaLog.logError("No active enrollment session found");
            return new ArrayList(0);
        }
        return session.getUtteranceInfos();
    }

    /**
     * Every key of the bundle is taken as one recording of short samples.
     */
    public final void transferRecording(Bundle options) {
        BaseTrainingSession session = sessions.get(getCallingPackageName());
        if (session == null || options == null) {
            QvaLog.logError("No active enrollment session found or options is null");
            return;
        }
        for (String key : options.keySet()) {
            session.putSamples(key, options.getShortArray(key));
        }
    }

    /**
     * Generates the model from the trained utterances and hands its read end to the client before
     * the model is written, as RegenerateRenvaRelService does. The session stays open until finish
     * or cancel.
     */
    public final void commitUserVoiceEnrollment(GenerateRenvaRelCallback callback, Bundle options) throws RemoteException {
        String packageName = getCallingPackageName();
        BaseTrainingSession session = sessions.get(packageName);
        if (callback == null) {
            QvaLog.logError("generateCallback is null");
            return;
        }
        if (session == null) {
            callback.onModelGenerated(ReplyUtils.createError("No active enrollment session found"));
            QvaLog.logError("No active enrollment session found");
            return;
        }
        // getMinUtterances generates the model.
        session.getMinUtterances();
        ParcelFileDescriptor pfd = session.openPipe();
        if (pfd == null) {
            callback.onModelGenerated(ReplyUtils.createError("Generate error"));
            QvaLog.logError("Generate error");
        } else {
            callback.onModelData(pfd, ReplyUtils.createSuccessBundle());
            session.writeRenvaRelToPipe();
        }
        QvaLog.logFine("packageName=" + packageName);
    }

    public final void finishUserVoiceEnrollment(Bundle options) {
        releaseSession(getCallingPackageName());
    }

    public final void cancelUserVoiceEnrollment(ResultCallback callback, Bundle options) {
        if (!releaseSession(getCallingPackageName())) {
            ReplyUtils.sendError(callback, "No active enrollment session found");
            return;
        }
        ReplyUtils.sendSuccess(callback);
    }

    public final boolean isGeneralUVEnrolled() {
        return modelStorage.isGeneralUvEnrolled();
    }

    public final void removeGeneralUV(ResultCallback callback) {
        if (modelStorage.deleteGeneralUv())
            ReplyUtils.sendSuccess(callback);
        else
            ReplyUtils.sendError(callback, "remove general UV failed");
    }

    /**
     * Resets and drops the package's session. Returns false when there was none.
     */
    public final boolean releaseSession(String packageName) {
        BaseTrainingSession session = sessions.remove(packageName);
        if (session == null)
            return false;
        session.reset();
        return true;
    }

    /**
     * Binder.getCallingUid names the remote caller only while an incoming binder call is being
     * handled.
     */
    public static String getCallingPackageName() {
        return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
    }
}
