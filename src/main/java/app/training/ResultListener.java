/*
 * Declares five callbacks, each receiving a Bundle, for failure, stop, success, audio and start.
 */
package app.training;

import android.os.Bundle;

public interface ResultListener {

    void onFailure(Bundle params);
    void onStop(Bundle params);
    void onSuccess(Bundle params);
    void onAudio(Bundle params);
    void onStart(Bundle params);
}
