package transcription;

import android.os.Bundle;

import app.speech.RecognitionListener;

/**
 * Relays each callback to the service's current listener. Callbacks are dropped while the service
 * has no listener.
 */
public class ForwardingListener implements RecognitionListener {
	
	public final TranscriptionService service;
	
	public ForwardingListener(TranscriptionService service) {
		this.service = service;
	}
	
	@Override
	public void onError(int errorCode, Exception exception) {
		if (TranscriptionService.getListener(service) != null)
			TranscriptionService.getListener(service)
				.onError(errorCode, exception);
	}

	@Override
	public void onRecordingStopped() {
		if (TranscriptionService.getListener(service) != null)
			TranscriptionService.getListener(service)
				.onRecordingStopped();
	}

	@Override
	public void onSpeechEnd() {
		if (TranscriptionService.getListener(service) != null)
			TranscriptionService.getListener(service)
				.onSpeechEnd();
	}

	@Override
	public void onSpeechStart() {
		if (TranscriptionService.getListener(service) != null)
			TranscriptionService.getListener(service)
				.onSpeechStart();
	}

	@Override
	public void onTranscription2(String transcription,
			String demisyllables, boolean finalResult, int preview, Bundle operations) {
		// The operations bundle is not passed on, because the target callback has no parameter for
		// it.
		if (TranscriptionService.getListener(service) != null)
			TranscriptionService.getListener(service)
				.onTranscription(transcription, 
						demisyllables, finalResult, preview);
	}
}
