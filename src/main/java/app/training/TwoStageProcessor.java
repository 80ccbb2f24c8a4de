/*
 * Runs the recorder and the second-stage detection engine on two background threads and hands the
 * result to a waiting caller. Recorder calls (start, forward, stop, unload) are posted to the
 * ThreadManager thread, so they run in posting order, and forwarding posts the engine work on to
 * the 2Stage thread. runSecondStage fills the shared responses bundle under the lock and signals
 * once. awaitResponses waits for that signal, consumes it and returns the bundle itself, and reset
 * clears both for the next session.
 */
package app.training;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sysalix.voice.activation.audiorecord.HotwordCapturer;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import detection.DetectionManager;
import detection.DetectionResult;
import log.AudioSaver;
import log.QvaLog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class TwoStageProcessor
{
  public static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
  
  /**
   * Shared result bundle, guarded by lock. It is returned by reference, so callers see later
   * writes and the clear done by reset.
   */
  public final Bundle responses = new Bundle();
  
  public final ReentrantLock lock = new ReentrantLock();
  public final Condition responsesReady = lock.newCondition();
  /**
   * Set once per session when results are published, and cleared by awaitResponses or reset. It
   * lets a caller who arrives after the signal skip waiting.
   */
  public final AtomicBoolean responsesSet = new AtomicBoolean(false);
  
  public final DetectionManager engine;
  public final HotwordCapturer audioRecorder;
  
  public final Handler mainHandler;
  public final Handler secondStageHandler;
  public final Handler managerHandler;
  
  public TwoStageProcessor(DetectionManager engine, HotwordCapturer recorder)
  {
    this.engine = engine;
    audioRecorder = recorder;
    
    mainHandler = new Handler(Looper.getMainLooper());
    
    // -16 is the audio thread priority
    HandlerThread twoStageThread = new HandlerThread("2Stage", -16);
    twoStageThread.start();
    secondStageHandler = new Handler(twoStageThread.getLooper());
    
    HandlerThread managerThread = new HandlerThread("ThreadManager", -16);
    managerThread.start();
    managerHandler = new Handler(managerThread.getLooper());
  }
  
  /**
   * Folds the chain of detection reports into the bundle. success stays true only if every report
   * is detected, so a null chain (stage bypassed) reports success with the event's own indices,
   * while two reports with the second undetected give false.
   */
  public static void fillBundle(Bundle bundle, DetectionResult report, BigRenvaRel model, RecognitionEvent event)
  {
    boolean success = true;
    int startIndex = event.getStartIndex();
    int endIndex = event.getEndIndex();
    
    while (report != null)
    {
      if (!report.isDetected()) {
        success = false;
      }
      
      // Only non-user-stage reports move the keyword bounds. The end adjustment always receives
      // the event's original start index, not the adjusted one.
      if (!report.isUserStage())
      {
        startIndex = report.adjustStartIndex(startIndex);
        endIndex = report.adjustEndIndex(event.getStartIndex(), endIndex);
      }
      
      report = report.getNext();
    }
    
    bundle.putBoolean("algorithm.success", success);
    bundle.putInt("AudioMetaData.keywordStartIndex", startIndex);
    bundle.putInt("AudioMetaData.keywordEndIndex", endIndex);
    
    // The audio format fields are fixed constants and are not read from the recorder.
    bundle.putInt("AudioMetaData.audioSampleBits", 16);
    bundle.putInt("AudioMetaData.audioSampleRate", 16000);
    bundle.putInt("AudioMetaData.audioFormat", 2);
    bundle.putInt("AudioMetaData.audioChannels", 16);
    
    bundle.putString("AudioMetaData.audioWakeword", model.getKeyword());
    bundle.putString("RenvaRel.fileName", model.getRenvaRelFileName());
  }
  
  public final void reset()
  {
    QvaLog.logTrace(responses.toString());
    
    lock.lock();
    try
    {
      // Clearing the flag together with the bundle means a signal from the previous session cannot
      // satisfy the next wait.
      responsesSet.compareAndSet(true, false);
      responses.clear();
    }
    finally
    {
      lock.unlock();
    }
  }
  
  public final void postSecondStage(final BigRenvaRel model, final RecognitionEvent event, final AudioSaver recording)
  {
    // Detection runs on the 2Stage thread, so recorder commands queued on the manager thread after
    // this are not held up by it.
    secondStageHandler.post(() -> runSecondStage(recording, model, event));
  }
  
  /**
   * Waits at most 10 seconds if results are not yet published. On timeout or interrupt it still
   * returns the bundle, which may then lack algorithm.success.
   */
  public Bundle awaitResponses()
  {
    lock.lock();
    try
    {
      if (!responsesSet.get())
      {
        QvaLog.logTrace("Wait mResponsesCondition, start = " + System.currentTimeMillis());
        // await releases the lock while waiting, which lets runSecondStage acquire it and signal.
        // Its return value is ignored, so to the caller a timeout looks the same as a signal.
        responsesReady.await(10L, TIMEOUT_UNIT);
        QvaLog.logTrace("Wait mResponsesCondition, stop = " + System.currentTimeMillis());
      }
      QvaLog.logTrace("mResponsesReady=" + responsesSet.get());
    }
    catch (InterruptedException ignored)
    {
      QvaLog.logTrace(Arrays.toString(ignored.getStackTrace()));
    }
    finally
    {
      // The flag is consumed on every exit, so a second call waits again until the next publish.
      responsesSet.compareAndSet(true, false);
      lock.unlock();
    }
    
    return responses;
  }
  
  public final void runSecondStage(AudioSaver recording, BigRenvaRel model, RecognitionEvent event)
  {
    // The lock is held for the whole engine run, so callers entering reset, awaitResponses or
    // startRecording block until detection ends.
    lock.lock();
    try
    {
      recording.onDialogStart();
      responses.putLong("SecondStage.startTimestamp", System.currentTimeMillis());
      
      DetectionResult report = engine.processBuffer(model.getRenvaRelKey(), event.getDetectionInfo(), recording);
      responses.putLong("SecondStage.finishTimestamp", System.currentTimeMillis());
      
      // Capture is disabled once detection finishes, before the results are published.
      audioRecorder.setEnabled(false);
      
      fillBundle(responses, report, model, event);
      // Signals only on the first publish since the last reset or consume; a repeat run overwrites
      // the bundle without signalling.
      if (responsesSet.compareAndSet(false, true))
      {
        responsesReady.signalAll();
        QvaLog.logTrace("mResponsesCondition.signalAll");
      }
      
      if (report == null)
      {
        QvaLog.logStatus("SS bypass= true");
      }
      else
      {
        QvaLog.logStatus("SS bypass= false, success= " + responses.get("algorithm.success"));
      }
      
      recording.onSecondStageDetect(responses, report);
    }
    finally
    {
      lock.unlock();
    }
  }
  
  public final void handleRecording(BigRenvaRel model, RecognitionEvent event, AudioSaver recording)
  {
    // Runs on the manager thread, where the recorder is initialised with the model, event and
    // saver before it starts.
    audioRecorder.initRecording(model, event, recording);
    audioRecorder.startRecording();
  }
  
  public final void passRecognition(BigRenvaRel model, RecognitionEvent event, AudioSaver recording)
  {
    postSecondStage(model, event, recording);
  }
  
  public final void finishRecording()
  {
    audioRecorder.stopRecording();
    // Stopping also clears the results, so anything awaitResponses has not yet read is lost.
    reset();
  }
  
  public final void releaseModel()
  {
    // Cancels the engine task for whichever model the recorder holds now; nothing happens if it
    // holds none.
    BigRenvaRel model = audioRecorder.getRenvaRel();
    if (model != null) {
      engine.cancelTask(model.getRenvaRelKey());
    }
  }
  
  public void startRecording(final BigRenvaRel model, final RecognitionEvent event, final AudioSaver recording)
  {
    // The start is only queued here, so the timestamp below marks the request, not the moment
    // capture begins.
    managerHandler.post(() -> handleRecording(model, event, recording));
    lock.lock();
    try
    {
      responses.putLong("AudioMetaData.startRecordingTimestamp", System.currentTimeMillis());
    }
    finally
    {
      lock.unlock();
    }
  }
  
  /**
   * Like startRecording, these methods only queue work on the manager thread and return at once,
   * which keeps recorder commands in order.
   */
  public void forwardRecognition(final BigRenvaRel model, final RecognitionEvent event, final AudioSaver recording)
  {
    managerHandler.post(() -> passRecognition(model, event, recording));
  }
  
  public void stopRecording()
  {
    managerHandler.post(this::finishRecording);
  }
  
  public void unloadModel()
  {
    managerHandler.post(this::releaseModel);
  }
}
