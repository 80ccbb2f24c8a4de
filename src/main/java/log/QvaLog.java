/*
 * Static front for engine logging and systrace: each log method passes its message with the fixed
 * "QVA-Engine" tag to one LogUtil channel, and the trace methods call android.os.Trace directly.
 * The wrapper names don't match the channels they reach (logFatal goes to logSessionInfo, logWarn
 * to logPerformanceDebug), so choose a wrapper by its target rather than its name. logTimestamped
 * and logWithTimestamp build one line and send it through logWarn.
 */
package log;

import R.LogUtil;

import android.os.Trace;
import android.util.Log;

public abstract class QvaLog {
   private static final String TAG = "QVA-Engine";

   /**
    * Async sections are paired by name plus cookie, so the same pair must reach endAsyncTrace;
    * unlike beginTrace, begin and end may happen on different threads.
    */
   public static void beginAsyncTrace(String sectionName, int cookie) {
      Trace.beginAsyncSection(sectionName, cookie);
   }

   /**
    * Must be closed by endTrace on the same thread, with nested sections closed innermost first.
    */
   public static void beginTrace(String sectionName) {
      Trace.beginSection(sectionName);
   }

   public static void endAsyncTrace(String sectionName, int cookie) {
      Trace.endAsyncSection(sectionName, cookie);
   }

   public static void endTrace() {
      Trace.endSection();
   }

   public static void logAudit(String message) {
      LogUtil.logDebugPlain(TAG, message);
   }

   public static void logCritical(String message) {
      LogUtil.debugWithCaller(TAG, message);
   }

   public static void logDebug(String message) {
      LogUtil.logDebug(TAG, message);
   }

   public static void logDetail(String message) {
      LogUtil.logLibUpdateDebug(TAG, message);
   }

   public static void logError(String message) {
      LogUtil.errorWithCaller(TAG, message);
   }

   /**
    * Joins the message and the full stack trace with a newline and sends both through the same
    * caller-tagged error channel that logError uses.
    */
   public static void logException(String message, Throwable throwable) {
      StringBuilder builder = new StringBuilder();
      builder.append(message);
      builder.append("\n");
      builder.append(Log.getStackTraceString(throwable));
      LogUtil.errorWithCaller(TAG, builder.toString());
   }

   public static void logFatal(String message) {
      LogUtil.logSessionInfo(TAG, message);
   }

   public static void logFine(String message) {
      LogUtil.logTrainingDebug(TAG, message);
   }

   public static void logInfo(String message) {
      LogUtil.logInfo(TAG, message);
   }

   public static void logMarker(String message) {
      LogUtil.logRenvaRelDebug(TAG, message);
   }

   public static void logNotice(String message) {
      LogUtil.logConfigInfo(TAG, message);
   }

   public static void logPerf(String message) {
      LogUtil.logInfoPlain(TAG, message);
   }

   public static void logProgress(String message) {
      LogUtil.logRenvaRelInfo(TAG, message);
   }

   public static void logSevere(String message) {
      LogUtil.logSessionDebug(TAG, message);
   }

   public static void logStatus(String message) {
      LogUtil.logDetectionInfo(TAG, message);
   }

   public static void logTimestamped(String message, String... parts) {
      logWithTimestamp(message, ":", parts);
   }

   public static void logTrace(String message) {
      LogUtil.logDetectionDebug(TAG, message);
   }

   public static void logVerbose(String message) {
      LogUtil.logConfigDebug(TAG, message);
   }

   public static void logWarn(String message) {
      LogUtil.logPerformanceDebug(TAG, message);
   }

   public static void logWarning(String message) {
      LogUtil.logTrainingInfo(TAG, message);
   }

   /**
    * Example: message "a", separator ":" and parts {"x","y"} give "a:x,y,timestamp=<ms>"; a comma
    * follows every part, and null or empty parts give "a:timestamp=<ms>".
    */
   public static void logWithTimestamp(String message, String separator, String... parts) {
      StringBuilder builder = new StringBuilder(32);
      builder.append(message);
      builder.append(separator);
      if (parts != null && parts.length > 0) {
         int count = parts.length;

         for(int index = 0; index < count; ++index) {
            String part = parts[index];
            builder.append(part);
            builder.append(",");
         }
      }

      builder.append("timestamp=");
      builder.append(System.currentTimeMillis());
      logWarn(builder.toString());
   }
}
