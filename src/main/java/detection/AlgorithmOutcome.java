/*
 * Pairs an algorithm type with the response status it produced, so callers can test acceptance
 * through the status's success flag and log one line naming the type, its ordinal and the status
 * reason.
 */
package detection;

import com.sysalix.voice.activation.algorithm.AlgorithmResponseStatus;
import com.sysalix.voice.activation.renvarel.AlgorithmType;

public final class AlgorithmOutcome {
	
	public final AlgorithmResponseStatus status;
	public final AlgorithmType algorithmType;
	
	public AlgorithmOutcome(
			AlgorithmType algorithmType, AlgorithmResponseStatus status) {
		this.algorithmType = algorithmType;
		this.status = status;
	}
	
	public AlgorithmResponseStatus getStatus() {
		return status;
	}
	
	public boolean isAccepted() {
		return status.isSuccess();
	}
	
	public String describe() {
		return algorithmType.getDescription() + "(" + algorithmType.ordinal() + "): " + status.getReason();
	}
}
