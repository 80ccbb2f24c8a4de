/*
 * Keeps one algorithm task per detection key, stored under the key's uuid, and drives its life
 * cycle. turnOnDetection builds or reuses the task and syncs it to idle through prepareDetection,
 * then resumes it through enableDetection. If that resume fails, it stops the task.
 * turnOffDetection pauses the task and stops it only when the pause is accepted. processBuffer
 * runs recognition on whichever task is registered. Every call without a registered task returns
 * AlgorithmTask.failureStatus() or, for processBuffer, null.
 */
package detection;

import log.AudioSaver;
import log.QvaLog;

import com.sysalix.voice.activation.algorithm.AlgorithmTask;
import com.sysalix.voice.activation.audiorecord.HotwordCapturer;
import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import app.renrilin.RenvaRelKey;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DetectionManager {

	/**
	 * Raw map from key uuid to AlgorithmTask. Entries are added only by prepareDetection and
	 * removed only by stopTask, after the task accepts going idle.
	 */
	public final ConcurrentHashMap tasks = new ConcurrentHashMap();

	public void cancelTask(RenvaRelKey key) {
		AlgorithmTask task = (AlgorithmTask) tasks.get(key.getUuid());
		if (task != null) {
			task.cancel(true);
			QvaLog.logTrace("cancelProcess");
		}
	}

	public final String describeResult(RenvaRelKey renvaRelKey, boolean result) {
		return "renvaRelKey[" + renvaRelKey + "], result = " + result;
	}

	public boolean isRunning(RenvaRelKey renvaRelKey) {
		AlgorithmTask task = (AlgorithmTask) tasks.get(renvaRelKey.getUuid());
		// Running means a task exists and its requested flag is set. enableDetection sets the flag
		// and disableDetection clears it.
		boolean isRunning = (task != null && task.isRequested());
		QvaLog.logSevere(describeResult(renvaRelKey, isRunning));
		return isRunning;
	}

	public AlgorithmOutcome prepareDetection(
			final BigRenvaRel bigRenvaRel, HotwordCapturer hotwordProducer) {
		RenvaRelKey key = bigRenvaRel.getRenvaRelKey();
		AlgorithmTask task = (AlgorithmTask) tasks.get(key.getUuid());
		// An existing task is reused as is, so a repeat call for the same uuid ignores the new
		// bigRenvaRel and hotwordProducer. A new task spans the whole algorithm list, from 0 to
		// its size.
		if (task == null) {
	        List algorithms = 
	        		RenvaRelUtils.createAlgorithms(bigRenvaRel);
	        task = new AlgorithmTask(hotwordProducer, 
	        		algorithms, 0, algorithms.size());
	        tasks.put(key.getUuid(), task);
		}
		// The acceptance of this idle sync decides whether turnOnDetection goes on to enable the
		// task.
		AlgorithmOutcome response = task.idleStatusSync();
		QvaLog.logSevere(describeResult(key, response.isAccepted()));
		return response;
	}

	public DetectionResult processBuffer(RenvaRelKey key, 
			int startIndex, AudioSaver stream) {
		QvaLog.beginTrace("AlgorithmDetection(2nd)");
		AlgorithmTask task = (AlgorithmTask) tasks.get(key.getUuid());
		DetectionResult result = null;
		if (task != null) {
			long sysTimeStart = System.currentTimeMillis();
			// The saver is set on the task before recognize runs, so recognition of this buffer
			// uses it.
			task.setAudioStreamSaver(stream);
			result = task.recognize(startIndex);
			long sysTimeEnd = System.currentTimeMillis();
			QvaLog.logWarn("Algorithm Process:"
					+ "start=" + sysTimeStart + "," 
					+ " end=" + sysTimeEnd + ","
					+ "total duration="
					+ (sysTimeEnd - sysTimeStart));
		}
		QvaLog.logTrace((result != null ? result.toString() : "null"));
		QvaLog.endTrace();
		return result;
	}
	// tries to resume
	public AlgorithmOutcome enableDetection(
			RenvaRelKey key) {
		AlgorithmTask task = (AlgorithmTask) tasks.get(key.getUuid());
		AlgorithmOutcome response = AlgorithmTask.failureStatus();
		if (task != null) {
			// The requested flag is set before resume and stays set even when resume is not
			// accepted.
			task.setRequested(true);
			response = task.resume();
		}
		QvaLog.logSevere(describeResult(key, response.isAccepted()));
		return response;
	}
	// tries to pause
	public AlgorithmOutcome disableDetection(
			RenvaRelKey key) {
		AlgorithmTask task = (AlgorithmTask) tasks.get(key.getUuid());
		AlgorithmOutcome response = AlgorithmTask.failureStatus();
		if (task != null) {
			// The flag is cleared whether or not the pause is accepted.
			task.setRequested(false);
			response = task.pause();
		}
		QvaLog.logSevere(describeResult(key, response.isAccepted()));
		return response;
	}
	// tries to disable, explicitly terminates
	public AlgorithmOutcome turnOffDetection(
			RenvaRelKey key) {
		QvaLog.beginTrace("TurnOffDetection(2nd)");
        AlgorithmOutcome response = disableDetection(key);
        // If the pause is refused, the task stays registered and the pause failure is returned.
        if (response.isAccepted()) {
        	response = stopTask(key);
        }
		QvaLog.logSevere(describeResult(key, response.isAccepted()));
        QvaLog.logFatal("SS turnOffDetection locale=" + key.getLocale());
        QvaLog.endTrace();
        return response;
	}
	
	public AlgorithmOutcome turnOnDetection(
			BigRenvaRel bigRenvaRel, HotwordCapturer hotwordProducer) {
		QvaLog.beginTrace("TurnOnDetection(2nd)");
		RenvaRelKey key = bigRenvaRel.getRenvaRelKey();
		QvaLog.logSevere("SS turnOnDetection renvaRelKey=" + key);
		QvaLog.logFatal("SS turnOnDetection locale=" + key.getLocale());
		AlgorithmOutcome response = 
				prepareDetection(bigRenvaRel, hotwordProducer);
        if (response.isAccepted()) {
        	response = enableDetection(key);
	        // On a failed resume, the task is stopped, but the enable failure is returned, not
	        // stopTask's outcome.
	        if (!response.isAccepted()) {
	        	stopTask(key);
	        }
        }
        QvaLog.logSevere(describeResult(key, response.isAccepted()));
        QvaLog.endTrace();
        return response;
	}

	public AlgorithmOutcome stopTask(RenvaRelKey key) {
		AlgorithmOutcome response = AlgorithmTask.failureStatus();
        AlgorithmTask task = (AlgorithmTask) tasks.get(key.getUuid());
        if(task != null) {
        	response = task.idleStatus();
	        // A task that refuses to go idle stays in the map, so later calls for this key still
	        // find it.
	        if (response.isAccepted()) {
	        	tasks.remove(key.getUuid());  	
	        }
        }
		QvaLog.logSevere(describeResult(key, response.isAccepted()));
		return response;
	}
}
