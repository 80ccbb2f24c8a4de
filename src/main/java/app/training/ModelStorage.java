/*
 * Manages model files under the app's private files directory. Platform models sit in one
 * subdirectory per ModelType under the onevoice_models directory, and each is copied from a
 * matching asset folder the first time it is requested. The user's general UV model is
 * general_UV/uv.udm. A new UV model is written directly when none is enrolled. Otherwise it goes
 * to uv_temp.udm first and is then moved over uv.udm, and the temp file is removed if that first
 * write fails. Enrollment status comes from walking general_UV with UvModelFinder.
 */
package app.training;

import log.QvaLog;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class ModelStorage {
    /** Kind of platform model; the ordinal picks the asset subdirectory. */
    public enum ModelType {
        FStage,
        MStage,
        SStageUV
    }

    /**
     * Absolute general_UV path under getFilesDir(), computed once in the constructor. The temp and
     * final UV model paths are built from it.
     */
    public String generalUvDir;
    public Context context;
    /**
     * Absolute root for platform models, computed once in the constructor. getModelFile appends
     * the per-type subdirectory to it.
     */
    public String onevoiceDir;
    public AssetManager assets;

    public ModelStorage(Context context) {
        this.context = context;
        assets = context.getAssets();
        // Both directory getters read context, so context must be assigned before these calls.
        onevoiceDir = getOneVoiceModelsDir();
        generalUvDir = getGeneralUvDir();
    }

    // Copies a model file from the assets into the given directory
    public final void copyAssetFile(String dirPath, String assetFilePath, ModelType modelType) {
        ensureDirectory(dirPath);
        // The copy keeps the asset's file name. For example, dir "/d/ubm" and asset file "x.uim"
        // give the target "/d/ubm/x.uim".
        String targetFilePath = dirPath + "/" + assetFilePath;

        String assetPath;
        // Maps ModelType by ordinal: FStage (0) to 1st_stage, MStage (1) to 1.5_stage, SStageUV
        // (2) to ubm. getModelFile uses the same mapping for the on-disk folder, so the two
        // switches must stay in step if the enum changes.
        switch (modelType.ordinal()) {
            case 0:
                assetPath = "1st_stage/" + assetFilePath;
                break;
            case 1:
                assetPath = "1.5_stage/" + assetFilePath;
                break;
            case 2:
                assetPath = "ubm/" + assetFilePath;
                break;
            default:
                assetPath = null;
                break;
        }
        //copy file
        QvaLog.logProgress("Copying asset file " + assetFilePath + " to " + targetFilePath);
        // Try-with-resources closes the asset stream. An IOException from open or copy is only
        // logged, so the caller gets no signal and the target may be missing afterwards.
        try (final InputStream assetStream = assets.open(assetPath)) {
            //Start copying
            Files.copy(assetStream, Paths.get(targetFilePath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            QvaLog.logException("copy asset file error", e);
        }
    }

    public final void ensureDirectory(String dir) {
        File rootDir = new File(dir);
        if (!rootDir.isDirectory()) {
            // The mkdirs result is ignored. If creation fails, the later copy fails with an
            // IOException, which is logged.
            rootDir.mkdirs();// create directory
        }
    }

    public final void deleteTempUvModel() {
        Path path = Paths.get(generalUvDir, "uv_temp.udm");
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            QvaLog.logException("delete temp general model failed", e);
        }
    }


    public final String getOneVoiceModelsDir() {
        String filePath = context.getFilesDir().getAbsolutePath();
        return Paths.get(filePath, "onevoice_models").toString();
    }

    public final String getGeneralUvDir() {
        String filePath = context.getFilesDir().getAbsolutePath();
        return Paths.get(filePath, "general_UV").toString();
    }

    /**
     * Built from getFilesDir() rather than generalUvDir, but it resolves to the same
     * general_UV/uv.udm path.
     */
    public String getGeneralUvModelPath() {
        String filePath = context.getFilesDir().getAbsolutePath();
        return Paths.get(filePath, "general_UV", "uv.udm").toString();
    }

    public File getModelFile(String modelName, ModelType modelType) {
        String subRootPath;
        switch (modelType.ordinal()) {
            case 0:
                subRootPath = Paths.get(onevoiceDir, "1st_stage").toString();
                break;
            case 1:
                subRootPath = Paths.get(onevoiceDir, "1.5_stage").toString();
                break;
            case 2:
                subRootPath = Paths.get(onevoiceDir, "ubm").toString();
                break;
            default:
                subRootPath = null;
                break;
        }
        // Files are named <modelName>.uim. For example, "abc" with SStageUV gives
        // <onevoiceDir>/ubm/abc.uim.
        File modelFile = Paths.get(subRootPath, modelName + ".uim").toFile();
        if (!modelFile.exists()) {
            // A missing file triggers a copy from the asset folder of the same type and name. The
            // File is returned whether or not the copy succeeded.
            copyAssetFile(subRootPath, modelFile.getName(), modelType);
        }
        return modelFile;
    }

    public String findGeneralUvModelPath() {
        List files = new ArrayList();
        File syncDir = new File(generalUvDir);
        if (syncDir.exists() && syncDir.isDirectory()) {
            try {
                // UvModelFinder adds at most one path and then stops the walk, so files ends with
                // zero or one entry.
                Files.walkFileTree(syncDir.toPath(), new UvModelFinder(this, files));
            } catch (IOException e) {
                QvaLog.logException("find genral uv file error", e);
            }
        }
        // Null when general_UV is absent, the walk throws, or no file name ends in uv.udm.
        return files.isEmpty() ? null : (String) files.get(0);
    }

    public boolean isGeneralUvEnrolled() {
        String path = findGeneralUvModelPath();
        return path != null;
    }

    public boolean deleteGeneralUv() {
        try {
            Path model = Paths.get(generalUvDir, "uv.udm");
            File file = model.toFile();
            if (!file.exists()) {
                return false;
            }
            // The model is deleted first and then general_UV itself. If the directory still holds
            // other files, such as uv_temp.udm, Files.delete throws and the method returns false
            // with uv.udm already removed.
            Files.deleteIfExists(model);
            Path strict = model.getParent();
            Files.delete(strict);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public final boolean replaceGeneralUvModel() {
        boolean success = false;
        Path originalModel = Paths.get(generalUvDir, "uv.udm");
        Path tempModel = Paths.get(generalUvDir, "uv_temp.udm");
        try {
            // The old model is deleted before the move. If the move then fails, uv.udm is gone,
            // uv_temp.udm remains, and the result is false.
            Files.deleteIfExists(originalModel);
            Files.move(tempModel, tempModel.resolveSibling("uv.udm"));
            success = true;
        } catch (IOException e2) {
            QvaLog.logException("replace general model failed", e2);
        }
        return success;
    }

    public boolean saveGeneralUv(ByteBuffer bytes) {
        QvaLog.logCritical("saveGeneralUV isGeneralUVEnrolled()=" + isGeneralUvEnrolled());
        boolean success = false;

        // An enrolled model is replaced through the temp file, so uv.udm is touched only after the
        // new bytes are fully written.
        if (isGeneralUvEnrolled()) {
            success = saveTempUvModel(bytes);
            QvaLog.logCritical("saveTempFile success=" + success);
            if (success) {
                success = replaceGeneralUvModel();
                QvaLog.logCritical("replaceGeneralUVFile success=" + success);
            } else {
                deleteTempUvModel();
            }
        } else {
            Path filePath = Paths.get(generalUvDir, "uv.udm");

            try {
                if (!filePath.getParent().toFile().exists()) {
                    Files.createDirectories(filePath.getParent());
                }
                // CREATE_NEW makes the write throw if uv.udm already exists. That error is logged
                // and the method returns false.
                Files.write(filePath, bytes.array(), StandardOpenOption.CREATE_NEW);
                success = true;
            } catch (IOException e) {
                QvaLog.logException("save sound model failed", e);
            }
        }

        return success;
    }

    public final boolean saveTempUvModel(ByteBuffer bytes) {
        Path filePath = Paths.get(generalUvDir, "uv_temp.udm");

        boolean success = false;
        try {
            if (!filePath.getParent().toFile().exists()) {
                Files.createDirectories(filePath.getParent());
            }
            // CREATE with TRUNCATE_EXISTING overwrites any uv_temp.udm left from an earlier
            // attempt.
            Files.write(filePath, bytes.array(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            success = true;
        } catch (IOException e) {
            QvaLog.logException("save temp general model failed", e);
        }
        return success;
    }
}
