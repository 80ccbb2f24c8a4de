package engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.sysalix.voice.activation.VoiceAssistApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric creates VoiceAssistApplication from the manifest (onCreate runs
 * ActivationServices.init with the shipped configuration and the sound-trigger module). This
 * class then binds every service the manifest declares, prints what each returned, and prints the
 * engine's state.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(VoiceAssistApplication.class, app.getClass());
        assertNotNull(ActivationServices.instance);
        assertNotNull(ActivationServices.getDispatcher().getPlatformName());
        assertNotNull(ActivationServices.getAudioPipeline().getStatusInfo());
        ShadowLooper.idleMainLooper();

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services != null) {
            for (ServiceInfo serviceInfo : info.services) {
                Intent intent = new Intent().setClassName(app, serviceInfo.name);
                Class<? extends Service> type = Class.forName(serviceInfo.name).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, intent).create().get();
                IBinder binder = service.onBind(intent);
                System.out.println("service " + serviceInfo.name + " -> " + describe(binder));
            }
        }
        ShadowLooper.idleMainLooper();
        printEngineState();
    }

    static String describe(IBinder binder) throws RemoteException {
        if (binder == null) {
            return "null";
        }
        return binder.getClass().getName() + " (" + binder.getInterfaceDescriptor() + ")";
    }

    static void printEngineState() {
        System.out.println("engine: platform=" + ActivationServices.getDispatcher().getPlatformName());
        System.out.println("engine: sound-trigger module=" + ActivationServices.getAudioPipeline().getStatusInfo());
        System.out.println("engine: client groups=" + ActivationServices.getSettings().getGroups().keySet());
        System.out.println("engine: model groups=" + ActivationServices.getEventRouter().getGroupList());
        System.out.println("engine: active OneVoice tasks=" + ActivationServices.getRecognitionHost().getRunner().getActiveUuids());
    }
}
