/*
 * Builds an AudioRecord for capture from fixed settings. createAudioRecord combines the attributes
 * and format from the other two factory methods with the caller's buffer size and session id.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;

public abstract class AudioRecordFactory
{
	public static AudioAttributes createAudioAttributes()
	{
		return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setInternalCapturePreset(1999).build();
	}
	
	public static AudioFormat createAudioFormat()
	{
		// 16 kHz mono 16-bit PCM is 32000 bytes per second, so a bufferSize of 3200 holds 100 ms
		// of audio.
		return new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build();
    }	
	
	public static AudioRecord createAudioRecord(int bufferSize, int sessionId)
	{
        return new AudioRecord(createAudioAttributes(), createAudioFormat(), bufferSize, sessionId);
	}
	
}
