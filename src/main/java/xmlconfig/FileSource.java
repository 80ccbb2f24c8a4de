/*
 * Reads and writes config XML at a file path, creating the file and its parent directories before
 * the first write. getOutputStream checks the writable flag and calls prepareFile, which may
 * change path when the target is missing or is a directory, and then opens the updated path.
 * getInputStream opens path as it stands and returns null when the path is blank or the file
 * cannot be opened.
 */
package xmlconfig;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements ConfigSource {
    /**
     * Not final because createFileIn can replace it, so later reads and writes go to the file that
     * was created.
     */
    public String path;
    public final boolean writable;
    public final static String TAG = "d";

    public FileSource(String path, boolean writable) {
        this.path = path;
        this.writable = writable;
    }

    @Override
    public OutputStream getOutputStream() throws IllegalAccessException {
        checkWritable();
        FileOutputStream out = null;
        try {
            Log.d(TAG, "getOutputStream " + path);
            prepareFile();
            // FileOutputStream truncates any existing content. When the file cannot be opened,
            // null is returned, and writeConfig treats that as nothing to write.
            out = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            Log.d(TAG, path + " not exists");
        }
        return out;
    }

    @Override
    public InputStream getInputStream() {
        FileInputStream inputStream = null;
        if (path != null && !path.trim().isEmpty()) {
            try {
                inputStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                Log.d(TAG, path + " not exists");
            }
        }
        return inputStream;
    }

    public final void createParentDir(String path) {
        File parentFile = new File(path).getParentFile();
        if (null != parentFile) {
            if (!parentFile.exists()) {
                parentFile.mkdirs();
                Log.d(TAG, "success to create dir " + parentFile.getAbsolutePath());
            }

        }
        if(parentFile!=null) {
            // Example: for "/data/cfg/app.xml" the parent "/data/cfg" is created, and createFileIn
            // then rebuilds the same "/data/cfg/app.xml".
            createFileIn(parentFile.getPath());
        }
    }

    // Creates the config file, named after the last segment of the current path, inside the given directory.
    public final void createFileIn(String path) {
        // The segment keeps its leading slash, and File(parent, child) joins the two. A directory
        // path "/data/cfg" therefore becomes "/data/cfg/cfg".
        String extra = this.path.substring(this.path.lastIndexOf('/'));
        File targetFile = new File(path, extra);
        Log.d(TAG,"target path " + targetFile.getPath());
        this.path = targetFile.getPath();
        if (writable) {
            targetFile.setReadable(true);
            targetFile.setWritable(true);
        }
        try {
            // createNewFile returns false when the file already exists, and that case also reaches
            // the failure log below. path has been updated in either case.
            if (targetFile.createNewFile()) {
                Log.d(TAG,"writable="+writable+":new created config file = " + targetFile.getPath());
                return;
            }
        } catch (IOException e) {
            Log.e(TAG,this.path,e);
        }
        Log.e(TAG,"Fail to create config file!");
    }

    public final void prepareFile() {
        if (path == null || path.trim().isEmpty()) {
            Log.e(TAG, "path null");
            return;
        }

        File file = new File(this.path);
        // A missing path is created, a directory gets the file placed inside it, and an existing
        // regular file is left as it is.
        if (!file.exists()) {
            Log.e(TAG, file.getPath() + " not exists!");
            createParentDir(this.path);
        } else if (file.isDirectory()) {
            Log.d(TAG, file.getPath() + " is dir, writable " + writable);
            createFileIn(this.path);
        }
    }

    public void checkWritable() throws IllegalAccessException {
        if (!writable) {
            throw new IllegalAccessException(path + " : File is not writable!");
        }
    }
}
