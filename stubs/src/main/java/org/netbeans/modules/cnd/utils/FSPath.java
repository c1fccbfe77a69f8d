// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.utils.FSPath (not on Maven
// Central): a path of the local file system.
package org.netbeans.modules.cnd.utils;

public final class FSPath {

    private final String path;

    public FSPath(String path) {
        this.path = path;
    }

    /** A path of the file system, which is the local one here. */
    public FSPath(org.openide.filesystems.FileSystem fileSystem, String path) {
        // The file system argument is dropped here, unlike NetBeans' FSPath, which keeps it for
        // getFileSystem().
        this(path);
    }

    public String getPath() {
        return path;
    }

    /**
     * The path's URL in the file system's terms: the path itself for a local file.
     */
    public CharSequence getURL() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
