/*
 * Records voice enrollment and detection sessions to disk: raw audio goes into a static byte
 * buffer and event text into a static log buffer, and file writes are posted to one background
 * handler thread that all instances share. Timestamped directories and file names are built under
 * the app's external files dir. Enrollment runs onEnrollmentStart, then for each utterance
 * onUtteranceStart and onVerifyResult, which calls stopUtterance. Detection starts with
 * onDialogSessionStart and onAppRecordingStart, collects audio through the audio callbacks and
 * writes it in onStopRecording. onDetectionResult and onAlgorithmResult post follow-ups that
 * rename the dialog directory by outcome and write one file per stored AlgorithmResult, and
 * because each step reads path fields set by earlier ones, this order matters.
 */
package log;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.modelgroup.ModelGroup;
import engine.ActivationServices;
import voice.client.ClientConfig;
import voice.client.ClientGroup;
import detection.DetectionResult;

import com.sysalix.voice.activation.configuration.v4.EPDConfigurationKey;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;
import com.sysalix.voice.activation.renvarel.ConfidenceData;
import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class VoiceSessionLogger implements AudioSaver {
   public static final String TAG;
   /**
    * Resolution is one second, so paths built within the same second share a stamp.
    */
   public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
   /**
    * Shared by every instance and holds 9,600,000 bytes; appendAudio fills it from offset 0 and
    * resetBuffers zeroes it.
    */
   public static final byte[] audioBuffer = new byte[9600000];
   public static final byte[] scratchBuffer = new byte[9600000];
   /**
    * Replaced rather than cleared on reset, always under logLock in this class, so a logText
    * snapshot sees either the old text or the new buffer.
    */
   public static StringBuilder logBuffer = new StringBuilder();
   private static final Object logLock = new Object();
   /**
    * Created by the first constructor and reused by every later instance, so posted writes from
    * all loggers run in order on one thread.
    */
   public static HandlerThread thread;
   public static Handler handler;
   public File audioFile;
   /**
    * Next free offset in audioBuffer, which is also the count of valid bytes written since the
    * last reset.
    */
   public int bufferPos = 0;
   public final String defaultName;
   public String detectionName;
   public String enrollmentName;
   public final Context context;
   /**
    * Maps each AlgorithmResult by name, so a second result with the same name replaces the first.
    * resetBuffers doesn't clear it, and HashMap gives no fixed order for saving.
    */
   public final HashMap resultsByName = new HashMap();
   public int sampleCount = 0;
   /**
    * Detection dialog directory, set by onDialogSessionStart and rewritten by the stage-status
    * methods; key-command files and saved results go here.
    */
   public String currentDialogPath;
   /**
    * Enrollment directory from onEnrollmentStart; the info log and the per-utterance training,
    * trim and log paths are built under it.
    */
   public String sessionDirPath;
   public File logFile;
   public File trimmedAudioFile;
   public File infoLogFile;
   public ModelGroup modelGroup;

   static {
      TAG = "p";
   }

   public VoiceSessionLogger(Context context, String defaultName) {
      this.defaultName = defaultName;
      this.context = context;
      if (thread == null) {
         thread = new HandlerThread(TAG);
         thread.start();
      }

      if (handler == null) {
         handler = new Handler(thread.getLooper());
      }

   }

   // Pads the audio buffer with silenceLength * 32 zero bytes
   private void writeSilence(int silenceLength) {
      // Computed as a long, then cast to int: silenceLength 50 appends 1,600 zero bytes at
      // bufferPos, and zero or a negative value appends nothing.
      long length = silenceLength * 32L;
      if (length > 0L) {
         int size = (int)length;
         byte[] silence = new byte[size];
         Arrays.fill(silence, (byte)0);
         this.appendAudio(silence, 0, size);
      }

   }

   /**
    * Zeroes both 9,600,000-byte buffers on every call, while file fields, directories and
    * resultsByName keep their values.
    */
   private void resetBuffers() {
      this.bufferPos = 0;
      this.sampleCount = 0;
      Arrays.fill(audioBuffer, (byte)0);
      Arrays.fill(scratchBuffer, (byte)0);
      synchronized (logLock) {
         logBuffer = new StringBuilder();
      }
   }

   /**
    * The dispatcher from ActivationServices is the configuration source that onEnrollmentResult
    * reads.
    */
   private ConfigManager getEngine() {
      return ActivationServices.getDispatcher();
   }

   /**
    * Gives <external dir>/wavFiles//Detection/<detectionName>/Dialog_<yyyyMMddHHmmss>; the doubled
    * slash comes from getBaseDir ending in one, and the Dialog_ prefix is what the stage-status
    * methods replace.
    */
   private String createDetectionDirPath() {
      String baseDir = this.getBaseDir(this.context);
      StringBuilder builder = new StringBuilder();
      builder.append(baseDir);
      builder.append("/Detection/");
      builder.append(this.detectionName);
      baseDir = builder.toString();
      builder = new StringBuilder();
      builder.append("Dialog_");
      builder.append(dateFormat.format(new Date()));
      String dirName = builder.toString();
      builder = new StringBuilder();
      builder.append(baseDir);
      builder.append("/");
      builder.append(dirName);
      return builder.toString();
   }

   /**
    * Same layout under Enrollment with the Enroll_ prefix; the stage-status methods work only on
    * currentDialogPath, so this name is never rewritten.
    */
   private String createEnrollmentDirPath() {
      String baseDir = this.getBaseDir(this.context);
      StringBuilder builder = new StringBuilder();
      builder.append(baseDir);
      builder.append("/Enrollment/");
      builder.append(this.enrollmentName);
      baseDir = builder.toString();
      builder = new StringBuilder();
      builder.append("Enroll_");
      builder.append(dateFormat.format(new Date()));
      String dirName = builder.toString();
      builder = new StringBuilder();
      builder.append(baseDir);
      builder.append("/");
      builder.append(dirName);
      return builder.toString();
   }

   private String createInfoLogPath() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.sessionDirPath);
      builder.append("/Log_Info_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".txt");
      return builder.toString();
   }

   /**
    * The utterance index plus a stamp keep names apart; for example, index 2 gives
    * Log_2_<stamp>.txt in sessionDirPath, and the trim and training paths follow the same pattern
    * as .wav.
    */
   private String createLogPath(int index) {
      StringBuilder builder = new StringBuilder();
      builder.append(this.sessionDirPath);
      builder.append("/Log_");
      builder.append(index);
      builder.append("_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".txt");
      return builder.toString();
   }

   private String createTrimPath(int index) {
      StringBuilder builder = new StringBuilder();
      builder.append(this.sessionDirPath);
      builder.append("/Trim_");
      builder.append(index);
      builder.append("_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".wav");
      return builder.toString();
   }

   private String createTrainingPath(int index) {
      StringBuilder builder = new StringBuilder();
      builder.append(this.sessionDirPath);
      builder.append("/Training_");
      builder.append(index);
      builder.append("_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".wav");
      return builder.toString();
   }

   /**
    * The three key-command paths sit under currentDialogPath, so onDialogSessionStart must run
    * before onAppRecordingStart builds them.
    */
   private String createKeyCommandsLogPath() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.currentDialogPath);
      builder.append("/Log_KeyCommands_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".txt");
      return builder.toString();
   }

   private String createKeyCommandsPath() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.currentDialogPath);
      builder.append("/KeyCommands_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".wav");
      return builder.toString();
   }

   private String createTrimKeyCommandsPath() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.currentDialogPath);
      builder.append("/Trim_KeyCommands_");
      builder.append(dateFormat.format(new Date()));
      builder.append(".wav");
      return builder.toString();
   }

   private String getBaseDir(Context context) {
      StringBuilder builder = new StringBuilder();
      // StringBuilder appends a null external files dir as the text "null".
      builder.append(context.getExternalFilesDir((String)null));
      builder.append("/wavFiles/");
      return builder.toString();
   }

   /**
    * When reached through onResultBundle it runs on the handler thread, in post order with the
    * saves that read this map.
    */
   public final void storeResult(Bundle bundle) {
      AlgorithmResult result = new AlgorithmResult(bundle);
      this.resultsByName.put(result.name, result);
   }

   /**
    * Prefers the group's preferred client and falls back to the first listed one; it returns null
    * when the index has no group or the group has no clients. modelGroup must already have been
    * set by onServiceCallback.
    */
   public final String getClientName(int index) {
      ClientGroup group = this.modelGroup.getClient(index);
      if (group == null) {
         return null;
      } else {
         ClientConfig preferred = group.getPreferredClient();
         ClientConfig client = preferred;
         if (preferred == null) {
            if (!group.isClientsEmpty()) {
               client = (ClientConfig)group.getClients().get(0);
            }
         }

         return client != null ? client.getPackageName() : null;
      }
   }

   public final void recordResultAsync(Bundle bundle) {
      this.storeResult(bundle);
   }

   public final void finishDetection(boolean matched) {
      this.finalizeSession(matched);
   }

   /**
    * Both finish wrappers are what the posted lambdas call, so their bodies run on the handler
    * thread.
    */
   public final void finishMiddleStageAsync(boolean matched, int detectedIndex) {
      this.finishMiddleStage(matched, detectedIndex);
   }

   /**
    * Status comes first because it moves currentDialogPath and trimmedAudioFile into the outcome
    * directory, and saveResults builds its file names from them.
    */
   public final void finalizeSession(boolean matched) {
      this.setSecondStageStatus(matched);
      this.saveResults();
   }

   /**
    * For each stored result, logs its summary and runs a WavWriteTask over audioBuffer with
    * startIndex and realLength for the file <name>_<trimmed file name> in currentDialogPath; run()
    * is called directly, on the caller's thread, not posted.
    */
   public final void saveResults() {
      Iterator iterator = this.resultsByName.entrySet().iterator();

      while(iterator.hasNext()) {
         AlgorithmResult result = (AlgorithmResult)((Map.Entry)iterator.next()).getValue();
         this.logMessage(result.summary);
         StringBuilder fileName = new StringBuilder();
         fileName.append(result.name);
         fileName.append("_");
         fileName.append(this.trimmedAudioFile.getName());
         File file = new File(this.currentDialogPath, fileName.toString());
         (new WavWriteTask(audioBuffer, result.startIndex, result.realLength, file)).run();
      }

   }

   /**
    * A miss files the dialog under FAIL_Match_ and saves results at once. A match whose
    * detectedIndex has no client group finalizes as failed under a "null" subdirectory, and a
    * match with a client does nothing here.
    */
   public final void finishMiddleStage(boolean matched, int detectedIndex) {
      if (!matched) {
         this.setMiddleStageStatus();
         this.saveResultsCopy();
      } else if (this.modelGroup.getClient(detectedIndex) == null) {
         this.enrollmentName = "null";
         this.finalizeSession(false);
      }

   }

   /**
    * Produces the same output as saveResults; it is called once setMiddleStageStatus has moved the
    * paths.
    */
   public final void saveResultsCopy() {
      Iterator iterator = this.resultsByName.entrySet().iterator();

      while(iterator.hasNext()) {
         AlgorithmResult result = (AlgorithmResult)((Map.Entry)iterator.next()).getValue();
         this.logMessage(result.summary);
         StringBuilder fileName = new StringBuilder();
         fileName.append(result.name);
         fileName.append("_");
         fileName.append(this.trimmedAudioFile.getName());
         File file = new File(this.currentDialogPath, fileName.toString());
         (new WavWriteTask(audioBuffer, result.startIndex, result.realLength, file)).run();
      }

   }

   public final void setSecondStageStatus(boolean matched) {
      // Any exception, such as a null audioFile when onAppRecordingStart never ran, is swallowed
      // and can leave currentDialogPath changed while the file fields are not.
      try {
         // Null until onDialogSessionStart has run; in that case the call only logs an error.
         if (this.currentDialogPath == null) {
            StringBuilder message = new StringBuilder();
            message.append(TAG);
            message.append(" set2ndStageStatus currentDialogPath is NULL");
            QvaLog.logError(message.toString());
         } else {
            String oldPath = this.currentDialogPath;
            String prefix;
            if (matched) {
               prefix = "SUCCESS_Match_";
            } else {
               prefix = "FAIL_Match_";
            }

            // String.replace changes every "Dialog_" in the full path, so .../Dialog_X becomes
            // .../SUCCESS_Match_X, and enrollmentName is then added as a subdirectory.
            this.currentDialogPath = oldPath.replace("Dialog_", prefix);
            File dir = new File(this.currentDialogPath, this.enrollmentName);
            this.currentDialogPath = dir.getAbsolutePath();
            if (!dir.exists()) {
               dir.mkdirs();
            }

            // Only the File objects are re-pointed to the new directory under the same names;
            // nothing already on disk is moved.
            this.audioFile = new File(dir, this.audioFile.getName());
            this.trimmedAudioFile = new File(dir, this.trimmedAudioFile.getName());
            this.logFile = new File(dir, this.logFile.getName());
            File oldDir = new File(oldPath);
            if (oldDir.exists()) {
               oldDir.delete();
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Works like setSecondStageStatus but always uses FAIL_Match_ and adds no enrollment
    * subdirectory.
    */
   public final void setMiddleStageStatus() {
      try {
         if (this.currentDialogPath == null) {
            StringBuilder message = new StringBuilder();
            message.append(TAG);
            message.append(" setMiddleStageStatus currentDialogPath is NULL");
            QvaLog.logError(message.toString());
         } else {
            String oldPath = this.currentDialogPath;
            this.currentDialogPath = this.currentDialogPath.replace("Dialog_", "FAIL_Match_");
            File dir = new File(this.currentDialogPath);
            if (!dir.exists()) {
               dir.mkdirs();
            }

            this.audioFile = new File(this.currentDialogPath, this.audioFile.getName());
            this.trimmedAudioFile = new File(this.currentDialogPath, this.trimmedAudioFile.getName());
            this.logFile = new File(this.currentDialogPath, this.logFile.getName());
            File oldDir = new File(oldPath);
            if (oldDir.exists()) {
               oldDir.delete();
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Callers must keep offset+length within data and bufferPos+length within 9,600,000; otherwise
    * arraycopy throws IndexOutOfBoundsException before bufferPos changes.
    */
   public void appendAudio(byte[] data, int offset, int length) {
      System.arraycopy(data, offset, audioBuffer, this.bufferPos, length);
      this.bufferPos += length;
   }

   @Override
   public void logMessage(String message) {
      synchronized (logLock) {
         logBuffer.append(message);
      }
   }

   /**
    * The snapshot is taken under the lock, so text handed to a writer is fixed at post time even
    * if more messages arrive later.
    */
   private static String logText() {
      synchronized (logLock) {
         return logBuffer.toString();
      }
   }

   @Override
   public void logRenvaRelEvent(RecognitionEvent event, BigRenvaRel model) {
   }

   @Override
   public void onAlgorithmResult(String client, Bundle bundle, DetectionResult detectionResult) {
      // Missing keys read as false and 0, so an absent entry logs NOT MATCH with zero latency.
      boolean success = bundle.getBoolean("algorithm.success");
      long startTime = bundle.getLong("SecondStage.startTimestamp");
      long finishTime = bundle.getLong("SecondStage.finishTimestamp");
      StringBuilder builder = new StringBuilder();
      builder.append("\n\n");
      builder.append("===============================");
      builder.append("\n");
      builder.append("2nd_stage_detect");
      builder.append(":\n");
      builder.append("\t");
      builder.append("success");
      builder.append("=");
      builder.append(success);
      builder.append("\n");
      builder.append("\t");
      builder.append("client");
      builder.append(client);
      builder.append("\n");
      builder.append("\t");
      builder.append("Total 2nd stage algorithm latency");
      builder.append("=");
      // Latency is finish minus start, so a finish of 1,500 and a start of 1,200 log 300, in
      // whatever unit the timestamps use.
      builder.append(finishTime - startTime);
      builder.append("\n");
      builder.append("\t");
      builder.append("detection_time");
      builder.append("=");
      builder.append(finishTime);
      builder.append("\n");
      builder.append("\t");
      builder.append("result");
      builder.append("=");
      builder.append(detectionResult);
      builder.append("\n");
      builder.append("\t");
      builder.append("Algorithm Result: ");
      String outcome;
      if (success) {
         outcome = "MATCH";
      } else {
         outcome = "NOT MATCH";
      }

      builder.append(outcome);
      builder.append("\n");
      builder.append("===============================");
      this.logMessage(builder.toString());
      // Posted so that finishDetection runs on the handler thread after any recordResultAsync
      // posted earlier, since one looper runs posts in order.
      handler.post(() -> {
         this.finishDetection(success);
      });
   }

   @Override
   public void onAppRecordingStart() {
      StringBuilder message = new StringBuilder();
      message.append(TAG);
      message.append(" onAppRecordingStart: ");
      message.append(this.currentDialogPath);
      QvaLog.logTrace(message.toString());
      // The key-command paths are built from currentDialogPath now, before any status method moves
      // it.
      this.audioFile = new File(this.createKeyCommandsPath());
      this.trimmedAudioFile = new File(this.createTrimKeyCommandsPath());
      this.logFile = new File(this.createKeyCommandsLogPath());
   }

   @Override
   public void onAudioData(byte[] data, int offset, int length) {
      this.appendAudio(data, offset, length);
   }

   @Override
   public void onBufferedAudio(byte[] data, int offset, int length) {
      this.appendAudio(data, offset, length);
   }

   @Override
   public void onDetectionResult(Bundle bundle, DetectionResult detectionResult) {
      boolean success = bundle.getBoolean("1.5Stage.success");
      long startTime = bundle.getLong("1.5Stage.startTimestamp");
      long finishTime = bundle.getLong("1.5Stage.finishTimestamp");
      // Defaults to -1 when absent, and that value is then passed to getClientName and the
      // middle-stage follow-up.
      int detectedIndex = bundle.getInt("1.5Stage.detectedIndex", -1);
      // Keyword start and end default to 0 and are only logged here.
      int keywordStart = bundle.getInt("1.5Stage.keywordStartIndex", 0);
      int keywordEnd = bundle.getInt("1.5Stage.keywordEndIndex", 0);
      String client = this.getClientName(detectedIndex);
      StringBuilder builder = new StringBuilder();
      builder.append("\n\n");
      builder.append("===============================");
      builder.append("\n");
      builder.append("1.5_stage_detect");
      builder.append(":\n");
      builder.append("\t");
      builder.append("success");
      builder.append("=");
      builder.append(success);
      builder.append("\n");
      builder.append("\t");
      builder.append("detectedIndex");
      builder.append("=");
      builder.append(detectedIndex);
      builder.append("\n");
      builder.append("\t");
      builder.append("startIndex");
      builder.append("=");
      builder.append(keywordStart);
      builder.append("\n");
      builder.append("\t");
      builder.append("endIndex");
      builder.append("=");
      builder.append(keywordEnd);
      builder.append("\n");
      builder.append("\t");
      builder.append("client");
      builder.append("=");
      builder.append(client);
      builder.append("\n");
      builder.append("\t");
      builder.append("Total 1.5 stage algorithm latency");
      builder.append("=");
      builder.append(finishTime - startTime);
      builder.append("\n");
      builder.append("\t");
      builder.append("detection_time");
      builder.append("=");
      builder.append(finishTime);
      builder.append("\n");
      builder.append("\t");
      builder.append("result");
      builder.append("=");
      builder.append(detectionResult);
      builder.append("\n");
      builder.append("\t");
      builder.append("Algorithm Result: ");
      String outcome;
      if (success) {
         outcome = "MATCH";
      } else {
         outcome = "NOT MATCH";
      }

      builder.append(outcome);
      builder.append("\n");
      builder.append("===============================");
      this.logMessage(builder.toString());
      // success and detectedIndex are captured now, so the handler thread acts on the values from
      // this bundle.
      handler.post(() -> {
         this.finishMiddleStageAsync(success, detectedIndex);
      });
   }

   @Override
   public void onDialogSessionStart() {
      // Each new detection dialog uses defaultName and starts from zeroed buffers, which drops any
      // audio and text not yet written.
      this.detectionName = this.defaultName;
      this.currentDialogPath = this.createDetectionDirPath();
      File dir = new File(this.currentDialogPath);
      if (!dir.exists()) {
         dir.mkdirs();
      }

      this.resetBuffers();
   }

   @Override
   public void onDialogStart() {
   }

   @Override
   public void onEnrollmentResult(String user, String file, String configName, String locale, String source) {
      StringBuilder builder = new StringBuilder();
      builder.append("Enrollment for user [");
      builder.append(user);
      builder.append("]\n");
      builder.append("File: ");
      builder.append(file);
      builder.append("\n");
      builder.append("Locale: ");
      builder.append(locale);
      builder.append("\n");
      if (source != null) {
         builder.append("Source: ");
         builder.append(source);
         builder.append("\n");
      }

      // Looks up the raw config string by name and reads the EPD max-frames-in-speech-gap value
      // from it under the sml_onlineEPD entry.
      String rawConfig = this.getEngine().getRawString(configName);
      int maxFramesInSpeechGap = this.getEngine().getIntValue(new ConfigEntry((String)null, rawConfig, (String)null, "sml_onlineEPD"), EPDConfigurationKey.EPD_NUM_MAX_FRAMES_INSPEECH_GAP);
      builder.append("numMaxFrameInSpeechGap: ");
      builder.append(maxFramesInSpeechGap);
      this.logMessage(builder.toString());
      // Writes the whole accumulated log text, not just this block, to the info log file chosen in
      // onEnrollmentStart.
      handler.post(new ByteFileWriter(this.infoLogFile, logText().getBytes()));
   }

   @Override
   public void onEnrollmentStart() {
      // Must run before onUtteranceStart and onEnrollmentResult, which build paths from
      // sessionDirPath and write to infoLogFile.
      this.enrollmentName = this.defaultName;
      this.sessionDirPath = this.createEnrollmentDirPath();
      File dir = new File(this.sessionDirPath);
      if (!dir.exists()) {
         dir.mkdirs();
      }

      this.infoLogFile = new File(this.createInfoLogPath());
      this.resetBuffers();
   }

   @Override
   public void onEventDetected(RecognitionEvent event) {
      // Each event is logged through its own toString, followed by a blank line.
      this.logMessage(event.toString() + "\n\n");
   }

   @Override
   public void onModelGenerated(int result, int userMatch) {
      // Buffers are reset first, so the write below holds only the generateRenvaRel line and the
      // shared log restarts empty.
      this.resetBuffers();
      StringBuilder builder = new StringBuilder();
      builder.append("\ngenerateRenvaRel : ");
      String outcome;
      // Zero and positive results count as success, while -1 logs failure.
      if (result >= 0) {
         outcome = "success";
      } else {
         outcome = "failure";
      }

      builder.append(outcome);
      builder.append(", userMatch=");
      builder.append(userMatch);
      handler.post(new ByteFileWriter(this.infoLogFile, builder.toString().getBytes()));
   }

   @Override
   public void onPhraseDetected(String name) {
      // This name becomes the subdirectory that setSecondStageStatus appends; finishMiddleStage
      // may later replace it with "null".
      this.enrollmentName = name;
   }

   @Override
   public void onRegisterCallback(String client) {
      StringBuilder builder = new StringBuilder();
      builder.append("\n\nClient-->QVA");
      builder.append(" ");
      builder.append("registerAudioReceiverCallback");
      builder.append(":\n\t");
      builder.append("success");
      builder.append("=true\n\tclient=");
      builder.append(client);
      builder.append("\n\t");
      builder.append("DeliverRecognitionEvent");
      builder.append("=");
      // The delivery timestamp is taken when this callback runs, in milliseconds since the epoch.
      builder.append(System.currentTimeMillis());
      this.logMessage(builder.toString());
   }

   @Override
   public void onReset() {
      this.resetBuffers();
   }

   @Override
   public void onResultBundle(Bundle bundle) {
      // The bundle is parsed on the handler thread, so it is stored in post order relative to the
      // follow-ups posted by the result callbacks.
      handler.post(() -> {
         this.recordResultAsync(bundle);
      });
   }

   @Override
   public void onSecondStageDetect(Bundle bundle, DetectionResult detectionResult) {
   }

   @Override
   public void onServiceBound(ComponentName name, boolean success) {
      StringBuilder builder = new StringBuilder();
      builder.append("\n\nQVA");
      builder.append("-->");
      builder.append("Client");
      builder.append(" ");
      builder.append("bindService");
      builder.append(":\n");
      builder.append("\t");
      builder.append("success");
      builder.append("=");
      builder.append(success);
      builder.append("\n");
      builder.append("\t");
      builder.append("client");
      builder.append("=");
      builder.append(name);
      builder.append("\n");
      if (success) {
         builder.append("\t");
         builder.append("bindFinishTime");
         builder.append("=");
         builder.append(System.currentTimeMillis());
      }

      this.logMessage(builder.toString());
   }

   @Override
   public void onServiceCallback(ModelGroup group) {
      // Required by getClientName, which the 1.5-stage callback and finishMiddleStage call.
      this.modelGroup = group;
   }

   @Override
   public void onStopRecording() {
      StringBuilder builder = new StringBuilder();
      builder.append("\nstopRecording: ");
      builder.append(System.currentTimeMillis());
      builder.append("\n");
      this.logMessage(builder.toString());
      // The log text is a snapshot, while audioBuffer is passed itself, not a copy, with the
      // length fixed at the current bufferPos.
      handler.post(new ByteFileWriter(this.logFile, logText().getBytes()));
      handler.post(new WavWriteTask(audioBuffer, 0, this.bufferPos, this.audioFile));
   }

   @Override
   public void onUtteranceStart(int index, String audioSource) {
      StringBuilder startMessage = new StringBuilder();
      startMessage.append(TAG);
      startMessage.append(" startUtterance ");
      startMessage.append(this.sessionDirPath);
      QvaLog.logVerbose(startMessage.toString());
      // The reset comes first so the new utterance's audio and log start at zero, with the
      // Training line below as the first text.
      this.resetBuffers();
      this.audioFile = new File(this.createTrainingPath(index));
      StringBuilder fileMessage = new StringBuilder();
      fileMessage.append(TAG);
      fileMessage.append(" File: ");
      fileMessage.append(this.audioFile.getName());
      QvaLog.logVerbose(fileMessage.toString());
      this.trimmedAudioFile = new File(this.createTrimPath(index));
      this.logFile = new File(this.createLogPath(index));
      StringBuilder builder = new StringBuilder();
      builder.append("Training: ");
      builder.append(index);
      builder.append("\n");
      builder.append("TrainingAudioRecorder: Audio Source=");
      builder.append(audioSource);
      builder.append("\n");
      this.logMessage(builder.toString());
   }

   @Override
   public void onVerifyResult(boolean success, int result, ConfidenceData confidence, int enrollmentThreshold, int snrThreshold, int silenceLength, int recordingNumber) {
      StringBuilder builder = new StringBuilder();
      builder.append("\nVerifyRecording\n-----------------------\nresult=");
      builder.append(result);
      builder.append("\nconfidence_score=");
      builder.append(confidence.userMatch);
      builder.append("\nsnr_score=");
      builder.append(confidence.snr);
      builder.append("\n");
      builder.append("Enrollment.threshold=");
      builder.append(enrollmentThreshold);
      builder.append("\n");
      builder.append("Training.snr_threshold_for_noisy_samples=");
      builder.append(snrThreshold);
      builder.append("\n");
      builder.append("RecordingNumber=");
      builder.append(recordingNumber);
      builder.append("\n\n");
      this.logMessage(builder.toString());
      this.stopUtterance(success, silenceLength);
   }

   public void stopUtterance(boolean success, int silenceLength) {
      StringBuilder stopMessage = new StringBuilder();
      stopMessage.append(TAG);
      stopMessage.append(" stopUtterance");
      QvaLog.logVerbose(stopMessage.toString());
      // Prefixes only the file name and places the file in sessionDirPath, so
      // Training_2_<stamp>.wav becomes SUCCESS_Training_2_<stamp>.wav.
      this.audioFile = new File(this.sessionDirPath, (success ? "SUCCESS_" : "FAILED_") + this.audioFile.getName());
      StringBuilder fileMessage = new StringBuilder();
      fileMessage.append(TAG);
      fileMessage.append(" File: ");
      fileMessage.append(this.audioFile.getName());
      QvaLog.logVerbose(fileMessage.toString());
      this.trimmedAudioFile = new File(this.sessionDirPath, (success ? "SUCCESS_" : "FAILED_") + this.trimmedAudioFile.getName());
      this.logFile = new File(this.sessionDirPath, (success ? "SUCCESS_" : "FAILED_") + this.logFile.getName());
      // Silence is appended before the copy, so the padding is part of both the saved audio and
      // bufferPos.
      this.writeSilence(silenceLength);
      // Arrays.copyOf takes exactly bufferPos bytes, so later resets of audioBuffer leave this
      // copy unchanged.
      handler.post(new WavWriteTask(Arrays.copyOf(audioBuffer, this.bufferPos), 0, this.bufferPos, this.audioFile));
      handler.post(new ByteFileWriter(this.logFile, logText().getBytes()));
   }
}
