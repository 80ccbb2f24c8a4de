/*
 * Callback that receives messages, each with an id and text, plus a completion signal.
 */
package transcription;

public interface TranscriptionCallback {
	
	void onMessage(int messageId, String message);
	void onDone();

}
