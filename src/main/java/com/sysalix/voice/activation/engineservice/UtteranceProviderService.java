package com.sysalix.voice.activation.engineservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import engine.ActivationServices;

import aidl.UtteranceReceiverCallback;
import aidl.ResultCallback;

import app.training.RecognitionCallback;
import app.training.ResultCallbackRemote;
import app.training.StopCallback;
import app.training.StopCallback2;
import app.training.StopCallbackImpl;
import app.training.UtteranceCallback;
import app.training.UtteranceCallbackImpl;
import app.training.UtteranceCallbackRemote;
import app.training.UtteranceProviderBinder;

public final class UtteranceProviderService extends Service {

  public final UtteranceProviderBinder binder = new UtteranceProviderBinder(this);

  // Entry point used by the binder.
  public static void handleStartRecognition(UtteranceProviderService service,
      UtteranceReceiverCallback receiverCallback, Bundle bundle) {
    service.startRecognition(receiverCallback, bundle);
  }

  // Routes to the activation controller for OneVoice clients, otherwise to the speech controller.
  public final void startRecognition(UtteranceReceiverCallback receiverCallback, Bundle bundle) {
    // A null bundle counts as isOneVoice false.
    boolean isOneVoice = bundle != null && bundle.getBoolean("isOneVoice");
    String packageName = resolveCallerPackage();
    // The controller holding the caller's session takes the call. Otherwise the isOneVoice flag only
    // matters when the caller is this app itself, and another package reaches the activation
    // controller only if the dispatcher lists it as a OneVoice client.
    if (isActivationCaller(packageName, isOneVoice)) {
      // Each controller takes its own callback type. The activation path wraps receiverCallback in
      // UtteranceCallbackImpl, the speech path in UtteranceCallbackRemote.
      UtteranceCallback utteranceCallback = createRecognitionCallback(receiverCallback);
      ActivationServices.getActivationController()
          .registerAudioReceiver(packageName, utteranceCallback, bundle);
    } else {
      RecognitionCallback globalRecognitionCallback = createRecognitionListener(receiverCallback);
      ActivationServices.getSpeechController()
          .registerAudioReceiverCallback(packageName, globalRecognitionCallback, bundle);
    }
  }

  // Entry point used by the binder.
  public static void handleStartUtteranceStream(UtteranceProviderService service,
      ResultCallback receiverCallback, Bundle bundle) {
    service.startUtteranceStream(receiverCallback, bundle);
  }

  public final void startUtteranceStream(ResultCallback resultCallback, Bundle bundle) {
    String packageName = resolveCallerPackage();
    boolean isOneVoice = bundle != null && bundle.getBoolean("isOneVoice");
    // Same routing rule as startRecognition. Here the stream callbacks are StopCallbackImpl for
    // activation and ResultCallbackRemote for speech.
    if (isActivationCaller(packageName, isOneVoice)) {
      StopCallback2 stopCallback2 = createStreamListener(resultCallback);
      ActivationServices.getActivationController()
          .stopRecording(packageName, stopCallback2, bundle);
    } else {
      StopCallback stopCallback = createStreamCallback(resultCallback);
      ActivationServices.getSpeechController()
          .stopRecording(packageName, stopCallback, bundle);
    }
  }

  /**
   * The controller that bound the caller for a detection holds its session and takes its calls: a
   * keyword-path detection binds even a client with a platform key through the speech controller.
   */
  public final boolean isActivationCaller(String packageName, boolean isOneVoice) {
    if (ActivationServices.getActivationController().connections.containsKey(packageName)) {
      return true;
    }
    if (ActivationServices.getSpeechController().boundClients.containsKey(packageName)) {
      return false;
    }
    return ActivationServices.getDispatcher().hasPlatformKey(packageName) || (
        packageName.equals(this.getPackageName()) && isOneVoice);
  }

  /**
   * Gives the same result as resolveCallerPackage, so it has the same binder-thread requirement.
   */
  public static String getCallerPackage() {
    return resolveCallerPackage();
  }

  public final StopCallback createStreamCallback(ResultCallback resultCallback) {
    return new ResultCallbackRemote(this, resultCallback);
  }

  public final StopCallback2 createStreamListener(ResultCallback resultCallback) {
    return new StopCallbackImpl(this, resultCallback);
  }

  public final UtteranceCallback createRecognitionCallback(UtteranceReceiverCallback receiverCallback) {
    return new UtteranceCallbackImpl(this, receiverCallback);
  }

  public final RecognitionCallback createRecognitionListener(UtteranceReceiverCallback receiverCallback) {
    return new UtteranceCallbackRemote(this, receiverCallback);
  }

  /**
   * Must run on the binder thread handling the request, before any hand-off to another thread, or
   * it resolves this process instead of the caller.
   */
  public static String resolveCallerPackage() {
    return ActivationServices.getPackageManager().getNameForUid(Binder.getCallingUid());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
