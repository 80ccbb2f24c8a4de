package host.audio;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Stands in for the kernel socket pair behind ParcelFileDescriptor.createReliableSocketPair(),
 * which the host cannot give (its descriptors are closed on first write). The hotword capturer
 * writes the captured audio into one end and hands the other end to the client; here the pair is
 * Robolectric's file-backed reliable pipe: [0] reads what [1] writes, and writes never block. Every
 * other ParcelFileDescriptor call keeps Robolectric's own shadow. Registered in
 * robolectric.properties (shadows=).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowAudioSocketPair extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor[] createReliableSocketPair() throws IOException {
        return ParcelFileDescriptor.createReliablePipe();
    }
}
