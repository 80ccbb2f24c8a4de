package app.training;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

/**
 * Collects general model paths during a file walk.
 */
public class UvModelFinder extends SimpleFileVisitor {

    public final ModelStorage storage;
    public final List foundFiles;

    public UvModelFinder(ModelStorage storage, List foundFiles) {
        this.storage = storage;
        this.foundFiles = foundFiles;
    }

    /**
     * The suffix matches uv.udm but not uv_temp.udm, so a leftover temp file alone does not count
     * as enrolled. The walk ends at the first match, so at most one path is added.
     */
    public FileVisitResult addIfUvModel(Path file, BasicFileAttributes attrs) {
        String name = file.getFileName().toString();
        if (name.endsWith("uv.udm")) {
            foundFiles.add(file.toString());
            return FileVisitResult.TERMINATE;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Object file,
                                     BasicFileAttributes attrs) {
        return addIfUvModel((Path) file, attrs);
    }
}
