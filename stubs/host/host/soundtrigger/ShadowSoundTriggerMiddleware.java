package host.soundtrigger;

import android.hardware.soundtrigger.SoundTrigger;
import android.media.soundtrigger_middleware.ISoundTriggerMiddlewareService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the device's lookup of the "soundtrigger_middleware" service inside the framework's
 * SoundTrigger (private static getService(), which spins until ServiceManager has that service):
 * it returns SoundTriggerMiddlewareStandIn, so every Robolectric run, the app's start included,
 * can list and attach the sound-trigger module. Registered in robolectric.properties (shadows=).
 */
@Implements(value = SoundTrigger.class, isInAndroidSdk = false)
public class ShadowSoundTriggerMiddleware {

    @Implementation
    protected static ISoundTriggerMiddlewareService getService() {
        return SoundTriggerMiddlewareStandIn.get();
    }

    @Resetter
    public static void reset() {
        SoundTriggerMiddlewareStandIn.reset();
    }
}
