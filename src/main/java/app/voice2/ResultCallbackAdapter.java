/*
 * Turns TranscriptionCallback events into replies on an AIDL ResultCallback. A message becomes an
 * error bundle built from its code and text, and completion becomes a success reply.
 */
package app.voice2;

import android.os.Bundle;

import com.sysalix.voice.activation.llm.InputProviderService;

import app.training.ReplyUtils;
import aidl.ResultCallback;
import transcription.TranscriptionCallback;

// Here we adapt the TranscriptionCallback interface to the AIDL Bundle transports
public class ResultCallbackAdapter implements TranscriptionCallback {
    public final InputProviderService service;
    public final ResultCallback callback;

    public ResultCallbackAdapter(InputProviderService service, ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onMessage(int code, String errorMessage) {
        // Every onMessage, whatever its code, is sent as an error bundle.
        Bundle bundle = ReplyUtils.createErrorBundle(code, errorMessage);
        ReplyUtils.sendBundle(callback, bundle);
    }

    @Override
    public void onDone() {
        ReplyUtils.sendSuccess(callback);
    }
}
