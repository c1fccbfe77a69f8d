// Stands in for the NetBeans C/C++ support's path utilities (org.netbeans.modules.cnd.utils),
// which are not published to Maven Central: only the members the project's code calls.
package org.netbeans.modules.cnd.utils;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public final class CndPathUtilities {

    private CndPathUtilities() {
    }

    /** The last name of a path ("a/b/c.x" gives "c.x"), either slash ending a name. */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = trimSlashes(path);
        int sep = Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\'));
        return sep < 0 ? trimmed : trimmed.substring(sep + 1);
    }

    /** The path without the slashes it ends with. */
    public static String trimSlashes(String path) {
        int end = path.length();
        while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) {
            end--;
        }
        return path.substring(0, end);
    }

    /** Backslashes turned into slashes. */
    public static String normalizeSlashes(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    /** True for "/x", "\x" and "C:..." paths. */
    public static boolean isPathAbsolute(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        char c = path.charAt(0);
        return c == '/' || c == '\\' || (path.length() > 1 && path.charAt(1) == ':');
    }

    public static boolean isAbsolute(String path) {
        return isPathAbsolute(path);
    }

    /** The path resolved against the base folder; an absolute path stays as it is. */
    public static String toAbsolutePath(String base, String path) {
        if (path == null || isPathAbsolute(path)) {
            return path;
        }
        if (path.isEmpty() || path.equals(".")) {
            return base;
        }
        return FileUtil.normalizeFile(new File(base, path)).getPath();
    }

    public static String toAbsolutePath(FSPath base, String path) {
        return toAbsolutePath(base.getPath(), path);
    }

    public static String toAbsolutePath(FileObject base, String path) {
        return toAbsolutePath(FileUtil.toFile(base).getPath(), path);
    }

    /**
     * The path relative to the base folder when it lies inside it; else as it was (a relative
     * path stays relative).
     */
    public static String toRelativePath(String base, String path) {
        if (path == null || base == null || !isPathAbsolute(path)) {
            return path;
        }
        String b = normalizeSlashes(trimSlashes(base));
        String p = normalizeSlashes(path);
        if (p.equals(b)) {
            return ".";
        }
        if (p.startsWith(b + "/")) {
            return p.substring(b.length() + 1);
        }
        return path;
    }

    public static String toRelativePath(FileObject base, String path) {
        return toRelativePath(FileUtil.toFile(base).getPath(), path);
    }

    /** Relative where the path lies inside the base folder, absolute elsewhere. */
    public static String toAbsoluteOrRelativePath(String base, String path) {
        return toRelativePath(base, toAbsolutePath(base, path));
    }

    public static String toAbsoluteOrRelativePath(FileObject base, String path) {
        return toAbsoluteOrRelativePath(FileUtil.toFile(base).getPath(), path);
    }
}
