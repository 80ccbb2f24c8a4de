/*
 * Captures raw PCM into a large static buffer and saves it through a background thread, but only
 * while a system property enables it. Callers call startRecording to fix the target file,
 * storePcmData for each chunk, and then flushRecording, which posts a SafeWavWriteTask built from
 * this recorder, the buffer, the filled length and the file. getWavHeader builds header bytes for
 * a given data size and total length.
 */
package log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.audio.SystemProps;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WavRecorder {
   /**
    * Shared by every instance and holds up to 9,600,000 bytes; recordedLength marks how much of it
    * is filled.
    */
   public static final byte[] pcmBuffer = new byte[9600000];
   public final Context context;
   public final Handler handler;
   public int recordedLength = 0;
   public File wavFile;

   public WavRecorder(Context context) {
      this.context = context;
      // Each recorder starts its own HandlerThread, so its posted writes run in order, away from
      // the caller's thread.
      this.handler = newLooper();
   }

   public static Handler getHandler(WavRecorder recorder) {
      return recorder.handler;
   }

   public static byte[] buildWavHeader(WavRecorder recorder, long dataLength, long riffLength) {
      return recorder.getWavHeader(dataLength, riffLength);
   }

   public final Handler newLooper() {
      HandlerThread thread = new HandlerThread(this.getClass().getSimpleName());
      thread.start();
      return new Handler(thread.getLooper());
   }

   public final String getTimeStamp() {
      return (new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault())).format(new Date());
   }

   /**
    * One timestamp names both the folder and the file, as in <external
    * dir>/wavFiles/NormalRecording/<stamp>/<stamp>.wav, and String.valueOf turns a null external
    * dir into "null".
    */
   public final String getWavFilePath() {
      String timeStamp = this.getTimeStamp();
      String baseDir = String.valueOf(this.context.getExternalFilesDir((String)null));
      StringBuilder builder = new StringBuilder();
      builder.append(baseDir);
      builder.append("/wavFiles/NormalRecording/");
      builder.append(timeStamp);
      builder.append("/");
      builder.append(timeStamp);
      builder.append(".wav");
      return builder.toString();
   }

   // 44-byte RIFF/WAVE header for 16 kHz, mono, 16-bit PCM
   public final byte[] getWavHeader(long dataLength, long riffLength) {
      // Both lengths are written low byte first, four bytes each, keeping only their low 32 bits,
      // so a dataLength of 1000 becomes 232, 3, 0, 0.
      byte riff0 = (byte)((int)riffLength);
      byte riff1 = (byte)((int)(riffLength >> 8 & 255L));
      byte riff2 = (byte)((int)(riffLength >> 16 & 255L));
      byte riff3 = (byte)((int)(riffLength >> 24 & 255L));
      byte data0 = (byte)((int)dataLength);
      byte data1 = (byte)((int)(dataLength >> 8 & 255L));
      byte data2 = (byte)((int)(dataLength >> 16 & 255L));
      return new byte[]{82, 73, 70, 70, riff0, riff1, riff2, riff3, 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, -128, 62, 0, 0, 0, 125, 0, 0, 2, 0, 16, 0, 100, 97, 116, 97, data0, data1, data2, (byte)((int)(dataLength >> 24 & 255L))};
   }

   // Dumping is only active when persist.qva.dump is "1"
   public final boolean isPersistQvaDumpDisabled() {
      return !"1".equals(SystemProps.getSystemProperty("persist.qva.dump"));
   }

   public void flushRecording() {
      // Each recording call rechecks the property, so while it is off, storePcmData copies nothing
      // and no task is posted.
      if (!this.isPersistQvaDumpDisabled()) {
         this.handler.post(new SafeWavWriteTask(this, pcmBuffer, 0, this.recordedLength, this.wavFile));
      }

   }

   public void startRecording() {
      if (!this.isPersistQvaDumpDisabled()) {
         this.wavFile = new File(this.getWavFilePath());
      }

   }

   public void storePcmData(byte[] data, int offset, int length) {
      if (!this.isPersistQvaDumpDisabled()) {
         System.arraycopy(data, offset, pcmBuffer, this.recordedLength, length);
         this.recordedLength += length;
      }

   }
}
