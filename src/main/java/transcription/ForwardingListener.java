/*
 * Relays each recognition callback to the listener currently held by the given SpeechRecognizer,
 * fetched anew on every event. An event is dropped when no listener is set.
 */
package transcription;

import android.os.Bundle;

import app.speech.RecognitionListener;

public class ForwardingListener implements RecognitionListener {
	
	public final SpeechRecognizer service;
	
	public ForwardingListener(SpeechRecognizer service) {
		this.service = service;
	}
	
	@Override
	public void onError(int errorCode, Exception exception) {
		if (SpeechRecognizer.getListener(service) != null)
			SpeechRecognizer.getListener(service)
				.onError(errorCode, exception);
	}

	@Override
	public void onRecordingStopped() {
		if (SpeechRecognizer.getListener(service) != null)
			SpeechRecognizer.getListener(service)
				.onRecordingStopped();
	}

	@Override
	public void onSpeechEnd() {
		if (SpeechRecognizer.getListener(service) != null)
			SpeechRecognizer.getListener(service)
				.onSpeechEnd();
	}

	@Override
	public void onSpeechStart() {
		if (SpeechRecognizer.getListener(service) != null)
			SpeechRecognizer.getListener(service)
				.onSpeechStart();
	}

	@Override
	public void onTranscription(String transcription,
			String demisyllables, boolean finalResult, int preview, Bundle operations) {
		// The operations Bundle is not passed on, since the target listener's onTranscription
		// takes only four arguments.
		if (SpeechRecognizer.getListener(service) != null)
			SpeechRecognizer.getListener(service)
				.onTranscription(transcription, 
						demisyllables, finalResult, preview);
	}
}
