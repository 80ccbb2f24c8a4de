/*
 * Runs at most one detection session at a time. onRecognition claims the recognizing flag, checks
 * the model group, opens a dump saver, starts recording and the first stage under a timeout, and
 * waits for the intermediate result. It then picks a client, checks that it is installed and may
 * record audio, starts the second stage and binds the client's service. registerAudioReceiver
 * later hands the client the audio and the verification result. stopRecording (one client) or
 * abortRecording (errors, timeout, disconnect; all clients) ends the session, and both clear the
 * flag first, so only one of them acts.
 */
package app.training;

import log.QvaLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import app.algorithm.OneVoiceAlgorithmManager;
import app.algorithm.OneVoiceSessionManager;
import app.modelgroup.ModelGroup;
import engine.ActivationServices;
import log.AudioSaver;
import log.DumpSaverFactory;
import voice.client.ClientConfig;
import voice.client.ClientGroup;

public class RecognitionManager {
	public final Context context;
	public OneVoiceAlgorithmManager algorithmManager;
	/**
	 * Open client connections keyed by package name. A package appears at most once, so a repeated
	 * bind for it does nothing until it is unbound.
	 */
	public final ConcurrentHashMap connections = new ConcurrentHashMap();

	public final TwoStageSession stageProcessor;
	public final TimeoutHandler2 responseTimer;

	/**
	 * True while a session is active. Every change goes through compareAndSet, so concurrent
	 * events, stops and aborts cannot both start or both end a session.
	 */
	public final AtomicBoolean recognizing = new AtomicBoolean(false);

	public com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer audioRecorder;
	/**
	 * Dump saver for the current session, created in onRecognition; it is null until the first
	 * recognition.
	 */
	public AudioSaver session;

	public RecognitionEvent lastEvent;
	/**
	 * Uuids recorded as each stage starts and handed to the stage processor on release. They are
	 * not cleared, so they keep their last values between sessions.
	 */
	public UUID clientUuid;
	public UUID groupUuid;

	public RecognitionManager(Context context, OneVoiceSessionManager sessionManager,
			OneVoiceAlgorithmManager algorithmManager,
			com.sysalix.voice.activation.audiorecord.OneVoiceHotwordCapturer audioRecorder) {
		this.context = context;
		this.audioRecorder = audioRecorder;
		this.algorithmManager = algorithmManager;

		// When the timer fires it calls abortRecording, so a session that is never stopped ends
		// after the timer's delay.
		this.responseTimer = new TimeoutHandler2(this::abortRecording);
		this.stageProcessor = new TwoStageSession(sessionManager, algorithmManager, audioRecorder);
	}

	/**
	 * Reads algorithm.success, which is false when the key is absent, and passes text such as
	 * "success=true" to the given logger.
	 */
	public static void notifySuccessFlag(Bundle responseBundle, Consumer<String> statusWriter) {
		boolean success = responseBundle.getBoolean("algorithm.success");
		statusWriter.accept("success=" + success);
	}

	public final boolean bindClient(ClientConfig item) {
		QvaLog.beginTrace("BindClientService");

		var clientClsName = new ComponentName(item.getPackageName(), item.getServiceClass());

		boolean result = bindService(clientClsName);
		QvaLog.endTrace();

		// The saver is told about the bind attempt whether or not it succeeded, so session must
		// already have been set by onRecognition.
		session.onServiceBound(clientClsName, result);

		return result;
	}

	public final boolean bindService(ComponentName component) {
		// If this package is already bound, report success without binding again, even when the
		// component differs.
		if (connections.containsKey(component.getPackageName())) { return true; }

		Intent service = new Intent();

		// The extra is added only when the target service lives in this app's own package.
		if (context.getPackageName().equals(component.getPackageName())) {
			service.putExtra("isOneVoice", true);
		}
		service.setComponent(component);

		final var serviceConnection = new ClientServiceConnection2(this);
		// The connection is stored before binding, so it stays in the map even if bindService
		// returns false, until an unbind or an abort removes it.
		connections.put(component.getPackageName(), serviceConnection);

		QvaLog.logTrace("bindService[" + component + "]");
		QvaLog.logStatus("bindService");

		// BIND_AUTO_CREATE | 0x100000
		return context.bindService(service, serviceConnection, 1048577);
	}

	/**
	 * Returns true, meaning the client must not be used, when it is null, is not a member of the
	 * group, or is not installed. The checks run in that order and stop at the first hit.
	 */
	public final boolean shouldSkipClient(ClientConfig client, ClientGroup trainingGroup) {
		return client == null ||
				!trainingGroup.hasClient(client.getPackageName()) ||
				!isPackageInstalled(client.getPackageName());
	}

	/**
	 * Walks a snapshot of the configured groups and calls releaseGroup for each group whose uuid
	 * is among the algorithm manager's active uuids.
	 */
	public void startGroupRecognition() {
		var oneVoiceUuid = algorithmManager.getActiveUuids();
		var groups = new ArrayList<>(ActivationServices.getSettings().getGroups().values());

		for (ClientGroup group : groups) {
			if (oneVoiceUuid.contains(group.getUuid())) {
				releaseGroup(group);
			}
		}
	}

	/**
	 * Restarts recognition for the group only if the runner still has an active task for its uuid;
	 * a null group is ignored.
	 */
	public final void releaseGroup(ClientGroup clientGroup) {
		if (clientGroup == null) { return; }

		final var runner = ActivationServices.getRecognitionHost().getRunner();
		if (runner.isTaskActive(clientGroup.getUuid())) {
			ActivationServices.getModelUpdater().startRecognition(clientGroup);
		}
	}

	/**
	 * Only multi-keyword events are checked: they fail when the group has no client for the
	 * event's keyword id, and every other event passes.
	 */
	public final boolean validateGroup(ModelGroup group, RecognitionEvent event) {
		if (event.isMultiKeyword() && (group.getClient(event.getKeywordId()) == null)) {
			QvaLog.logTrace("cannot find client group for multi kw model");
			return false;
		}
		return true;
	}

	/**
	 * Zero is PackageManager.PERMISSION_GRANTED, and any other result counts as denied.
	 */
	public final boolean hasRecordPermission(String packagePermission) {
		var permission = "android.permission.RECORD_AUDIO";
		return ActivationServices.getPackageManager().checkPermission(permission, packagePermission) == 0;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which falls
	 * through to false; a null name also gives false.
	 */
	public final boolean isPackageInstalled(String packageName) {
		if (packageName != null) {
			try {
				PackageInfo packageInfo =
						ActivationServices.getPackageManager().getPackageInfo(packageName, 0);
				return packageInfo != null;
			} catch (PackageManager.NameNotFoundException error) {
				error.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Events that arrive while a session is active are dropped, and so are events whose group uuid
	 * is unknown.
	 */
	public void onRecognition(UUID groupId, RecognitionEvent recognition) {
		QvaLog.logTrace("onRecognition process uuid = " + groupId);

		var group = ActivationServices.getEventRouter().findGroupByUuid(groupId);
		if (group == null) {
			QvaLog.logError("no associated model group for this RecognitionEvent");
			return;
		}

		if (recognizing.compareAndSet(false, true)) {
			if (!validateGroup(group, recognition)) {
				// Frees the flag claimed above and asks the recording controller to restart
				// recognition, because no session was started.
				if (recognizing.compareAndSet(true, false)) {
					QvaLog.logTrace("try Restart Recognition");
					ActivationServices.getRecordingController().tryRestartRecognition();
					QvaLog.logTrace("exception  - mRecognizing=" + recognizing.get());
				}
				return;
			}
			lastEvent = recognition;

			// A new saver is made for each session and named after the group; every later stage
			// writes to it.
			session = DumpSaverFactory.createPersistentSaver(group.getName());
			session.onDialogSessionStart();
			session.onEventDetected(lastEvent);

			// Starts the timeout, recording and the first stage, then blocks this thread until the
			// intermediate (1.5-stage) result arrives.
			startSecondStage(group, recognition);
			var msResponse = stageProcessor.awaitMsResponses();
			QvaLog.logTrace("msResponse = " + msResponse);

			// A missing success key counts as failure, and the detected index becomes -1 when it
			// is absent.
			boolean result = msResponse.getBoolean("1.5Stage.success", false);
			if (result) {
				var trainingGroup = group.getClient(msResponse.getInt("1.5Stage.detectedIndex", -1));
				if (trainingGroup == null) {
					QvaLog.logTrace("cannot find client group");
					abortRecording();
					return;
				}

				// When no preferred client is set and the list is not empty, the first listed
				// client is used. Otherwise client stays null and shouldSkipClient rejects it.
				var client = trainingGroup.getPreferredClient();
				if ((client == null) && !trainingGroup.isClientsEmpty()) {
					client = (ClientConfig) trainingGroup.getClients().get(0);
				}

				// A rejected client aborts the session and hands recognition back to the group
				// through releaseGroup; the permission check below does the same.
				if (shouldSkipClient(client, trainingGroup)) {
					abortRecording();
					releaseGroup(trainingGroup);
					return;
				}

				boolean granted = hasRecordPermission(client.getPackageName());
				if (!granted) {
					QvaLog.logTrace("granted=false, client=" + client.getPackageName());
					abortRecording();
					releaseGroup(trainingGroup);
					return;
				}

				// The second stage starts before the client is bound, so a failed bind aborts a
				// session that is already running.
				startClientRecording(trainingGroup, recognition);

				boolean bindResult = bindClient(client);
				if (!bindResult) {
					QvaLog.logError("bind client service failure");
					abortRecording();
				}

				QvaLog.logTrace("mRecognizing=" + recognizing.get());
			} else {
				abortRecording();
			}
		}
	}

	/**
	 * Waits for the second-stage bundle, then reports failure when there is none or
	 * algorithm.success is false, and success otherwise.
	 */
	public void registerAudioReceiver(String clientPackageName, UtteranceCallback callback, Bundle recordingParams) {
		QvaLog.logTrace("registerAudioReceiverCallback - packageName=" + clientPackageName);
		QvaLog.logStatus("registerAudioReceiverCallback");

		if (session != null) {
			session.onRegisterCallback(clientPackageName);
		}

		QvaLog.beginTrace("NoticeClient");
		var response = stageProcessor.awaitResponses();
		if (response == null || !response.getBoolean("algorithm.success")) {
			notifyFailure(callback, response);
		} else {
			notifySuccess(callback, response);
		}

		QvaLog.logTimestamped("DeliverRecognitionEvent");
		QvaLog.endTrace();
		QvaLog.endAsyncTrace("Recognition", 1);
	}

	/**
	 * Failure path: the callback gets the recorder's sink read descriptor and the bundle, which
	 * may be null. Logging to the saver is skipped when there is no session.
	 */
	public final void notifyFailure(UtteranceCallback callback, Bundle response) {
		QvaLog.logTrace("responseFailure");
		callback.onUtteranceFailed(audioRecorder.getSinkReadFd(), response);
		if (session != null)
			session.logMessage("\n\nQVA->Client onUtteranceVerificationFailure: " + System.currentTimeMillis());
		if (response != null) {
			notifySuccessFlag(response, QvaLog::logError);
		}
	}

	/**
	 * Success path: the callback gets the same descriptor as on the failure path, together with
	 * the result bundle.
	 */
	public final void notifySuccess(UtteranceCallback callback, Bundle response) {
		QvaLog.logTrace("responseSuccess");
		callback.onUtteranceReceived(audioRecorder.getSinkReadFd(), response);
		session.logMessage("\n\nQVA->Client onUtteranceReceived: " + System.currentTimeMillis());
		if (response != null) {
			notifySuccessFlag(response, QvaLog::logTrace);
		}
	}

	/**
	 * The timer starts before any work, so a stalled stage still times out. The group uuid is
	 * recorded for releaseRecording.
	 */
	public final void startSecondStage(ModelGroup group, RecognitionEvent recognition) {
		responseTimer.startTimer();

		stageProcessor.startRecording(group, recognition, session);
		stageProcessor.startStage1(group, recognition, session);
		groupUuid = group.getUuid();
	}

	public final void startClientRecording(ClientGroup group, RecognitionEvent recognition) {
		stageProcessor.startStage2(group, recognition, session);
		clientUuid = group.getUuid();
	}

	/**
	 * Error and timeout path. It does nothing when no session is active, so repeated aborts, or an
	 * abort after stopRecording, have no effect.
	 */
	public void abortRecording() {
		if (recognizing.compareAndSet(true, false)) {
			QvaLog.logTrace("exception stopRecording");
			QvaLog.logStatus("exception stopRecording");
			releaseRecording();

			// Every client connection is unbound and the map is cleared, so the next session binds
			// afresh.
			for (ClientServiceConnection2 connection : (Collection<ClientServiceConnection2>) connections.values()) {
				this.context.unbindService(connection);
			}
			this.connections.clear();

			QvaLog.logTrace("exception stopRecording - mRecognizing=" + recognizing.get());
		}
	}

	/**
	 * Normal end requested by a client. It runs only when a session is active: it releases
	 * recording, replies with a success bundle stamped with the stop time, then unbinds that one
	 * package.
	 */
	public void stopRecording(String packageName, StopCallback2 callback, Bundle params) {
		if (recognizing.compareAndSet(true, false)) {
			QvaLog.logTrace("stopRecording - packageName=" + packageName);
			QvaLog.logStatus("stopRecording ");
			releaseRecording();

			var response = ReplyUtils.createSuccessBundle();
			response.putLong("AudioMetaData.stopRecordingTimestamp", System.currentTimeMillis());

			callback.deliver(response);

			// Only the requesting package is unbound; other entries stay in connections until an
			// abort.
			unbindClient(packageName);
			QvaLog.logTrace("mRecognizing=" + recognizing.get());
		}
	}

	/**
	 * Shared by both end paths: the stage uuids are handed to the stage processor before it is
	 * reset, then the timeout is cancelled.
	 */
	public final void releaseRecording() {
		stageProcessor.setUuids(groupUuid, clientUuid);
		stageProcessor.reset();
		responseTimer.stopTimer();
	}

	public final void unbindClient(String packageName) {
		QvaLog.logTrace("unbindService - packageName=" + packageName);

		// The entry is removed first, so a second call for the same package finds nothing and
		// skips unbinding.
		var connection = (ClientServiceConnection2) connections.remove(packageName);
		if (connection != null) {
			this.context.unbindService(connection);
		}
	}
}
