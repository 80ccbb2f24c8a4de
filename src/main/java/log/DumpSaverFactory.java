/*
 * Chooses between a recording saver and a no-op saver from one system property, read again on
 * every call, so a change applies to savers created afterwards.
 */
package log;

import app.audio.SystemProps;

import engine.ActivationServices;

public abstract class DumpSaverFactory {

    public static AudioSaver createSaver(String label) {
        return (AudioSaver) (isDumpEnabled()
                ? new AudioStreamSaver(ActivationServices.getContext(), label)
                : new NoOpAudioSaver());
    }

    public static AudioSaver createPersistentSaver(String label) {
        return (AudioSaver) (isDumpEnabled()
                ? new VoiceSessionLogger(ActivationServices.getContext(), label)
                : new NoOpAudioSaver());
    }

    public static boolean isDumpEnabled() {
        String flag = SystemProps.getSystemProperty("persist.qva.dump");
        // Only exactly "1" enables dumping; null or any other value gives the no-op saver.
        return "1".equals(flag);
    }
}
