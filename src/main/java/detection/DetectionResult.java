/*
 * Wraps the result Bundle of one algorithm with its type and a byte offset, and chains results
 * into a singly linked list through next. Keyword start and end indices in the bundle are relative
 * to where the algorithm's reader began. The adjust and scale methods translate them into absolute
 * positions by adding readStart. The scale variants first multiply the raw value by 10 block
 * sizes.
 */
package detection;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.algorithm.AlgorithmProcessResult.AlgorithmResultKey;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.ConfigurationId;

import app.audio.reader.AudioConstants;
import app.audio.reader.FrameReader;

public class DetectionResult {
	
	public final Bundle extras;
	public final AlgorithmType algorithmType;
	public final int offset;
	public DetectionResult next;
	
	public DetectionResult(
			AlgorithmType algorithmType, int offset, Bundle extras) {
		this.algorithmType = algorithmType;
		this.offset = offset;
		this.extras = extras;
	}
	
	public boolean isDetected() {
		// A missing flag reads as 0 through Bundle.getInt, so only an explicit 1 counts as
		// detected.
		return extras.getInt(
				AlgorithmResultKey.DETECTED_FLAG.getDescriptor()) == 1;
	}
	
	public int getDetectedIndex() {
		return extras.getInt(
				AlgorithmResultKey.DETECTED_INDEX.getDescriptor());
	}
	
	public int adjustEndIndex(int endIndex, int fallback) {
		int calculateEndIndex = getKeywordEndIndex();
		// A missing or non-positive keyword end gives the fallback instead of a translated index.
		if (calculateEndIndex > 0) {
			return readStart(endIndex) + calculateEndIndex;
		}
		return fallback;
	}
	
	public int adjustStartIndex(int endIndex) {
		int startIndex = getKeywordStartIndex();
		// A negative start is treated as 0, so the result is never below the read start.
		return readStart(endIndex) + Math.max(startIndex, 0);
	}

	/**
	 * Where the algorithm's reader started: offset before the given index, but not before the
	 * start of the audio (FrameReader.remainingBytes), e.g. index 3200 and offset 6400 give 0.
	 */
	public int readStart(int index) {
		return FrameReader.remainingBytes(index, offset);
	}

	public final int getConfidenceScore() {
		final int kwConfidenceLevel = extras.getInt(
				AlgorithmResultKey.CONFIDENCE_SCORE.getDescriptor());
		QvaLog.logTrace("kwConfidenceLevel=" + kwConfidenceLevel);
		return kwConfidenceLevel;
	}
	
	public int scaleEndIndex(int endIndex, int fallback) {
		// The raw value is in units of ten blocks. For example, a raw 3 becomes 30 times
		// AudioConstants.getBlockSamples() before readStart is added. A missing key gives 0, which
		// leads to the fallback.
		int calculateEndIndex = extras.getInt(
				AlgorithmResultKey.KEYWORD_END_INDEX.getDescriptor(), 0) *
				10 * AudioConstants.getBlockSamples();
		if (calculateEndIndex > 0) {
			return readStart(endIndex) + calculateEndIndex;
		}
		return fallback;
	}

	public int scaleStartIndex(int endIndex) {
		int startIndex = extras.getInt(
				AlgorithmResultKey.KEYWORD_START_INDEX.getDescriptor(), 0) *
				10 * AudioConstants.getBlockSamples();
		// A negative scaled start returns endIndex unchanged. Otherwise it is translated from the
		// read start.
		startIndex = (startIndex >= 0 ? readStart(endIndex) + startIndex
				: endIndex);
		return startIndex;
	}
	
	public int getScore() {
		int score = 0;

		// User-stage results report the user score. Every other stage reports the confidence
		// score, and both reads write a trace log.
		if(isUserStage()) {
			score = Math.round(getUserScore());
		} else {
			score = getConfidenceScore();
		}		
		return score;
	}
	
	public final int getKeywordEndIndex() {
		return extras.getInt(
				AlgorithmResultKey.KEYWORD_END_INDEX.getDescriptor(), 0);
	}
	
	public final int getKeywordStartIndex() {
		return extras.getInt(
				AlgorithmResultKey.KEYWORD_START_INDEX.getDescriptor(), 0);
	}
	
	public final float getUserScore() {
		int uvScore = extras.getInt(
				AlgorithmResultKey.USER_SCORE.getDescriptor());
		QvaLog.logTrace("uvScore=" + uvScore);
		return uvScore;
	}
	
	public boolean isUserStage() {
		return algorithmType.getConfigurationId() ==
				ConfigurationId.SML_ID_SVA_S_STAGE_USER;
	}

	public DetectionResult append(
			DetectionResult result) {
		DetectionResult tail = this;
		// The chain is walked to its tail on each call, so appending costs the current list
		// length. The head is returned so calls can be chained.
		while (tail.next != null) {
			tail = tail.next;
		}
		tail.next = result;
		return this;
	}
	
	public DetectionResult getNext() {
		return next;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Result {");
		DetectionResult next = this;
		// Every result in the chain is printed, and start and end indices are left out for
		// user-stage entries.
		while (next != null) {
			builder.append("[");
			builder.append("name=");
			builder.append(next.algorithmType.getDescription());
			builder.append(", score=");
			builder.append(next.getScore());
			builder.append(", result=");
			builder.append(next.isDetected());
			ConfigurationId cfgId = next.algorithmType.getConfigurationId();
			if(cfgId != ConfigurationId.SML_ID_SVA_S_STAGE_USER) {
				builder.append(", startIndex=");
				builder.append(next.getKeywordStartIndex());
				builder.append(", endIndex=");
				builder.append(next.getKeywordEndIndex());
			}
			builder.append("], ");
			next = next.next;
		}
		builder.append("}");
		return builder.toString();
	}
}
