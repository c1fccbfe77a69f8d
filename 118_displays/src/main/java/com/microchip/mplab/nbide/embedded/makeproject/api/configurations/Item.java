package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A file entry in a project's logical folders: a path, relative to the project folder it was
 * created against, or absolute when no folder was given.
 */
public class Item {

    private final FileObject baseDir;
    private final String path;

    public Item(FileObject baseDir, String path) {
        this.baseDir = baseDir;
        this.path = path;
    }

    public Item(String path) {
        this(null, path);
    }

    public String getPath() {
        return path;
    }

    /**
     * The last segment of the path.
     */
    public String getName() {
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * The file on disk, or null when it does not exist.
     */
    public FileObject getFileObject() {
        if (baseDir != null) {
            FileObject fo = baseDir.getFileObject(path);
            if (fo != null) {
                return fo;
            }
        }
        File file = new File(path);
        if (!file.isAbsolute() && baseDir != null) {
            file = new File(FileUtil.toFile(baseDir), path);
        }
        return FileUtil.toFileObject(FileUtil.normalizeFile(file));
    }
}
