/*
 * Turns one algorithm result Bundle into the few fields a caller needs to cut audio (name, start
 * index, real length) and a fixed multi-line text block in summary that shows every value read.
 * The constructor does all the work through one fillFromBundle call, and toString returns only the
 * name. VoiceSessionLogger keys these objects by name, logs summary, and passes startIndex and
 * realLength to a WavWriteTask over its audio buffer.
 */
package log;

import android.os.Bundle;

public class AlgorithmResult {
   public int endIndex;
   /**
    * Read from the "name" key; a missing key gives null, which then becomes both the map key in
    * VoiceSessionLogger and the value toString returns.
    */
   public String name;
   /**
    * Passed with startIndex to the WavWriteTask in VoiceSessionLogger; endIndex is only printed in
    * the summary and not used elsewhere in the shown code.
    */
   public int realLength;
   public int startIndex;
   public String summary;

   public AlgorithmResult(Bundle bundle) {
      this.fillFromBundle(bundle);
   }

   /**
    * Missing int, long and boolean keys read as 0 or false, so an incomplete Bundle still yields a
    * full summary full of zeros, and a missing "result" Bundle prints as null.
    */
   public final void fillFromBundle(Bundle bundle) {
      this.name = bundle.getString("name");
      this.startIndex = bundle.getInt("startIndex");
      this.endIndex = bundle.getInt("endIndex");
      this.realLength = bundle.getInt("realLength");
      StringBuilder builder = new StringBuilder();
      builder.append("\n\n");
      builder.append("===============================");
      builder.append("\n");
      builder.append("algorithm");
      builder.append("{\n");
      builder.append("\t");
      builder.append(this.name);
      builder.append(":\n");
      builder.append("\t");
      builder.append("success");
      builder.append("=");
      builder.append(bundle.getBoolean("success"));
      builder.append("\n");
      builder.append("\t");
      builder.append("result");
      builder.append("=");
      builder.append(bundle.getBundle("result"));
      builder.append("\n");
      builder.append("\t");
      builder.append("start_time");
      builder.append("=");
      builder.append(bundle.getLong("startTime"));
      builder.append("\n");
      builder.append("\t");
      builder.append("end_time");
      builder.append("=");
      builder.append(bundle.getLong("endTime"));
      builder.append("\n");
      builder.append("\t");
      builder.append("total_duration");
      builder.append("=");
      builder.append(bundle.getLong("duration"));
      builder.append("\n");
      builder.append("\t");
      builder.append("total_data");
      builder.append("=");
      builder.append(this.realLength);
      builder.append("\n");
      builder.append("\t");
      builder.append("Trim buffer");
      builder.append("{");
      builder.append("\n");
      builder.append("\t\t");
      builder.append("type");
      builder.append("=");
      builder.append("INDICES");
      builder.append("\n");
      builder.append("\t\t");
      builder.append("preTolerance");
      builder.append("=");
      builder.append(bundle.getInt("preTolerance"));
      builder.append("\n");
      builder.append("\t\t");
      builder.append("postTolerance");
      builder.append("=");
      builder.append(bundle.getInt("postTolerance"));
      builder.append("\n");
      // The firstStageUVScore line appears only when the key is present, so summaries from
      // different Bundles can differ by that one line.
      if (bundle.containsKey("firstStageUVScore")) {
         builder.append("\t\t");
         builder.append("firstStageUVScore");
         builder.append("=");
         builder.append(bundle.getInt("firstStageUVScore"));
         builder.append("\n");
      }

      builder.append("\t\t");
      builder.append("bytes");
      builder.append("=");
      builder.append(bundle.getInt("bytes"));
      builder.append("\n");
      builder.append("\t\t");
      builder.append("start");
      builder.append("=");
      builder.append(this.startIndex);
      builder.append("\n");
      builder.append("\t\t");
      builder.append("end");
      builder.append("=");
      builder.append(this.endIndex);
      builder.append("}\n");
      builder.append("\t}");
      builder.append("\n");
      builder.append("===============================");
      this.summary = builder.toString();
   }

   @Override
   public String toString() {
      return this.name;
   }
}
