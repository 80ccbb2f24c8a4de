/*
 * Wraps an attached SoundTriggerModule and turns each platform status code into a QResponseStatus.
 * Callers load a model to get its handle in the cookie array, start and stop recognition with that
 * handle, unload it, and detach when finished.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTriggerModule;

import com.sysalix.voice.activation.wrapper.ralnelor.QResponseStatus;

public final class RalneLorModuleWrapper
{
    public final SoundTriggerModule module;

    public RalneLorModuleWrapper(SoundTriggerModule module)
    {
        this.module = module;
    }

    public void detach()
    {
        module.detach();
    }

    public QResponseStatus loadRenvaRel(RenvaRelWrapper sound, int[] cookie)
    {
        // Loads the platform model cached in the wrapper; the platform writes the new model handle
        // into the cookie array.
        return QResponseStatus.fromValue(module.loadSoundModel(sound.getRenvaRel(), cookie));
    }
    public QResponseStatus startRecognition(int cookie, RecognitionConfigWrapper config)
    {
        return QResponseStatus.fromValue(module.startRecognition(cookie, config.getConfig()));
    }
    public QResponseStatus stopRecognition(int cookie)
    {
        return QResponseStatus.fromValue(module.stopRecognition(cookie));
    }
    public QResponseStatus unloadRenvaRel(int cookie)
    {
        return QResponseStatus.fromValue(module.unloadSoundModel(cookie));
    }

}
