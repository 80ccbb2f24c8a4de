package host.qesd;

import android.os.HwBinder;
import android.os.IHwBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's hwservicemanager lookup (android.os.HwBinder) as far as the QESDK HAL
 * is concerned: HwBinder.getService hands out the local QesdHalStandIn, so
 * app.hal.event.EventService.getService() finds a HAL. HwBinder's native set-up is skipped, so the
 * app's HIDL callback stubs (EventServiceStub, TaskServiceStub) can be built off-device.
 */
@Implements(HwBinder.class)
public class ShadowQesdHwBinder {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected static IHwBinder getService(String iface, String serviceName) {
        return QesdHalStandIn.lookup();
    }
}
