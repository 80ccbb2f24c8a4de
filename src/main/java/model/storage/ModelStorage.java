package model.storage;

import android.content.Context;

import app.modelgroup.ModelGroupManager;

import voice.client.ClientGroup;

/**
 * An abstraction layer to storage.
 */
public interface ModelStorage
{
    static ModelStorage create( Context context, ModelGroupManager configSource )
    {
        // All model data lives under the app's private files directory, with one folder per model
        // group beneath it.
        String rootDir = context.getFilesDir().getAbsolutePath();
        return new FileModelStorage( rootDir, configSource );
    }

    /**
     * Post load models
     */
    void loadModels(Runnable callback);

    /**
     * Save a client group's model files and information.xml.
     * If not replaced, the group's folder is reset first.
     */
    void loadGroup(ClientGroup group, boolean replaced);

    /**
     * Delete is called when remove clients
     *
     * @param group client group whose model files are deleted
     * @return true if the model files were deleted
     */
    boolean deleteGroup(ClientGroup group);

    /**
     * Starts recognition for a loaded group if its preferred client holds RECORD_AUDIO.
     */
    void startRecognition(ClientGroup group);
}
