// Stands in for the NetBeans C/C++ support's file utilities (org.netbeans.modules.cnd.utils),
// which are not published to Maven Central: only the members the project's code calls.
package org.netbeans.modules.cnd.utils.cache;

import java.io.File;

import org.openide.filesystems.FileUtil;

public final class CndFileUtils {

    private CndFileUtils() {
    }

    /**
     * The file with an absolute, normalized path (no "." or ".." parts, links left as they are).
     */
    public static File normalizeFile(File file) {
        return FileUtil.normalizeFile(file);
    }

    /** The file system of this machine's files. */
    public static org.openide.filesystems.FileSystem getLocalFileSystem() {
        try {
            return FileUtil.toFileObject(FileUtil.normalizeFile(new File(System.getProperty("user.dir")))).getFileSystem();
        } catch (org.openide.filesystems.FileStateInvalidException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The absolute path normalized (no "." or ".." parts). */
    public static String normalizeAbsolutePath(String path) {
        return FileUtil.normalizeFile(new File(path)).getPath();
    }
}
