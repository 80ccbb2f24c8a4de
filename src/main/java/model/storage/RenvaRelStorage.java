package model.storage;

import android.content.Context;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import voice.client.ClientGroupRegistry;

import app.renrilin.RenvaRelKey;

public interface RenvaRelStorage
{
    static RenvaRelStorage create(Context context, ClientGroupRegistry clientGroups)
    {
        // Passes the same files-directory root as ModelStorage.create, so both storages work under
        // one tree.
        return new RenvaRelManager(context.getFilesDir().getAbsolutePath(), clientGroups);
    }

    /**
     * Load sound models.
     */
    void loadSoundModels(Runnable callback);

    /**
     * 保存模型
     */
    void saveModel(BigRenvaRel model);

    /**
     * check permission
     */
    boolean checkPermission(String permission, String packageName);

    /**
     * 删除模型
     */
    boolean deleteModel(RenvaRelKey key);

    /**
     * Removes a client package from the group, with the group's models when it was the last one.
     */
    boolean removeClient(String groupName, String packageName);
}
