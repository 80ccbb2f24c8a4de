/*
 * Reads the outcome of one voice activity detection step: a result code and an optional Bundle of
 * flags and frame indices. Each getter treats a missing Bundle or key as not detected. Frame
 * indices are scaled through AudioConstants.getBlockSamples.
 */
package app.vad;

import android.os.Bundle;

import app.audio.reader.AudioConstants;

public class ProcessResult
{
    public final int resultCode;
    public final Bundle extras;

    public ProcessResult(int resultCode, Bundle extras)
    {
        this.resultCode = resultCode;
        this.extras = extras;
    }

    public boolean isSuccess()
    {
        // Zero counts as success; only negative codes mean failure.
        return (resultCode >= 0);
    }
    public boolean isSpeechDetected()
    {
        if(extras != null)
        {
            // Only the value 1 means detected; a missing key reads as Integer.MIN_VALUE and so
            // counts as not detected.
            return (extras.getInt("speech_detected", Integer.MIN_VALUE) == 1);
        }
        return false;
    }
    public int getSpeechStartMs()
    {
        if(extras != null)
        {
            int i = extras.getInt("speech_detected_frame", Integer.MIN_VALUE);
            // Frame 0, negative values and a missing key all return Integer.MIN_VALUE, so a
            // detection at frame 0 is never reported.
            if(i > 0)
            {
                // If getBlockSamples returned 160, frame 5 would give 5 * 10 * 160 = 8000.
                return i * 10 * AudioConstants.getBlockSamples();
            }
        }
        return Integer.MIN_VALUE;
    }

    public boolean isCommandEndDetected()
    {
        if(extras != null)
        {
            return (extras.getInt("command_end_detected", Integer.MIN_VALUE) == 1);
        }
        return false;
    }
    public int getCommandEndMs()
    {
        if(extras != null)
        {
            int i = extras.getInt("command_end_frame", Integer.MIN_VALUE);
            if(i > 0)
			{
				return (i * 10 * AudioConstants.getBlockSamples());
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String toString()
    {
        return "DNNVAD.ProcessResult["+resultCode+"]="+(isSuccess() ? "success" : "fail")+"[speech detected ="+isSpeechDetected()+",speech start index ="+this.getSpeechStartMs()+",cmd end detected ="+isCommandEndDetected()+",cmd end index ="+this.getCommandEndMs()+"]";
    }

}
