/*
 * Runs a bound service that keeps one model-building session per calling app, keyed by the package
 * name resolved from the binder caller's uid. enrollKeyword checks the request and creates or
 * resets the caller's session. addRecordings, checkRecordings, loadRenvaRel and generateRenvaRel
 * then find it through getSession, which throws RemoteException when the caller has none, so
 * enrollKeyword must come first. endSession or abortSession resets the session and removes it from
 * the map, and the static handle methods pass binder calls straight to the instance methods.
 */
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

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

import app.training.BaseTrainingSession;
import app.training.RegenerateBinder;
import app.training.ReplyUtils;
import app.training.RenvaRelBuilder;
import app.training.RenvaRelConfig;

import app.renrilin.RenvaRelFileInfo;
import app.renrilin.RenvaRelHelper;

public final class RegenerateRenvaRelService extends Service {

  /**
   * Builders are keyed by caller package name and built with that key through
   * RenvaRelBuilder::new; the concurrent map lets binder threads for different callers add, look
   * up and remove entries at the same time.
   */
  public final ConcurrentHashMap<String, RenvaRelBuilder> sessions = new ConcurrentHashMap<>();
  public final RegenerateBinder binder = new RegenerateBinder(this);

  // Entry points used by the binder.
  public static void handleAbortSession(RegenerateRenvaRelService service, Bundle bundle)
      throws RemoteException {
    service.abortSession(bundle);
  }

  public static void handleEndSession(RegenerateRenvaRelService service, Bundle bundle)
      throws RemoteException {
    service.endSession(bundle);
  }

  public static void handleGenerateRenvaRel(RegenerateRenvaRelService service,
      GenerateRenvaRelCallback generateCallback, Bundle params) throws RemoteException {
    service.generateRenvaRel(generateCallback, params);
  }

  public static void handleEnrollKeyword(RegenerateRenvaRelService service, Bundle params) {
    service.enrollKeyword(params);
  }

  public static void handleCheckRecordings(RegenerateRenvaRelService service,
      ResultCallback resultCallback, Bundle bundle) throws RemoteException {
    service.checkRecordings(resultCallback, bundle);
  }

  public static void handleAddRecordings(RegenerateRenvaRelService service, Bundle bundle)
      throws RemoteException {
    service.addRecordings(bundle);
  }

  public static void handleLoadRenvaRel(RegenerateRenvaRelService service,
      ParcelFileDescriptor fileDescriptor, ResultCallback resultCallback, Bundle bundle)
      throws RemoteException {
    service.loadRenvaRel(fileDescriptor, resultCallback, bundle);
  }

  public final void createSession(String sessionId, String userId, RenvaRelFileInfo keywordInfo,
      BaseTrainingSession.EnrollmentType type) {
    // computeIfAbsent reuses a builder already stored for this package, so enrolling again resets
    // and overwrites the existing session instead of adding a second one.
    RenvaRelBuilder session = sessions.computeIfAbsent(sessionId, RenvaRelBuilder::new);
    session.reset();
    session.setKeyword(keywordInfo.getKeyword());
    session.setUserId(userId);
    session.setLocale(keywordInfo.getLocale());
    session.setEnrollmentType(type);
  }

  /**
   * Does the same steps as endSession; both reset the builder before dropping it, so later calls
   * from this package fail in getSession until it enrolls again.
   */
  public final void abortSession(Bundle bundle) throws RemoteException {
    String packageName = getCallingPackageName();
    RenvaRelBuilder session = getSession(packageName);
    session.reset();
    removeSession(session.getSessionId());
    String msg = "packageName=" + packageName;
    QvaLog.logFine(msg);
  }

  public final void endSession(Bundle bundle) throws RemoteException {
    String packageName = getCallingPackageName();
    RenvaRelBuilder session = getSession(packageName);
    session.reset();
    removeSession(session.getSessionId());
    String msg = "packageName=" + packageName;
    QvaLog.logFine(msg);
  }

  /**
   * A missing entry (never enrolled, or already ended or aborted) becomes a RemoteException thrown
   * back to the client, so callers of this method stop before touching any session state.
   */
  public final RenvaRelBuilder getSession(String id) throws RemoteException {
    RenvaRelBuilder session = sessions.get(id);
    if (session == null) {
      QvaLog.logError("Invalid operation");
      throw new RemoteException("Invalid operation");
    }
    return session;
  }

  public final void removeSession(String sessionId) {
    sessions.remove(sessionId);
  }

  public final void generateRenvaRel(GenerateRenvaRelCallback generateCallback, Bundle params)
      throws RemoteException {
    String packageName = getCallingPackageName();
    RenvaRelBuilder session = getSession(packageName);

    // Without a callback there is no way to deliver the model, so the session is discarded and the
    // client has to enroll again.
    if (generateCallback == null) {
      QvaLog.logError("generateCallback is null");
      session.reset();
      removeSession(session.getSessionId());
      return;
    }

    // Generation is finished before the descriptor is opened; if no descriptor comes back, the
    // session is discarded and the client gets an error bundle through onModelGenerated instead of
    // onModelData.
    session.finishGeneration();
    ParcelFileDescriptor pfd = session.openExtendedFileDescriptor();
    if (pfd == null) {
      session.reset();
      removeSession(session.getSessionId());
      generateCallback.onModelGenerated(ReplyUtils.createError("Generate error"));
      QvaLog.logError("Generate error");
    } else {
      // The client receives the descriptor before writeRenvaRelToPipe starts, so it can read
      // while the model is written. On success the session stays open until endSession or
      // abortSession.
      generateCallback.onModelData(pfd, ReplyUtils.createSuccessBundle());
      session.writeRenvaRelToPipe();
    }

    String msg = "packageName=" + packageName;
    QvaLog.logFine(msg);

  }

  public final void enrollKeyword(Bundle params) {
    // Each failed check below only logs and returns: nothing is sent back and no session is
    // created, so the client's next call fails in getSession.
    if (params == null) {
      QvaLog.logError("params is null");
      return;
    }
    String fileName = params.getString("Enrollment.pdkRenvaRelName");
    if (fileName == null || fileName.isEmpty()) {
      QvaLog.logError("fileName is null");
      return;
    }
    if (!RenvaRelConfig.isFileNameValid(fileName)) {
      QvaLog.logError(fileName + " format invalid");
      return;
    }
    String userId = params.getString("Enrollment.userId");
    if (userId == null || userId.isEmpty()) {
      QvaLog.logError("userId is null");
      return;
    }
    // A missing "Enrollment.type" reads as 0 from getInt, and any value that does not map to PDK
    // is rejected.
    BaseTrainingSession.EnrollmentType type = BaseTrainingSession.EnrollmentType
        .fromValue(
            params.getInt("Enrollment.type"));
    if (type != BaseTrainingSession.EnrollmentType.PDK) {
      QvaLog.logError("type " + type + " is invalid");
      return;
    }

    String packageName = getCallingPackageName();
    // The keyword and locale stored in the session both come from this file info, built from the
    // validated file name and the caller's package.
    RenvaRelFileInfo fileInfo = new RenvaRelFileInfo(fileName, packageName);
    createSession(packageName, userId, fileInfo, type);
    String msg =
        "packageName=" + packageName + ", keyword=" + fileInfo.getKeyword() + ", locale="
            + fileInfo.getLocale() + ", type=" + type;
    QvaLog.logFine(msg);

  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public final void checkRecordings(ResultCallback resultCallback, Bundle bundle)
      throws RemoteException {
    String packageName = getCallingPackageName();
    RenvaRelBuilder session = getSession(packageName);
    // Success is reported only when the builder already holds samples from addRecordings;
    // otherwise the client gets an error bundle.
    if (session.hasSamples()) {
      ReplyUtils.sendSuccess(resultCallback);
    } else {
      ReplyUtils.sendBundle(resultCallback, ReplyUtils.createError(" Recordings inValid"));
    }
    String msg = "packageName=" + packageName;
    QvaLog.logFine(msg);
  }

  public final void addRecordings(Bundle bundle) throws RemoteException {
    String packageName = getCallingPackageName();
    RenvaRelBuilder session = getSession(packageName);
    // Every bundle key is taken as a recording name; a value that is not a short array comes back
    // from getShortArray as null and is passed on as null.
    for (String key : bundle.keySet()) {
      short[] samples = bundle.getShortArray(key);
      session.addSamples(key, samples);
    }
    String msg = "packageName=" + packageName;
    QvaLog.logFine(msg);
  }

  public final void loadRenvaRel(ParcelFileDescriptor fileDescriptor,
      ResultCallback resultCallback, Bundle bundle) throws RemoteException {
    // The descriptor is checked and read before the session lookup, so a bad descriptor gets an
    // error reply even from a caller with no session, while a missing session throws only after
    // the buffer was read.
    if (fileDescriptor == null) {
      ReplyUtils.sendError(resultCallback, "renvaRelFileDescriptor is null");
      QvaLog.logError("renvaRelFileDescriptor is null");
      return;
    }
    ByteBuffer renvaRelBuffer = RenvaRelHelper.readDescriptorBuffer(fileDescriptor);
    if (renvaRelBuffer == null) {
      ReplyUtils.sendError(resultCallback, "Parse sound model error");
      QvaLog.logError("Parse sound model error");
      return;
    }

    String packageName = getCallingPackageName();
    RenvaRelBuilder session = getSession(packageName);
    session.setRenvaRelBuffer(renvaRelBuffer);
    ReplyUtils.sendSuccess(resultCallback);
    String msg = "packageName=" + packageName;
    QvaLog.logFine(msg);

  }

  /**
   * Binder.getCallingUid gives the uid of the incoming IPC only while the binder call is being
   * handled, so this has to run on that thread before any hand-off.
   */
  public static String getCallingPackageName() {
    return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
  }

}
