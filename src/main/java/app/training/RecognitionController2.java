/*
 * Runs at most one hotword recognition session at a time. startRecognition checks the group's
 * client, its record permission and the model, then claims the recognizing flag, starts recording
 * and the five-minute timer, and binds the client's service. The client then calls
 * registerAudioReceiverCallback to get the verdict with the audio descriptor, and later calls
 * stopRecording. A stop request, a timeout or a service disconnect each clears the flag, unloads
 * the model and stops recording and the timer before unbinding. Because the flag is cleared with
 * compareAndSet, only one of these stop paths runs its cleanup per session.
 */
package app.training;

import log.AudioSaver;
import log.QvaLog;
import log.DumpSaverFactory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sysalix.voice.activation.audiorecord.HotwordCapturer;
import com.sysalix.voice.activation.engineservice.ForegroundService;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import app.renrilin.RenvaRelKey;
import detection.DetectionManager;
import engine.ActivationServices;
import voice.client.ClientConfig;
import voice.client.ClientGroup;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class RecognitionController2
{
  public final Context context;
  public final HotwordCapturer audioRecorder;
  public final TwoStageProcessor recognitionState;
  public final TimeoutHandler timer;
  public BigRenvaRel renvaRel;
  public RecognitionEvent event;
  /**
   * Maps a client package name to its connection. An entry is added before bindService is called,
   * so it exists even if the bind fails, until a stop clears it.
   */
  public final ConcurrentHashMap boundClients = new ConcurrentHashMap<>();
  /**
   * True while a session is active. compareAndSet on it lets only one start begin a session and
   * only one stop clean it up.
   */
  public final AtomicBoolean recognizing = new AtomicBoolean(false);
  /**
   * Created per session in startRecognition and never set back to null, so it is null only before
   * the first session.
   */
  public AudioSaver audioReceiver;

  public RecognitionController2(Context context, DetectionManager detectionManager, HotwordCapturer capturer)
  {
    this.context = context;
    this.audioRecorder = capturer;
    this.recognitionState = new TwoStageProcessor(detectionManager, capturer);
    // On timeout the timer runs the same stop used for a service disconnect or a failed bind.
    this.timer = new TimeoutHandler(this::stopRecordingOnException);
  }

  public static void logAlgorithmResult(Bundle bundle, Consumer consumer)
  {
    // Logs only the algorithm.success flag, and a missing key reads as false.
    consumer.accept("success=" + bundle.getBoolean("algorithm.success"));
  }

  public final boolean bindClientService(ClientConfig client)
  {
    QvaLog.beginTrace("BindClientService");
    ComponentName name = new ComponentName(client.getPackageName(), client.getServiceClass());
    boolean bound = bindService(name);
    QvaLog.endTrace();
    // The bind result is reported even on failure, which relies on startRecognition having created
    // audioReceiver first.
    this.audioReceiver.onServiceBound(name, bound);
    return bound;
  }

  public final boolean bindService(ComponentName name)
  {
    // The check is by package name only, so a second component from the same package counts as
    // already bound.
    if (this.boundClients.containsKey(name.getPackageName()))
      return true;
    Intent intent = new Intent();
    // The isOneVoice extra is set to false only when the client is this same app.
    if (this.context.getPackageName().equals(name.getPackageName()))
      intent.putExtra("isOneVoice", false);
    intent.setComponent(name);
    ClientServiceConnection connection = new ClientServiceConnection(this);
    this.boundClients.put(name.getPackageName(), connection);
    QvaLog.logTrace("bindService[" + name + "]");
    QvaLog.logStatus("bindService");
    return this.context.bindService(intent, connection, 1048577);
  }

  public final boolean isClientInvalid(ClientConfig client, ClientGroup clientGroup)
  {
    // The checks short-circuit in order, so the group and install lookups run only for a non-null
    // client.
    return (client == null) || (!clientGroup.hasClient(client.getPackageName())) || (!isPackageInstalled(client.getPackageName()));
  }

  public final void releaseModels(String groupName)
  {
    ClientGroup clientGroup = ActivationServices.getSettings().getGroup(groupName);
    if (clientGroup == null)
      return;
    // Each model is deleted from the store and settings only if turning it off succeeds; see
    // deactivateModel.
    for (BigRenvaRel model : (Collection<BigRenvaRel>) clientGroup.getSoundModels().values())
      deactivateModel(model.getRenvaRelKey());
    ClientConfig client = clientGroup.getPreferredClient();
    // The preferred client is removed from the model store even when some models could not be
    // turned off.
    if (client != null)
      ActivationServices.getModelStore().removeClient(groupName, client.getPackageName());
  }

  public final boolean hasRecordPermission(String packageName)
  {
    return ActivationServices.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", packageName) == PackageManager.PERMISSION_GRANTED;
  }

  public final boolean isPackageInstalled(String packageName)
  {
    if (packageName != null)
    {
      try
      {
        if (ActivationServices.getPackageManager().getPackageInfo(packageName, 0) != null)
          return true;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // NameNotFoundException means the package is not installed; it is printed and the method
        // falls through to false.
        e.printStackTrace();
      }
    }
    return false;
  }

  public void startRecognition(RenvaRelKey key, RecognitionEvent recognitionEvent)
  {
    if ((key == null) || (recognitionEvent == null))
      return;
    String groupName = key.getGroupName();
    ClientGroup clientGroup = ActivationServices.getSettings().getGroup(groupName);
    if (clientGroup == null)
      return;
    ClientConfig client = clientGroup.getPreferredClient();
    // Without a preferred client, the first listed client is used. An empty group leaves it null,
    // which isClientInvalid then rejects.
    if ((client == null) && (!clientGroup.isClientsEmpty()))
      client = (ClientConfig)clientGroup.getClients().get(0);
    if (isClientInvalid(client, clientGroup))
    {
      // An invalid client, or one without record permission below, makes the whole group's models
      // be released, whereas a missing model only returns.
      releaseModels(groupName);
      return;
    }
    if (!hasRecordPermission(client.getPackageName()))
    {
      QvaLog.logTrace("granted=false, client=" + client.getPackageName());
      releaseModels(groupName);
      return;
    }
    BigRenvaRel model = clientGroup.getRenvaRelByKey(key);
    if (model == null)
    {
      QvaLog.logError("sound model is not found");
      return;
    }
    // Only the call that flips the flag from false to true starts a session. A call made while a
    // session is active returns without effect.
    if (this.recognizing.compareAndSet(false, true))
    {
      this.renvaRel = model;
      this.event = recognitionEvent;
      // The saver must exist before release and bindClientService, because both hand it on or use
      // it.
      this.audioReceiver = DumpSaverFactory.createSaver(groupName);
      this.audioReceiver.onDialogSessionStart();
      this.audioReceiver.logRenvaRelEvent(this.event, this.renvaRel);
      ForegroundService.startRecordingAlgorithm();
      // release starts the timer and recording with the model and event just stored, then clears
      // renvaRel.
      release();
      if (!bindClientService(client))
      {
        QvaLog.logError("bind client service failure");
        // A failed bind ends the session through the same path as a timeout, unbinding every
        // client recorded so far.
        stopRecordingOnException();
      }
      QvaLog.logTrace("mRecognizing=" + this.recognizing.get());
    }
  }

  public void registerAudioReceiverCallback(String packageName, RecognitionCallback callback, Bundle bundle)
  {
    QvaLog.logTrace("registerAudioReceiverCallback - packageName=" + packageName);
    QvaLog.logStatus("registerAudioReceiverCallback");
    AudioSaver saver = this.audioReceiver;
    if (saver != null)
      saver.onRegisterCallback(packageName);
    QvaLog.beginTrace("NoticeClient");
    Bundle response = this.recognitionState.awaitResponses();
    // A null response or a false algorithm.success both go to responseFailure, which then receives
    // the bundle, possibly null.
    if ((response != null) && (response.getBoolean("algorithm.success")))
      responseSuccess(callback, response);
    else
      responseFailure(callback, response);
    QvaLog.logTimestamped("DeliverRecognitionEvent");
    QvaLog.endTrace();
    QvaLog.endAsyncTrace("Recognition", 1);
  }

  public final void responseFailure(RecognitionCallback callback, Bundle bundle)
  {
    QvaLog.logTrace("responseFailure");
    // The client gets the recorder's sink read descriptor for both outcomes; only the callback
    // method differs.
    callback.onRejected(this.audioRecorder.getSinkReadFd(), bundle);
    if (this.audioReceiver != null)
      this.audioReceiver.logMessage("\n\nQVA->Client onUtteranceVerificationFailure: " + System.currentTimeMillis());
    if (bundle != null)
      logAlgorithmResult(bundle, (Consumer<String>) QvaLog::logError);
  }

  public final void responseSuccess(RecognitionCallback callback, Bundle bundle)
  {
    QvaLog.logTrace("responseSuccess");
    callback.onRecognized(this.audioRecorder.getSinkReadFd(), bundle);
    if (this.audioReceiver != null)
      this.audioReceiver.logMessage("\n\nQVA->Client onUtteranceReceived: " + System.currentTimeMillis());
    if (bundle != null)
      logAlgorithmResult(bundle, (Consumer<String>) QvaLog::logTrace);
  }

  public void release()
  {
    // The timer starts before recording so a stall anywhere after this point is caught. renvaRel
    // is cleared afterwards, but event is kept.
    this.timer.startTimer();
    this.recognitionState.startRecording(this.renvaRel, this.event, this.audioReceiver);
    this.recognitionState.forwardRecognition(this.renvaRel, this.event, this.audioReceiver);
    this.renvaRel = null;
  }

  public void stopRecordingOnException()
  {
    // Unlike stopRecording, this path unbinds every connected client and sends no stop callback.
    if (this.recognizing.compareAndSet(true, false))
    {
      QvaLog.logTrace("exception stopRecording");
      QvaLog.logStatus("exception stopRecording");
      cleanup();
      ForegroundService.stopRecordingAlgorithm();
      for (ClientServiceConnection connection : (Collection<ClientServiceConnection>) this.boundClients.values())
        this.context.unbindService(connection);
      this.boundClients.clear();
      QvaLog.logTrace("exception stopRecording - mRecognizing=" + this.recognizing.get());
    }
  }

  /**
   * The stop request is logged on every call once a session has made the saver, but the callback
   * and unbind happen only when a session was active.
   */
  public void stopRecording(String packageName, StopCallback callback, Bundle bundle)
  {
    if (this.audioReceiver != null)
      this.audioReceiver.logMessage("\n\nClinet->QVA stopRecording:" + System.currentTimeMillis() + "\n");
    if (this.recognizing.compareAndSet(true, false))
    {
      QvaLog.logTrace("stopRecording - packageName=" + packageName);
      QvaLog.logStatus("stopRecording ");
      cleanup();
      ForegroundService.stopRecordingAlgorithm();
      Bundle result = ReplyUtils.createSuccessBundle();
      result.putLong("AudioMetaData.stopRecordingTimestamp", System.currentTimeMillis());
      callback.onRecordingStopped(result);
      // Only the named package is unbound here, and any other entries stay in boundClients.
      unbindService(packageName);
      QvaLog.logTrace("mRecognizing=" + this.recognizing.get());
    }
  }

  public void cleanup()
  {
    // Called only after the flag has been cleared, so a timeout that fires now finds no session
    // and does nothing.
    this.recognitionState.unloadModel();
    this.recognitionState.stopRecording();
    this.timer.stopTimer();
  }

  public final void deactivateModel(RenvaRelKey key)
  {
    // If turning the model off fails, it stays in both the model store and the settings.
    if (ActivationServices.getAudioPipeline().turnOff(key).isSuccess())
    {
      ActivationServices.getModelStore().deleteModel(key);
      ActivationServices.getSettings().removeRenvaRel(key.getGroupName(), key);
    }
  }

  public final void unbindService(String packageName)
  {
    QvaLog.logTrace("unbindService - packageName=" + packageName);
    // remove returns null for an unknown package, so a second call for the same package does
    // nothing.
    ClientServiceConnection connection = (ClientServiceConnection)this.boundClients.remove(packageName);
    if (connection != null)
      this.context.unbindService(connection);
  }
}
