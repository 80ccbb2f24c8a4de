/*
 * Recognition service used for the LLM client. When keyword audio arrives, it starts the first
 * saved client activity, skips past the keyword bytes in the pipe, and hands the rest of the
 * stream to the speech recognizer. When the launch or the skip fails, the descriptor or stream is
 * closed and recording is aborted through ActivationServices.
 */
package com.sysalix.voice.activation.llm;

import log.QvaLog;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import engine.ActivationServices;

import app.audio.reader.AudioConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public final
class LLMRecognitionService extends AbstractRecognitionService {
    private static final int maxBlocks = 200;
    /**
     * getBlockSamples() times 200. streamKeywordData adds startIndex to this value to get the
     * number of bytes skipped before recognition starts.
     */
    public static final int maxKeywordBytes = AudioConstants.getBlockSamples() * maxBlocks;

    @Override
    public void onText(String text) {
        // unused
    }

    @Override
    public void onKeywordData(final ParcelFileDescriptor pfd, int startIndex) {
        handleKeywordData(pfd, startIndex);
    }

    /**
     * Expects the "package,class" form written by InputProviderService.saveClient; any parts after
     * the second comma are ignored.
     */
    public final ComponentName parseComponent(String componentString) {
        String[] split = componentString.split(",");
        return new ComponentName(split[0], split[1]);
    }

    public final void handleKeywordData(final ParcelFileDescriptor pfd, int startIndex) {
        // No stream wraps the descriptor yet, so it is closed directly here. The recording has
        // already been aborted inside launchRecognitionActivity.
        if (!launchRecognitionActivity()) {
            try {
                pfd.close();
            } catch (IOException ignored) {
            }
            return;
        }
        streamKeywordData(pfd, startIndex);
    }

    public final void streamKeywordData(final ParcelFileDescriptor pfd, int startIndex) {
        // Closing this stream also closes pfd. On success the stream stays open and goes to the
        // recognizer.
        InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        // Example: startIndex 100 skips maxKeywordBytes + 100 bytes.
        if (!readKeywordData(inputStream, maxKeywordBytes + startIndex)) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            ActivationServices.getActivationController().abortRecording();
            ActivationServices.getSpeechController().stopRecordingOnException();
            return;
        }
        ActivationServices.getSpeechRecognizer().startRecognition(inputStream);
    }

    // Skips the stream forward until endIndex bytes have been consumed. False after a read error.
    public final boolean readKeywordData(final InputStream inputStream, int endIndex) {
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int totalRead = 0;

        QvaLog.logDebug("readKeywordData startIndex=" + endIndex);
        try {
            int bytesRead;
            // Reaching end of stream (read returns -1) before endIndex also ends the loop, and the
            // method still returns true.
            while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) >= 0) {
                totalRead += bytesRead;
                if (totalRead >= endIndex) break;
                // The last read is shrunk so that no bytes past endIndex are consumed. Example:
                // with endIndex 2500 the reads ask for 1024, 1024 and then 452 bytes, reaching
                // exactly 2500.
                if ((totalRead + bufferSize) > endIndex) {
                    bufferSize = endIndex - totalRead;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * False when the saved client's activity cannot be started; the recording is then aborted.
     */
    public final boolean launchRecognitionActivity() {
        // Reads the same preferences file and key that InputProviderService writes. An empty set
        // launches nothing and returns true, so recognition still goes ahead.
        SharedPreferences prefs = getSharedPreferences("llm_preferences", MODE_PRIVATE);
        Set<String> set =
                prefs.getStringSet("llm_client", new HashSet<>());
        if (!set.isEmpty()) {
            Intent intent =  new Intent();
            intent.putExtra("isStartFromRecognition", true);
            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With several saved entries, which one is launched depends on the set's iteration
            // order.
            ComponentName component = parseComponent(set.stream().findFirst().get());
            intent.setComponent(component);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ActivationServices.getActivationController().abortRecording();
                ActivationServices.getSpeechController().stopRecordingOnException();
                return false;
            }
        }
        return true;
    }
}
