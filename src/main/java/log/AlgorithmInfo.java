/*
 * Turns one algorithm result Bundle into a record whose index fields locate that algorithm's slice
 * of recorded audio and whose summary is a ready-made, tab-indented text block for a session log.
 * The constructor parses at once, so fields are filled before first use; calling parseBundle again
 * overwrites every field.
 */
package log;

import android.os.Bundle;

public class AlgorithmInfo {

    public String name;
    public int startIndex;
    public int endIndex;
    public int realLength;
    public String summary;

    public AlgorithmInfo(Bundle data) {
        this.parseBundle(data);
    }

    /**
     * Missing keys fall back to Bundle defaults: 0 for ints and longs, false for the boolean, and
     * null for strings and the nested result Bundle, which the builder prints as "null".
     */
    public final void parseBundle(Bundle data) {
        this.name = data.getString("name");
        this.startIndex = data.getInt("startIndex");
        this.endIndex = data.getInt("endIndex");
        this.realLength = data.getInt("realLength");
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nalgorithm{\n");
        sb.append("\t").append(this.name).append(":\n");
        sb.append("\tsuccess=").append(data.getBoolean("success")).append("\n");
        sb.append("\tresult=").append(data.getBundle("result")).append("\n");
        sb.append("\tstart_time=").append(data.getLong("startTime")).append("\n");
        sb.append("\tend_time=").append(data.getLong("endTime")).append("\n");
        sb.append("\ttotal_duration=").append(data.getLong("duration")).append("\n");
        sb.append("\ttotal_data=").append(this.realLength).append("\n");
        sb.append("\tTrim buffer{").append("\n");
        sb.append("\t\ttype=").append("INDICES").append("\n");
        sb.append("\t\tpreTolerance=").append(data.getInt("preTolerance")).append("\n");
        sb.append("\t\tpostTolerance=").append(data.getInt("postTolerance")).append("\n");

        // The score line is added only when the key exists, so a stored 0 still prints while an
        // absent key adds no line.
        if (data.containsKey("firstStageUVScore")) {
            sb.append("\t\tfirstStageUVScore=").append(data.getInt("firstStageUVScore")).append("\n");
        }
        sb.append("\t\tbytes=").append(data.getInt("bytes")).append("\n");
        sb.append("\t\tstart=").append(this.startIndex).append("\n");
        sb.append("\t\tend=").append(this.endIndex).append("}\n");
        sb.append("\t}");
        this.summary = sb.toString();
    }

    /**
     * Returns only the name, so lists of results show algorithm names while the full text stays in
     * summary.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
