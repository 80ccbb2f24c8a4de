/*
 * Declares the speech service calls: synthesize a string with a result callback, speak a bundle
 * with progress reports, stop speaking, and release.
 */
package aidl;

import android.os.Bundle;
import android.os.IInterface;

public interface TTSService extends IInterface {
    void release();

    void speak(Bundle bundle, SpeakProgressCallback speakProgressCallback);

    void stopSpeaking();

    void synthesize(String str, ResultCallback resultCallback);
}
