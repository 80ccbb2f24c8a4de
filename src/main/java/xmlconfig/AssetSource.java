/*
 * Reads config XML from an app asset at a fixed path and refuses every write. getInputStream
 * returns null when the asset manager or path is null or the asset cannot be opened, and
 * ConfigStore.readConfig then produces no tree.
 */
package xmlconfig;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetSource implements ConfigSource {
    public final static String TAG = "a";
    public final AssetManager assets;
    public final String path;

    public AssetSource(AssetManager assets, String path) {
        this.assets = assets;
        this.path = path;
    }

    @Override
    public OutputStream getOutputStream() throws IllegalAccessException {
        // rejectWrite always throws, so callers get IllegalAccessException instead of a stream.
        // ConfigStore.writeConfig catches and logs it, and its cache is left unchanged.
        rejectWrite();
        return null;
    }

    @Override
    public InputStream getInputStream() {
        InputStream inputStream = null;
        if (assets != null && path != null) {
            try {
                inputStream = assets.open(path);
            } catch (IOException e) {
                Log.d(TAG, path + " not exists");
            }
        }
        return inputStream;
    }

    // Assets are read-only.
    public void rejectWrite() throws IllegalAccessException {
        throw new IllegalAccessException();
    }
}
